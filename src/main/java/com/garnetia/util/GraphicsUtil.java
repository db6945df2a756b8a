/*
 * Draws shapes, text and bitmaps onto an Android Canvas in layout coordinates, and converts them
 * to screen pixels when the CMainService singleton has mIsZoom set. X values are multiplied by
 * mZoomX and Y values by mLayoutY, while bitmaps are scaled uniformly by mBmpZoom, so anchored
 * bitmaps need an extra offset to keep their anchor point in place. Each call reads the zoom
 * fields afresh from the singleton, so a change there takes effect on the next draw. The bitmap
 * methods share one static Matrix and rebuild it on every call.
 */
package com.garnetia.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.garnetia.memory.pool.SingleImage;
import com.garnetia.service.CMainService;

public class GraphicsUtil {
	/**
	 * Scratch transform shared by drawBmp and drawFlipBmp; each call resets it before use, so its
	 * contents carry no meaning between calls.
	 */
	public static Matrix mat = new Matrix();

	public static void clipRoundRect(Canvas canvas, Path mClipPath, RectF r,
			float rx, float ry, Path.Direction dir, Paint paint) {
		// A null path leaves the clip unchanged; under zoom only the rectangle is scaled, rx and
		// ry are passed as given, and paint is not read.
		if (mClipPath != null) {
			// A copy, so the scaling below never changes the caller's RectF.
			RectF rr = new RectF(r.left, r.top, r.right, r.bottom);
			// Clears whatever the reused path held from an earlier call.
			mClipPath.reset();
			if (CMainService.getInstance().mIsZoom) {
				rr.left = rr.left * CMainService.getInstance().mZoomX;
				rr.top = rr.top * CMainService.getInstance().mLayoutY;
				rr.right = rr.right * CMainService.getInstance().mZoomX;
				rr.bottom = rr.bottom * CMainService.getInstance().mLayoutY;
			}
			mClipPath.addRoundRect(rr, rx, ry, dir);
			mClipPath.close();
			canvas.clipPath(mClipPath);
		}
	}

	public static void clipRect(Canvas canvas, float left, float top,
			float right, float bottom) {
		// Edges scale as in drawRect: left and right by mZoomX, top and bottom by mLayoutY, so
		// left 10 at mZoomX 1.5 clips from pixel 15.
		if (CMainService.getInstance().mIsZoom) {
			canvas.clipRect(
					left * CMainService.getInstance().mZoomX,
					top * CMainService.getInstance().mLayoutY,
					right * CMainService.getInstance().mZoomX,
					bottom * CMainService.getInstance().mLayoutY);
		} else {
			canvas.clipRect(left, top, right, bottom);
		}
	}

	public static void clipRect(Canvas canvas, float left, float top,
			float right, float bottom, Region.Op op) {
		// Same scaling as the four-edge clipRect, but the clip is combined with the existing one
		// by op rather than intersected.
		if (CMainService.getInstance().mIsZoom) {
			canvas.clipRect(left * CMainService.getInstance().mZoomX, top
					* CMainService.getInstance().mLayoutY, right
					* CMainService.getInstance().mZoomX, bottom
					* CMainService.getInstance().mLayoutY, op);
		} else {
			canvas.clipRect(left, top, right, bottom, op);
		}
	}

	public static void drawRect(Canvas canvas, Rect r, Paint paint) {
		// Integer edges become floats so that the zoom rule lives only in the float overload.
		drawRect(canvas, r.left, r.top, r.right, r.bottom, paint);
	}

	public static void drawRect(Canvas canvas, RectF r, Paint paint) {
		drawRect(canvas, r.left, r.top, r.right, r.bottom, paint);
	}

	public static void drawRect(Canvas canvas, float left, float top,
			float right, float bottom, Paint paint) {
		// Both rectangle overloads end here; with mZoomX 2 and mLayoutY 1.5, the rect 0,0,100,50
		// is drawn as 0,0,200,75.
		if (CMainService.getInstance().mIsZoom) {
			canvas.drawRect(
					left * CMainService.getInstance().mZoomX,
					top * CMainService.getInstance().mLayoutY,
					right * CMainService.getInstance().mZoomX,
					bottom * CMainService.getInstance().mLayoutY, paint);
		} else {
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}

	public static void drawRoundRect(Canvas canvas, RectF r, float rx,
			float ry, Paint paint) {
		drawRoundRect(canvas, r.left, r.top, r.right, r.bottom, rx, ry, paint);
	}

	public static void drawRoundRect(Canvas canvas, float left, float top,
			float right, float bottom, float rx, float ry, Paint paint) {
		// A fresh RectF per call; under zoom the corner radii follow the same axes as the edges,
		// rx by mZoomX and ry by mLayoutY, so the corners stretch with the rectangle.
		RectF r = new RectF(left, top, right, bottom);
		if (CMainService.getInstance().mIsZoom) {
			r.left = r.left * CMainService.getInstance().mZoomX;
			r.top = r.top * CMainService.getInstance().mLayoutY;
			r.right = r.right * CMainService.getInstance().mZoomX;
			r.bottom = r.bottom * CMainService.getInstance().mLayoutY;
			rx = rx * CMainService.getInstance().mZoomX;
			ry = ry * CMainService.getInstance().mLayoutY;
			canvas.drawRoundRect(r, rx, ry, paint);
		} else {
			canvas.drawRoundRect(r, rx, ry, paint);
		}
	}

	public static void drawString(Canvas canvas, String text, float x, float y,
			Paint paint) {
		if (CMainService.getInstance().mIsZoom) {
			// Under zoom a temporary Paint is built per call, so the caller's paint is never
			// altered.
			Paint p = new Paint();
			// Only style, color, stroke width, text size and alignment are copied, and
			// antialiasing is forced on; any other setting of the caller's paint falls back to the
			// Paint default here.
			p.setStyle(paint.getStyle());
			p.setColor(paint.getColor());
			// Stroke width and text size scale by mZoomX only, while the baseline's y position
			// uses mLayoutY.
			p.setStrokeWidth(paint.getStrokeWidth()
					* CMainService.getInstance().mZoomX);
			p.setTextSize(paint.getTextSize()
					* CMainService.getInstance().mZoomX);
			p.setTextAlign(paint.getTextAlign());
			p.setAntiAlias(true);
			canvas.drawText(text, x * CMainService.getInstance().mZoomX, y
					* CMainService.getInstance().mLayoutY, p);
		} else {
			canvas.drawText(text, x, y, paint);
		}
	}

	/**
	 * 
	 * @param canvas
	 *            画布
	 * @param bmp
	 *            画图像素
	 * @param x
	 *            坐标X
	 * @param y
	 *            坐标Y
	 */
	public static void drawBmp(Canvas canvas, Bitmap bmp, float x, float y) {
		// Anchor 0 falls into the default case, so x,y is the top-left corner, and no paint is
		// used.
		drawBmp(canvas, bmp, x, y, 0, null);
	}

	public static void drawBmp(Canvas canvas, Bitmap bmp, float x, float y,
			int anchol) {
		drawBmp(canvas, bmp, x, y, anchol, null);
	}

	/**
	 * 
	 * @param canvas
	 *            画布
	 * @param bmp
	 *            画图像素
	 * @param x
	 *            坐标X
	 * @param y
	 *            坐标Y
	 */
	public static void drawBmp(Canvas canvas, Bitmap bmp, float x, float y,
			int anchol, Paint paint) {
		// A null or recycled bitmap is skipped without drawing anything.
		if (bmp == null || bmp.isRecycled()) {
			return;
		}
		// xx and yy become the top-left corner in layout units; the four flags record a centred or
		// right/bottom alignment, which selects the zoom correction further down.
		float xx = 0;
		float yy = 0;
		boolean hdx = false;
		boolean vdy = false;
		boolean rdx = false;
		boolean bdy = false;
		// Only the eight listed anchor values are recognised; any other value, 0 included, puts
		// x,y at the top-left.
		switch (anchol) {
		case 3:// HCENTER | VCENTER:
			// The shift halves the integer width, so an odd width of 101 moves the image left by
			// 50.
			xx = x - (bmp.getWidth() >> 1);
			yy = y - (bmp.getHeight() >> 1);
			hdx = true;
			vdy = true;
			break;
		case 6:// VCENTER | LEFT:
			xx = x;
			yy = y - (bmp.getHeight() >> 1);
			vdy = true;
			break;
		case 10:// VCENTER | RIGHT:
			xx = x - (bmp.getWidth());
			yy = y - (bmp.getHeight() >> 1);
			vdy = true;
			rdx = true;
			break;
		case 17:// HCENTER | TOP:
			xx = x - (bmp.getWidth() >> 1);
			yy = y;
			hdx = true;
			break;
		case 24:// RIGHT | TOP:
			xx = x - (bmp.getWidth());
			yy = y;
			rdx = true;
			break;
		case 33:// HCENTER | BOTTOM:
			xx = x - (bmp.getWidth() >> 1);
			yy = y - (bmp.getHeight());
			hdx = true;
			bdy = true;
			break;
		case 36:// BOTTOM | LEFT:
			xx = x;
			yy = y - (bmp.getHeight());
			bdy = true;

			break;
		case 40:// BOTTOM | RIGHT:
			xx = x - (bmp.getWidth());
			yy = y - (bmp.getHeight());
			rdx = true;
			bdy = true;
			break;
		default:
			xx = x;
			yy = y;
			break;
		}
		// The anchor offsets above use the unscaled bitmap size, but under zoom the bitmap is
		// drawn mBmpZoom times its size while positions are multiplied by mZoomX and mLayoutY; the
		// correction moves the corner so the anchor still lands on x,y.
		if (CMainService.getInstance().mIsZoom) {
			if (hdx) {
				// Example: width 100, x 200, mZoomX 2, mBmpZoom 1.5, centred anchor: xx starts at
				// 150, dx is 100*0.5/2/2 = 12.5, the corner lands at pixel 325, and the
				// 150-pixel-wide image is centred on pixel 400, which is 200*2.
				float dx = (float) ((bmp.getWidth() * (CMainService
						.getInstance().mZoomX - CMainService.getInstance().mBmpZoom)) / 2.0f) // 计算宽度
						/ CMainService.getInstance().mZoomX;
				xx = xx + dx;
			} else if (rdx) {
				// Right alignment needs the full difference rather than half: with the same
				// numbers xx goes from 100 to 125, pixel 250, so the image ends at pixel 400.
				float dx = (bmp.getWidth() * (CMainService.getInstance().mZoomX - CMainService
						.getInstance().mBmpZoom)) / CMainService.getInstance().mZoomX; // 计算宽度
				xx = xx + dx;
			}

			if (vdy) {
				float dy = (float) ((bmp.getHeight() * (CMainService
						.getInstance().mLayoutY - CMainService.getInstance().mBmpZoom)) / 2.0f)
						/ CMainService.getInstance().mLayoutY;
				yy = yy + dy;
			} else if (bdy) {
				float dy = (bmp.getHeight() * (CMainService.getInstance().mLayoutY - CMainService
						.getInstance().mBmpZoom)) / CMainService.getInstance().mLayoutY;
				yy = yy + dy;
			}

			// Scale first, then translate, so the translation stays in screen pixels and is not
			// itself multiplied by mBmpZoom.
			mat.reset();
			mat.postScale(CMainService.getInstance().mBmpZoom, CMainService
					.getInstance().mBmpZoom);
			mat.postTranslate(xx * CMainService.getInstance().mZoomX, yy
					* CMainService.getInstance().mLayoutY);
			canvas.drawBitmap(bmp, mat, paint);
		} else {
			canvas.drawBitmap(bmp, xx, yy, paint);
		}
	}

	public static void drawBmp(Canvas canvas, Bitmap bmp, Matrix matrix,
			Paint paint) {
		// The caller's matrix acts on the bitmap first and the mBmpZoom scale after it, so any
		// translation inside matrix is scaled by mBmpZoom rather than by mZoomX and mLayoutY.
		if (CMainService.getInstance().mIsZoom) {
			mat.reset();
			mat.setScale(CMainService.getInstance().mBmpZoom,
					CMainService.getInstance().mBmpZoom);
			mat.setConcat(mat, matrix);
			canvas.drawBitmap(bmp, mat, paint);
		} else {
			canvas.drawBitmap(bmp, matrix, paint);
		}
	}

	public static void drawSingleImage(Canvas canvas, SingleImage bmp, float x,
			float y) {
		drawSingleImage(canvas, bmp, x, y, 0, null);
	}

	public static void drawSingleImage(Canvas canvas, SingleImage bmp, float x,
			float y, int anchol) {
		drawSingleImage(canvas, bmp, x, y, anchol, null);
	}

	public static void drawSingleImage(Canvas canvas, SingleImage sImg,
			float x, float y, int anchol, Paint paint) {
		// Anchors like drawBmp but never applies the zoom factors; sImg itself must be non-null,
		// and only its bitmap is checked.
		Bitmap bmp = sImg.getBitmap();
		if (bmp == null || bmp.isRecycled()) {
			return;
		}
		float xx = 0;
		float yy = 0;
		switch (anchol) {
		case 3:// HCENTER | VCENTER:
			xx = x - (bmp.getWidth() >> 1);
			yy = y - (bmp.getHeight() >> 1);
			break;
		case 6:// VCENTER | LEFT:
			xx = x;
			yy = y - (bmp.getHeight() >> 1);
			break;
		case 10:// VCENTER | RIGHT:
			xx = x - (bmp.getWidth());
			yy = y - (bmp.getHeight() >> 1);
			break;
		case 17:// HCENTER | TOP:
			xx = x - (bmp.getWidth() >> 1);
			yy = y;
			break;
		case 24:// RIGHT | TOP:
			xx = x - (bmp.getWidth());
			yy = y;
			break;
		case 33:// HCENTER | BOTTOM:
			xx = x - (bmp.getWidth() >> 1);
			yy = y - (bmp.getHeight());
			break;
		case 36:// BOTTOM | LEFT:
			xx = x;
			yy = y - (bmp.getHeight());
			break;
		case 40:// BOTTOM | RIGHT:
			xx = x - (bmp.getWidth());
			yy = y - (bmp.getHeight());
			break;
		default:
			xx = x;
			yy = y;
			break;
		}
		canvas.drawBitmap(bmp, xx, yy, paint);
	}

	/**
	 * 以图形中心为轴处理绘制翻转图像
	 * 
	 * @param canvas
	 *            画布
	 * @param bitmap
	 *            绘制图形
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 * @param flipHorizontal
	 *            是否横向翻转(X)
	 * @param flipVertical
	 *            是否纵向翻转(Y)
	 * 
	 */
	public static void drawFlipBmp(Canvas canvas, Bitmap bitmap, float x,
			float y, boolean flipHorizontal, boolean flipVertical) {
		// bitmap must be non-null and not recycled; it is drawn with no paint.
		mat.reset();
		if (CMainService.getInstance().mIsZoom) {
			float zoomX = CMainService.getInstance().mZoomX;
			float layoutY = CMainService.getInstance().mLayoutY;
			// A negative scale mirrors across the bitmap's origin, so the image would extend to
			// the left of x; shifting by the scaled width in layout units puts it back. With width
			// 100, mBmpZoom 1.5 and mZoomX 2, x grows by 75, which is 150 pixels, exactly the
			// drawn width.
			if (flipHorizontal) {
				x += bitmap.getWidth() * CMainService.getInstance().mBmpZoom / zoomX;
			}
			if (flipVertical) {
				y += bitmap.getHeight() * CMainService.getInstance().mBmpZoom / layoutY;
			}
			float mbmpzoom = CMainService.getInstance().mBmpZoom;
			mat.postScale(flipHorizontal ? -mbmpzoom : mbmpzoom,
					flipVertical ? -mbmpzoom : mbmpzoom);
			mat.postTranslate(x * zoomX, y * layoutY);
		} else {
			// Without zoom the flip pivots on the bitmap's centre, which maps the image onto its
			// own bounds, so x and y need no shift.
			mat.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1,
					bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			mat.postTranslate(x, y);
		}
		canvas.drawBitmap(bitmap, mat, null);
	}

	public static void path_Hollow(Canvas canvas, Path mClipPath,
			float[][] f_Point, Paint paint) {
		// Draws the closed polygon through the rows of f_Point, each giving x then y, using paint;
		// at least two points and a non-null path are needed, and points are scaled by mZoomX and
		// mLayoutY whether or not mIsZoom is set.
		if (mClipPath != null && f_Point.length > 1) {
			mClipPath.reset();
			mClipPath.moveTo(f_Point[0][0]
					* CMainService.getInstance().mZoomX, f_Point[0][1]
					* CMainService.getInstance().mLayoutY);
			for (int intI = 1; intI < f_Point.length; intI++) {
				mClipPath.lineTo(f_Point[intI][0]
						* CMainService.getInstance().mZoomX, f_Point[intI][1]
						* CMainService.getInstance().mLayoutY);
			}
			mClipPath.close();
			canvas.drawPath(mClipPath, paint);
		}
	}

	public static void drawLine(Canvas canvas, float startX, float startY,
			float stopX, float stopY, Paint paint) {
		// Endpoints are scaled without checking mIsZoom, and the paint's stroke width is used as
		// given.
		canvas.drawLine(startX * CMainService.getInstance().mZoomX, startY
				* CMainService.getInstance().mLayoutY, stopX
				* CMainService.getInstance().mZoomX, stopY
				* CMainService.getInstance().mLayoutY, paint);
	}
}
