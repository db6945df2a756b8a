/*
 * Shows a six-page, full-screen tutorial that the user swipes through horizontally. show() must
 * run first because it builds the pages. Each frame, onTouchEvent either tracks the finger or,
 * once `moving` is set, eases offsetX toward the chosen page. drawSp paints each page shifted by
 * offsetX, plus a row of page dots. Closing by a tap on the last page stores record 100 as true in
 * "RMS_HELP". The back key (code 2) closes the tutorial only if that record is already true.
 */
package com.garnetia.ui.mode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garnetia.helper.rms.RMS;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.util.KeyHandler;

public class CTutorial implements SpriteConst {
	private static CTutorial mInstance;
	private FlashSprite[] mHelp;
	private RectF[] rHelp;
	private boolean mShow = false;
	private int mIndex = 0;
	private float offsetX = 0;
	private float initDownX = 0;
	private float autoMoveX = 0;
	private boolean moving = false;
	private boolean haveDown = false;
	private Paint paint1,paint2;
	/**
	 * 0 marks a press on the last page that has not yet dragged more than 10 px, so its release
	 * closes the tutorial; -1 otherwise.
	 */
	private int rIndex = -1;
	public static CTutorial getInstance() {
		if (mInstance == null) {
			mInstance = new CTutorial();
		}
		return mInstance;
	}

	private void init() {
		int len = 6;
		mHelp = new FlashSprite[len];
		rHelp = new RectF[len];
		for (int i = 0; i < len; i++) {

			mHelp[i] = CSpriteManager.loadUISprite(CMainService.getInstance(),
					1029);

			mHelp[i].setPostion(CMainService.getInstance().trueSW / 2.0F + CMainService.getInstance().trueSW *i,
					CMainService.getInstance().trueSH / 2.0F);
			mHelp[i].setActionID(i);
			// Page i covers the horizontal band from trueSW*i to trueSW*(i+1), so offsetX =
			// i*trueSW brings page i exactly on screen.
			rHelp[i] = new RectF((CMainService.getInstance().trueSW*i + 0), 0,
					(CMainService.getInstance().trueSW + CMainService.getInstance().trueSW*i),
					CMainService.getInstance().trueSH );
		}
		offsetX = 0;
		mIndex = 0;
		paint1 = new Paint();
		paint1.setStyle(Paint.Style.FILL);
		paint1.setTextSize(80);
		paint1.setColor(0xffcccccc);
		paint1.setTextAlign(Paint.Align.CENTER);
		paint2 = new Paint();
		paint2.setStyle(Paint.Style.FILL);
		paint2.setTextSize(80);
		paint2.setColor(0xff666666);
		paint2.setTextAlign(Paint.Align.LEFT);
	}

	public boolean onTouchEvent() {
		if (mShow) {
			if (KeyHandler.isKeyPressed(2)) {
				RMS rms = new RMS(CMainService.getInstance().appContext, "RMS_HELP");
				boolean isHelp = rms.getBooleanofRMS(100);
				rms.closeRMS();
				if (isHelp) {
					mShow = false;
					onDestroy();
				}
			}
			// While an animation runs, touches are ignored and only autoMove advances the offset.
			if (!moving) {
				if (KeyHandler.isPointPressed() && !haveDown) {
					initDownX = KeyHandler.downPoint.x
							* CMainService.getInstance().mZoomX;
					autoMoveX = initDownX;
					// a tap on the last page closes the tutorial
					if(mIndex == mHelp.length-1)
					rIndex = 0;
					haveDown = true;
				} else if (KeyHandler.isPointReleased() && haveDown) {
					if(rIndex == 0)
					{
						RMS rms = new RMS(
								CMainService.getInstance().appContext, "RMS_HELP");
						rms.addRecord(100, true);
						rms.closeRMS();
						mShow = false;
						onDestroy();
						rIndex = -1;
						return true;
					}else
					{
						haveDown = false;
						// initDownX chases the finger during a drag, so this tests the remaining
						// gap, not the total drag; a gap beyond 100 zoomed pixels turns one page,
						// otherwise the page nearest the offset is chosen.
						if (Math.abs(autoMoveX - initDownX) > 100 * CMainService
							.getInstance().mZoomX)
							if (autoMoveX > initDownX)
								mIndex--;
							else
								mIndex++;
					else
						mIndex = (int) (offsetX + CMainService.getInstance().trueSW / 2)
								/ CMainService.getInstance().trueSW;
					// An out-of-range index is clamped first. The index then sets the target and
					// starts autoMove.
					if (mIndex < 0)
						mIndex = 0;
					else if (mIndex > mHelp.length - 1)
						mIndex = mHelp.length - 1;
					{
						autoMoveX = mIndex * CMainService.getInstance().trueSW;
						moving = true;
	
					}
					
					}
					
				}
				if (KeyHandler.isPointDraged() && haveDown) {
					autoMoveX = KeyHandler.movePoint.x
							* CMainService.getInstance().mZoomX;
					// Moves a quarter of the finger's gap per event: a finger at 340 with
					// initDownX 300 gives 10, so initDownX becomes 310 and offsetX drops by 10.
					float winSpeedx = (autoMoveX - initDownX) / 4;
					if (Math.abs(autoMoveX - initDownX) > 10) {
						rIndex = -1;
						initDownX += winSpeedx;
						movePage(-winSpeedx);
					}
				}
			} else {
				autoMove();
			}
		}
		return false;
	}

	public void show() {
		mShow = true;
		init();
	}

	public boolean isShowing() {
		return mShow;
	}

	public void drawSp(Canvas c) {
		if (mShow) {
			c.drawARGB(255, 255, 255, 255);
			float tx;
			tx = CMainService.getInstance().trueSW / 2.0F;
			for (int i = 0; i < mHelp.length; i++) {
				// Each page draws only inside its own shifted rectangle. The saved canvas is then
				// restored to lift the clip before the next page clips again.
				c.save();
				c.clipRect(rHelp[i].left - offsetX, rHelp[i].top, rHelp[i].right - offsetX, rHelp[i].bottom);
				mHelp[i].onDraw(c, mHelp[i].getX()-offsetX, mHelp[i].getY());
				c.restore();
					
			}
			// Six dots are centred on the screen; the current one is redrawn darker, left-aligned
			// at the row's start plus mIndex dot widths.
			c.drawText("······", tx, CMainService.getInstance().trueSH+10, paint1);
			c.drawText("·",(CMainService.getInstance().trueSW-paint1.measureText("······"))/2.0F+mIndex*paint1.measureText("·"), CMainService.getInstance().trueSH+10, paint2);
		}
	}

	public void onDestroy() {
		if (mHelp != null) {
			for (int i = 0; i < mHelp.length; i++) {
				mHelp[i].onDestroy();
				mHelp[i] = null;
			}
		}
		// Clearing the singleton makes the next getInstance build a fresh tutorial.
		mInstance = null;
	}

	private void autoMove() {
		// Closes a third of the gap each frame (720, then 480, 320, …) and snaps exactly once
		// within 1 px.
		float winSpeedx = (autoMoveX - offsetX) / 3;
		if (mIndex < 0) {
			if (autoMoveX - offsetX > 0) {
				offsetX += winSpeedx;
				if (Math.abs(autoMoveX - offsetX) < 1) {
					offsetX = mIndex * CMainService.getInstance().trueSW;
					moving = false;
				}
			} else {
				moving = false;
			}
		} else if (mIndex > mHelp.length - 1) {
			if (autoMoveX - offsetX < 0) {
				offsetX += winSpeedx;
				if (Math.abs(autoMoveX - offsetX) < 1) {
					offsetX = mIndex * CMainService.getInstance().trueSW;
					moving = false;
				}
			} else {
				moving = false;
			}
		} else {
			offsetX += winSpeedx;
			if (Math.abs(autoMoveX - offsetX) < 1) {
				offsetX = mIndex * CMainService.getInstance().trueSW;
				moving = false;
			}
		}

	}

	/**
	 * Stops the first page from being pulled right and the last page from being pulled left;
	 * middle pages follow the drag freely.
	 */
	private void movePage(float speed) {

		if (mIndex <= 0) {
			if (speed > 0)
				offsetX += speed;
		} else if (mIndex >= mHelp.length - 1) {
			if (speed < 0)
				offsetX += speed;
		} else
			offsetX += speed;
	}

}
