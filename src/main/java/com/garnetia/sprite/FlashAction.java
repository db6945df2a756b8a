/*
 * Holds one animation's per-frame drawing data (component ids, component matrices, alphas, a frame
 * box and collision boxes) and draws its current frame. init(count) must run before setData,
 * setFrameBox and setCollisonBoxes fill frames in. nextFrame and setCurFrame move a single frame
 * cursor that onDraw and every frame-box and collision getter read. onDraw combines the caller's
 * matrix with each component's matrix, lets postFinalMatrix adjust the result, and draws the
 * bitmap at that component id in the images array.
 */
package com.garnetia.sprite;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garnetia.memory.pool.SingleImage;

public class FlashAction{ 

	/**
	 * Indexed by frame, then component: compIDs[f][k] is the image index of component k, with
	 * mMatrix[f][k] and mAlpha[f][k] its matrix and alpha.
	 */
	protected int[][] compIDs = null;
	protected Matrix[][] mMatrix = null;
	protected float[][] mAlpha = null;
	protected int[] alpha = null;

	/** 绘图结果保存矩阵 */
	protected Matrix finalMatrix = null;
	/** 当前帧是否可绘制 */
	protected boolean[] drawable = null;

	/** 帧框 */
	protected float[][] frameBoxDatas = null;
	/** 碰撞框 */
	protected float[][][] collisonBoxDatas = null;
	/** 动作总帧数 */
	protected int frameCount = 0;
	/** 当前帧索引值 */
	protected int curFrameIdx = 0;
	

	/**
	 * 初始化
	 * 
	 * @param count
	 *            帧数
	 */
	protected void init(int count) {
		// Each frame starts not drawable with null data until setData fills it; frame boxes start
		// as four zeros, collision boxes as null.
		frameCount = count;
		finalMatrix = new Matrix();
		compIDs = new int[frameCount][];
		mMatrix = new Matrix[frameCount][];
		mAlpha = new float[frameCount][];
		drawable = new boolean[frameCount];
		frameBoxDatas = new float[frameCount][4];
		collisonBoxDatas = new float[frameCount][][];
		for (int i = frameCount - 1; i >= 0; i--) {
			compIDs[i] = null;
			mMatrix[i] = null;
			mAlpha[i] = null;
			drawable[i] = false;
		}
	}

	/**
	 * 各种内存清理, onDestroy()
	 */
	protected void onDestroy() {
		// frameCount and curFrameIdx are kept, so a later onDraw meets the null arrays and its
		// catch block handles the exception.
		compIDs = null;
		mMatrix = null;
		finalMatrix = null;
		drawable = null;
		frameBoxDatas = null;
		collisonBoxDatas = null;
		mAlpha = null;
	}

	/**
	 * 数据设置
	 * 
	 * @param frameID
	 *            帧数索引
	 * @param cmpIDs
	 *            组件id集合
	 * @param matrix
	 *            各组件的变换矩阵
	 * @param alpha
	 *            各组件的透明度
	 */
	protected void setData(int frameID, int[] cmpIDs, Matrix[] matrix,float[] alpha) {
		// Out-of-range frame ids are ignored here; setFrameBox and setCollisonBoxes do no such
		// check.
		if (frameID >= 0 && frameID < frameCount) {
			this.compIDs[frameID] = cmpIDs;
			this.mMatrix[frameID] = matrix;
			this.mAlpha[frameID] = alpha;
			drawable[frameID] = true;
		}
	}

	/**
	 * 设置帧框
	 * 
	 * @param frameID
	 *            帧数索引
	 * @param frameBoxData
	 *            [0],[1]分别代表x,y,[2],[3]分别代表width,height
	 */
	protected void setFrameBox(int frameID, float[] frameBoxData) {
		frameBoxDatas[frameID] = frameBoxData;
	}

	/**
	 * 设置碰撞框
	 * 
	 * @param frameID
	 *            帧数索引
	 * @param collisonBoxData
	 */
	protected void setCollisonBoxes(int frameID, float[][] collisonBoxData) {
		collisonBoxDatas[frameID] = collisonBoxData;
	}

	/**
	 * 复制数据
	 * 
	 * @param fa
	 */
	protected void copyFromAction(FlashAction fa) {
		// The frame arrays are shared with fa, not copied; only finalMatrix is new, because onDraw
		// overwrites it for each component.
		frameCount = fa.frameCount;
		compIDs = fa.compIDs;
		mMatrix = fa.mMatrix;
		mAlpha = fa.mAlpha;
		drawable = fa.drawable;
		frameBoxDatas = fa.frameBoxDatas;
		collisonBoxDatas = fa.collisonBoxDatas;
		finalMatrix = new Matrix(fa.finalMatrix);
		curFrameIdx = fa.curFrameIdx;
	}

	/**
	 * 切换到下一帧
	 */
	protected void nextFrame() {
		// Wraps to frame 0 after the last: with 3 frames the cursor goes 0, 1, 2, 0.
		if (curFrameIdx < frameCount - 1) {
			curFrameIdx++;
		} else {
			curFrameIdx = 0;
		}
	}

	/**
	 * 后续处理, 默认不做任何处理
	 * 
	 * @param resultMatrix
	 */
	protected void postFinalMatrix(Matrix resultMatrix) {
	}

	/**
	 * FlashAction绘制
	 * 
	 * @param canvas
	 * @param images
	 * @param attachMatrix
	 * @param paint
	 * @param FlashSpriteAlpha
	 */
	protected void onDraw(Canvas canvas, SingleImage[] images,
			Matrix attachMatrix, Paint paint, float FlashSpriteAlpha) {
		try {
			// Any exception, such as a null array after onDestroy or a component id outside
			// images, is caught and printed, and the rest of this frame is skipped.
			if (drawable[curFrameIdx]) {
				int len = compIDs[curFrameIdx].length;
				for (int i = 0; i < len; i++) {
					if (paint != null) {
						// Component alpha times sprite alpha, scaled by 255: 0.5 × 0.8 × 255 gives
						// 102.
						paint.setAlpha((int) (mAlpha[curFrameIdx][i] * FlashSpriteAlpha * 255));
					}
					finalMatrix.reset();
					// The result maps a point through the component's matrix first, then through
					// attachMatrix.
					finalMatrix.setConcat(attachMatrix, mMatrix[curFrameIdx][i]);
					postFinalMatrix(finalMatrix);

					// Missing, bitmap-less or recycled images are skipped without stopping the
					// other components.
					if (images != null && images[compIDs[curFrameIdx][i]] != null
							&& images[compIDs[curFrameIdx][i]].getBitmap() != null
							&& !images[compIDs[curFrameIdx][i]].getBitmap()
									.isRecycled()) {
						canvas.drawBitmap(
								images[compIDs[curFrameIdx][i]].getBitmap(), finalMatrix, paint);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取帧总数
	 * 
	 * @return
	 */
	protected int getFrameLength() {
		return frameCount;
	}


	/**
	 * 设置当前帧
	 * 
	 * @param i
	 *            帧索引
	 */
	protected void setCurFrame(int i) {
		// An out-of-range index leaves the current frame unchanged.
		if (i >= 0 && i < frameCount)
			curFrameIdx = i;
	}

	/**
	 * 获取当前帧id
	 * 
	 * @return
	 */
	protected int getCurFrameIdx() {
		return curFrameIdx;
	}

	/**
	 * 当前帧=0点X轴值
	 * 
	 * @return
	 */
	protected float getFrameLeftPos() {
		// The box is stored as x, y, width, height, so right and bottom are sums: box {10, 20, 30,
		// 40} gives left 10, right 40, top 20, bottom 60.
		return frameBoxDatas[curFrameIdx][0];
	}

	/**
	 * 当前帧=0+width的X轴值
	 * 
	 * @return
	 */
	protected float getFrameRightPos() {
		return frameBoxDatas[curFrameIdx][0] + frameBoxDatas[curFrameIdx][2];
	}

	/**
	 * 当前帧=0点Y轴值
	 * 
	 * @return
	 */
	protected float getFrameTopPos() {
		return frameBoxDatas[curFrameIdx][1];
	}

	/**
	 * 当前帧=0+height的Y轴值
	 * 
	 * @return
	 */
	protected float getFrameBottomPos() {
		return frameBoxDatas[curFrameIdx][1] + frameBoxDatas[curFrameIdx][3];
	}

	/**
	 * 当前帧宽度
	 * 
	 * @return
	 */
	protected float getFrameWidth() {
		return frameBoxDatas[curFrameIdx][2];
	}

	/**
	 * 当前帧高度
	 * 
	 * @return
	 */
	protected float getFrameHeight() {
		return frameBoxDatas[curFrameIdx][3];
	}

	/**
	 * 获取碰撞盒子, 数字代表第几个碰撞盒
	 * 
	 * @param i
	 *            碰撞框索引
	 * @return 碰撞矩形,null代表越界或者不存在<br>
	 *         RectF.left:碰撞盒x值.RectF.width:碰撞盒宽度.RectF.top:碰撞盒y轴.RectF.height:碰撞盒高度
	 */
	protected RectF getFrameCollison(int i) {
		// Box {x, y, w, h} becomes RectF(x, y, x + w, y + h): {5, 5, 10, 20} gives RectF(5, 5, 15,
		// 25).
		return collisonBoxDatas[curFrameIdx] != null
				&& collisonBoxDatas[curFrameIdx].length > i ? new RectF(
				collisonBoxDatas[curFrameIdx][i][0],
				collisonBoxDatas[curFrameIdx][i][1],
				collisonBoxDatas[curFrameIdx][i][0]
						+ collisonBoxDatas[curFrameIdx][i][2],
				collisonBoxDatas[curFrameIdx][i][1]
						+ collisonBoxDatas[curFrameIdx][i][3]) : null;
	}
}
