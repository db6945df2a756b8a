/*
 * Normalises one handwritten glyph, given its bounding box and stroke path, to a line height of
 * FONT_H (50).
 */
package com.garnetia.ui.mode;

import android.graphics.Matrix;
import android.graphics.Path;

public class Word {

	protected static final int BASELINE_TOP = 290;
	protected static final int BASELINE_MID = 420;
	protected static final int AREA_W = 480;
	protected static final int AREA_H = 450;
	protected static final int FONT_H = AREA_H / 9;
	protected static final int BASELINE_BOT = 580;
	protected static final int BASELINE_BAR = 130;
	
	private static final int STANDARD_H = FONT_H * 5;
	/**
	 * 50 / 250 = 0.2, the fixed scale for glyphs shorter than STANDARD_H.
	 */
	private static final float STANDARD_SCALE = FONT_H * 1f / STANDARD_H;
	
	private static final String TAG = CHandwritting.class.getSimpleName();

	enum WordType {
		NORMAL, BLANK, ENTER;
	}

	/**
	 * Shared by every instance and reset before each use.
	 */
	private static Matrix mMatrix = new Matrix();

	protected WordType mType; // 字的类型

	protected float mW; // 宽度

	protected Path mPath;

	public Word(WordType type, float mx1, float my1, float mx2, float my2,
			Path path) {

		this.mType = type;
		if (type == WordType.NORMAL) {
			float scale;
			float dy2 = 0;
			float h = my2 - my1;
			
			// A glyph 250 or more tall is scaled to exactly FONT_H. A shorter one keeps scale 0.2
			// and is shifted down by position: with h = 100 it becomes 20 high. It drops 30 if its
			// bottom reaches BASELINE_MID and 15 if it sits between the baselines.
			if (h >= STANDARD_H) {
				scale = FONT_H * 1f / h;
			} else {
				scale = STANDARD_SCALE;
				float fontH = h * scale;
				if (my2 >= BASELINE_MID) {// 需下移
					dy2 = FONT_H - fontH;
				} else if (my1 <= BASELINE_TOP) {// 全在上部，不偏移
				} else {// 在中间
					dy2 = (FONT_H - fontH) / 2;
				}
			}
			mW = (mx2 - mx1) * scale;
			mPath = new Path(path);
			mMatrix.reset();
			// Moves the box corner to the origin before scaling, so the scaled path starts at
			// (0,0).
			mMatrix.setTranslate(-mx1, -my1);
			mMatrix.postScale(scale, scale);
			if (dy2 != 0)
				mMatrix.postTranslate(0, dy2);
			mPath.transform(mMatrix);
		} else if (type == WordType.BLANK) {
			// A blank is 48 wide and has no path; ENTER gets neither.
			mW = FONT_H * 0.96f;
		}
	}

}
