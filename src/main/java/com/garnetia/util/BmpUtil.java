/*
 * Loads images from the app's assets and caches them in MemoryPool as SingleImage entries keyed by
 * asset path. getLibBmp decodes PNG and JPG through BitmapFactory, or reads the raw .nem pixel
 * layout. On a miss, the pool methods call it, store a new wrapper and call release on it; on a
 * hit they call retain, and releasBmpPool calls release on that same entry. The two creatflipImage
 * variants draw a filtered, rounded, scaled copy of a bitmap and may recycle the source.
 */
package com.garnetia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.garnetia.memory.pool.MObject;
import com.garnetia.memory.pool.MemoryPool;
import com.garnetia.memory.pool.SingleImage;
import com.garnetia.service.CMainService;

import java.io.DataInputStream;

public class BmpUtil {
	/**
	 * Clears no flags and sets anti-alias plus bitmap filtering, so both scaling methods draw
	 * smoothed pixels instead of nearest-neighbour blocks.
	 */
	static DrawFilter drfilter  = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);//放大时过滤效果
	/**
	 *  从 assets 读取图像，支持 png、jpg 和 nem 格式
	 * */
	public static Bitmap getLibBmp(String path) {
		Bitmap map = null;
		DataInputStream dis = null;
		try {
			// A missing asset gives a null stream here, so the method returns null without reading
			// anything.
			dis = getAssetsFileDis(path);
			if (dis == null) {
				return null;
			}
			// The extension alone picks the decoder; any other ending reads nothing and returns
			// null once the finally block closes the stream.
			if (path.endsWith(".png") || path.endsWith(".jpg")) {
				map = BitmapFactory.decodeStream(dis);
				dis.close();
				dis = null;
			} else if (path.endsWith(".nem")) {
				// nem 格式：宽、高之后是逐像素的 ARGB int 数据
				int win = dis.readInt();
				int hin = dis.readInt();
				// DataInputStream reads big-endian ints, so a 2x3 image is 8 header bytes followed
				// by 6 ints, one per pixel, in the row order createBitmap expects.
				int[] color = new int[win * hin];
				for (int i = 0; i < color.length; i++) {
					color[i] = dis.readInt();
				}
				dis.close();
				map = Bitmap.createBitmap(color, win, hin, Bitmap.Config.ARGB_8888);
			}
		} catch (Exception e) {
		    e.printStackTrace();
			// Any read error, including a truncated .nem file, gives the caller null rather than a
			// partial bitmap.
			map = null;
			return null;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return map;
	}
	
	public static DataInputStream getAssetsFileDis(String filePath) {
		return MyUtil.getAssetsFileDis(CMainService.getInstance(), filePath);
	}
	
	/**
	 * Reuses the pooled entry only when it is a SingleImage that is not released and whose bitmap
	 * exists and is not recycled, calling retain on it. Otherwise it decodes again and replaces
	 * the pool entry. Returns null when decoding fails on a miss or an exception is caught.
	 */
	public static SingleImage getSingleImage( String filename ){

		SingleImage simg = null;
		
		try {
			if( MemoryPool.isExist(filename) ){
				MObject mo = MemoryPool.get(filename);
				if( mo.isReleased() || !(mo instanceof SingleImage )){
					Bitmap bitMap = BmpUtil.getLibBmp(filename);
					if(bitMap!=null){
						simg = new SingleImage(filename,bitMap);
						MemoryPool.put(filename, simg);
						simg.release();
					}
				}
				else{
					SingleImage img = (SingleImage)MemoryPool.get(filename);
					if( img.getBitmap() == null || ( img.getBitmap()!=null && img.getBitmap().isRecycled() ))
					{
						Bitmap bitMap = BmpUtil.getLibBmp(filename);
						simg = new SingleImage(filename,bitMap);
						MemoryPool.put(filename, simg);
						simg.release();
					}
					else {
						simg = img;
						img.retain();
					}
				}
			}
			else{
				Bitmap bitMap = BmpUtil.getLibBmp(filename);
				if(bitMap!=null){
					simg = new SingleImage(filename,bitMap);
					MemoryPool.put(filename, simg);
					simg.release();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return simg;
	
	}

	/**
	 * 读取 资源文件，使用内存池
	 * @param path
	 * @return
	 */
	public static Bitmap getLibBmpPool(String path) {
		Bitmap bitmap = null;
		try {
			// A hit needs a SingleImage with a live bitmap. Any other entry, or no entry, goes to
			// the else branch, which overwrites the pool slot even when decoding returned null.
			MObject mo = MemoryPool.get(path);
			if (mo instanceof SingleImage && ((SingleImage) mo).getBitmap() != null && !((SingleImage) mo).getBitmap().isRecycled()) {
				SingleImage si = (SingleImage) mo;
				si.retain();
				bitmap = si.getBitmap();
			}
			else {
				bitmap = BmpUtil.getLibBmp(path);
				SingleImage si = new SingleImage(path);
				si.setBitmap(bitmap);
				MemoryPool.put(path, si);
				si.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
			
		}
		return bitmap;
	}
	/**
	   * 用内存池，释放资源文件
	   * @param path
	   * @return 总是 null
	   */
	public static Bitmap releasBmpPool(String path) {
	  try {
	   MObject mo = MemoryPool.get(path);
	   if (mo != null && mo instanceof SingleImage) {
	    SingleImage si = (SingleImage) mo;
	    si.release();
	   }
	  } catch (Exception e) {
	   e.printStackTrace();
	  }
	  return null;
	 }

	public static Bitmap creatflipImage(Bitmap bmp) {
		Bitmap bitmap = null;
		// Scales only when the service's zoom flag is set. The size rounds to nearest, so a width
		// of 101 at zoom 1.5 gives (int)(151.5+0.5)=152. The input is recycled and must not be
		// used afterwards; without zoom the same bitmap is returned.
		if (CMainService.getInstance().mIsZoom) {
			Canvas canvas = new Canvas();
			canvas.setDrawFilter(drfilter);
			bitmap = Bitmap.createBitmap((int)(bmp.getWidth() * CMainService.getInstance().mBmpZoom + 0.5f), (int)(bmp.getHeight() * CMainService.getInstance().mBmpZoom + 0.5f), Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			Matrix matrix = new Matrix();
        	matrix.reset();
        	matrix.postScale(CMainService.getInstance().mBmpZoom, CMainService.getInstance().mBmpZoom);
            canvas.save();
            canvas.drawBitmap(bmp, matrix, null);		
            canvas.restore();
            bmp.recycle();
            bmp = bitmap;
		}
		return bmp;
	}
	
	public static Bitmap creatflipImage(Bitmap bmp, float Zoom, boolean isRecycle) {
		Bitmap bitmap = null;
		Canvas canvas = new Canvas();
		canvas.setDrawFilter(drfilter);
		// Always returns a new bitmap; a Zoom that rounds either side to 0 makes createBitmap
		// throw.
		bitmap = Bitmap.createBitmap((int)(bmp.getWidth() * Zoom + 0.5f), (int)(bmp.getHeight() * Zoom + 0.5f), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		Matrix matrix = new Matrix();
    	matrix.reset();
    	matrix.postScale(Zoom, Zoom);
        canvas.save();
        canvas.drawBitmap(bmp, matrix, null);		
        canvas.restore();
        if (isRecycle) {
        	bmp.recycle();
        }
		return bitmap;
	}
}
