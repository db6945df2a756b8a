/*
 * Loads an animated sprite from a set of chunked binary action files and image assets, then
 * advances, draws, transforms and hit-tests it. The constructor calls load, which parses action
 * and dress data in loadSpBinF, loads one pooled image per file name in loadBmps, and then primes
 * the frame box. A failed stage clears isReady, which update, onDraw and action switching check
 * before touching actions. Scale, mirror and degree setters only raise request flags, and
 * postMatrix, getFrameBoxAsOrigin and getCollisonBoxesAsOrigion rebuild their cached results on
 * next use. Images are shared through a memory pool using retain and release calls, and
 * copyFromSprite lets a second sprite reuse another's images and tables.
 */
package com.garnetia.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.garnetia.memory.pool.MObject;
import com.garnetia.memory.pool.MemoryPool;
import com.garnetia.memory.pool.SingleImage;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.util.MyUtil;
import com.garnetia.util.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class FlashSprite {


	/**
	 * Global zoom factors shared by all sprites. creatflipImage scales decoded bitmaps by them
	 * only when isZoom is set, but loadSpBinF always multiplies element translations by them, so
	 * they must be set before any sprite loads.
	 */
	private static float mZoomX = 1;
	private static float mZoomY = 1;
	/**
	 * Gates only the bitmap rescaling in creatflipImage, not the translation scaling done while
	 * parsing.
	 */
	private static boolean isZoom = false;
	/**
	 * Clears no paint flags and adds anti-aliasing and bitmap filtering; onDraw and creatflipImage
	 * install it on their canvas.
	 */
	static DrawFilter drfilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private static final String KEY_IMAGE = "image:";
	private static final String KEY_DATA = "data:";

	/**
	 * Set from the first byte of the merged bin data: true when that byte is 0.
	 */
	protected  boolean isSingleFloatFormat = true;

	/**
	 * 精灵文件名
	 */
	protected String[] mFileNames = null;
	/**
	 * 可以换装的文件ID,二维数组，每个是换装的id,即mFileNames中的索引值
	 */
	protected short[][] mGroupdIds = null;

	/**
	 * Maps a group id, stored as its decimal string, to the row of mGroupdIds that lists the file
	 * indices belonging to that group.
	 */
	protected Hashtable<String, Integer> mHashGroupNo = null;

	/**
	 * Maps a group id to its number of dress variants; setGroupNo accepts a variant number only in
	 * [0, size).
	 */
	protected Hashtable<String, Integer> mHashGroupSize = null;

	/**
	 * Maps a group id to the variant currently shown; copyFromSprite gives each copy its own table
	 * so dress changes stay per sprite.
	 */
	protected Hashtable<String, Integer> mHashCurDress = null;

	/**
	 * 图片引用
	 */
	protected SingleImage[] bmps = null;
	/**
	 * 精灵的动作库
	 */
	protected FlashAction[] actions = null;

	/**
	 * 当前的截取区域
	 */
	protected float[] curFrameBox = null;

	/**
	 * When true, getFrameBoxAsOrigin recomputes curFrameBox; raised by update, action or frame
	 * changes and transform changes.
	 */
	private boolean requestUpdateFrameBox = true;

	/**
	 * 当前的碰撞区域
	 */
	protected float[][] curCollisonBoxes = null;

	/**
	 * Same lazy flag for getCollisonBoxesAsOrigion and curCollisonBoxes.
	 */
	private boolean requestUpdateCollisonBoxes = true;
	/**
	 * 动作的总数量
	 */
	protected int actionCount = 0;

	/**
	 * 当前的动作索引
	 */
	protected int curActIdx = 0;

	/**
	 * true:按时间,false:逐帧
	 */
	protected boolean updateAsTime = false;
	/**
	 * 更新的间隔时间（毫秒）
	 */
	protected long delayTime = 50;
	/**
	 * 上次更新的时间（毫秒）
	 */
	protected long curDelayTime = 0;
	/**
	 * 更新时的间隔帧数
	 */
	protected int delayFp = 1;

	/**
	 * 更新时当前更新的次数
	 */
	protected int curDelayFp = 0;

	/**
	 * 判断当前的精灵可以使用
	 */
	private boolean isReady = false;
	
	/**
	 * paint is handed to FlashAction.onDraw; matrix holds only the sprite-level scale, mirror and
	 * rotation built by postMatrix, never the position.
	 */
	protected Paint paint = null;
	protected Matrix matrix = null;
	/**
	 * 重新计算（读取）帧的图像矩阵
	 */
	protected boolean requestUpdateMatrix = true;
	/**
	 * 当前精灵是否进行了X轴的镜像
	 */
	protected boolean mirrorX = false;

	/**
	 * 当前精灵是否进行了Y轴的镜像
	 */
	protected boolean mirrorY = false;

	/**
	 * 相对初始的角度（角度制）
	 */
	protected float degree = 0;

	/**
	 * X轴伸缩比例
	 */
	protected float scaleX = 1;
	/**
	 * Y轴伸缩比例
	 */
	protected float scaleY = 1;

	/**
	 * X坐标
	 */
	private float x = 0.0f;
	/**
	 * Y坐标
	 */
	private float y = 0.0f;
	/**
	 * 是否可见
	 */
	protected boolean visible = true;
	/**
	 * 透明度值（0-1）
	 */
	protected float alpha = 1;
	/**
	 * 当前精灵的形象编号
	 */
	private int figureID = -1;
	/**
	 * 当前精灵的序号ID
	 */
	private int spType = -1;
	/**
	 * 精灵动作库的动作索引
	 */
	private HashMap<String, Integer> mHashAction;
	/**
	 * Needed by both loaders to read asset bytes, so it must be set before load runs.
	 */
	protected Context mContext;
	
	/**
	 * Prefix for the bin path and every image asset path.
	 */
	protected String mfileRoot;

	/**
	 * These two flags record which loading stage failed, while isReady only says whether the
	 * sprite may be used.
	 */
	private boolean isBmpLoadFailed;
	private boolean isBinLoadFailed;
	/**
	 * 贴图解码的方式，true为先反转字节再解码，false为直接系统解码
	 */
	protected boolean isDecodePhoto;
	/**
	 * Starts ready so each stage of load runs; a failing stage clears isReady and blocks the
	 * stages after it.
	 */
	public FlashSprite() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		matrix = new Matrix();
		curFrameBox = new float[4];
		isReady = true;
		isBmpLoadFailed = false;
		isBinLoadFailed = false;
		bmps = null;
    }
  public boolean isBmpLoadFailed() {
		return isBmpLoadFailed;
	}
	public void setBmpLoadFailed(boolean isBmpLoadFailed) {
		this.isBmpLoadFailed = isBmpLoadFailed;
	}
	public boolean isBinLoadFailed() {
		return isBinLoadFailed;
	}
	public void setBinLoadFailed(boolean isBinLoadFailed) {
		this.isBinLoadFailed = isBinLoadFailed;
	}
	/**
	 * Type ids of 100000 or more get a figure code from ResLoadUtil; smaller ids keep -1. mContext
	 * is set before load because both loaders read assets through it.
	 */
	public FlashSprite(Context aContext, String root, String name, int type, int[][] group) {
    	this();
    	mContext = aContext;
    	spType = type;
    	if(spType >= 100000){
    		figureID = ResLoadUtil.getInstance().getFigureCodeOfSpriteType(spType);
    	}else{
    		figureID = -1;
    	}
    	mfileRoot = root;
    	load(aContext, root, name, group);
    }
	/**
	 * Order matters: parsing fills mFileNames (already rewritten for the requested dress), images
	 * load only if parsing succeeded, and the frame box comes last because it reads the parsed
	 * frame data of actions[curActIdx].
	 */
	public void load(Context aContext, String root, String name, int[][] group){
		mfileRoot = root;
		loadSpBinF(mfileRoot+name, group);
		if (isReady) {
			loadBmps();
		}
		if(isReady){
			getFrameBoxAsOrigin();
		}
	}
	/**
	 * Fills bmps so each slot matches the same index in mFileNames. A failed image leaves null in
	 * its slot and clears isReady, but the loop still loads the remaining names.
	 */
	private void loadBmps() {
		if (mFileNames == null) {
			bmps = null;
			return;
		}

		bmps = new SingleImage[mFileNames.length];
		int c = 0;
		for (String name : mFileNames) {
			bmps[c++] = loadSingleImage(name);
		}
	}
	
	/**
	 * Reverses the array in place by swapping index i with len-1-i across the first half; an odd
	 * middle byte stays put. Example: {1,2,3,4,5} becomes {5,4,3,2,1}. The same array is returned.
	 */
	private byte[] jimi(byte[] data){
		int len = data.length;
		int m = len/2;
		byte tp;
		for(int i=0;i<m;i++){
			tp = data[i];
			data[i] = data[len-i-1];
			data[len-i-1] = tp;
		}
		return data;
	}
	
	/**
	 * With zoom on, draws bmp scaled into a new ARGB_8888 bitmap whose size is rounded to the
	 * nearest pixel (100x60 at zoom 1.5 gives 150x90), recycles the source and returns the new
	 * one. With zoom off the input is returned unchanged. Callers must use only the returned
	 * bitmap.
	 */
	public static Bitmap creatflipImage(Bitmap bmp) {
		if(isZoom){
			
			Canvas canvas = new Canvas();
			canvas.setDrawFilter(drfilter);
			Bitmap bitmap = Bitmap.createBitmap(
					(int) (bmp.getWidth() * mZoomX + 0.5f),
					(int) (bmp.getHeight() * mZoomY + 0.5f),
					Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.postScale(mZoomX,mZoomY);
			canvas.save();
			canvas.drawBitmap(bmp, matrix,
					null);
			canvas.restore();
			bmp.recycle();
			bmp = bitmap;
		}
				 
		return bmp;
	}

	/**
	 * 单一文件读取
	 * 
	 * @param filename
	 * @return 加载的图片，失败时为null
	 */
	private synchronized SingleImage loadSingleImage(String filename) {
		// The pool is keyed by the name from mFileNames, while bytes come from mfileRoot plus that
		// name with its last extension replaced by ".sp", so "arm_0.png" reads "arm_0.sp". A live
		// pooled SingleImage with a usable bitmap is reused with retain; otherwise the asset is
		// decoded, stored in the pool, and release is called on the new entry.
		SingleImage simg = null;
		// Requires a dot in filename; without one substring throws here, before the try block
		// below.
		String name = filename.substring(0, filename.lastIndexOf("."))
				+ ".sp";
		try {
			if (MemoryPool.isExist(filename)) {
				MObject mo = MemoryPool.get(filename);
				// A released entry or one of another type is replaced by a freshly decoded image
				// under the same key.
				if (mo.isReleased() || !(mo instanceof SingleImage)) {
					byte[] data = MyUtil.getSpBytespFromAssets(mContext, mfileRoot + name);
					if (data == null) {
						isReady = false;
						isBmpLoadFailed = true;
					}else {
						// isDecodePhoto comes from the bin header and decides whether bytes are
						// reversed by jimi before BitmapFactory sees them.
						if(isDecodePhoto){
							data = jimi(data);
						}
						Bitmap bitMap = BitmapFactory.decodeByteArray(data,
								0, data.length);
						bitMap=creatflipImage(bitMap);
						simg = new SingleImage(filename, bitMap);
						MemoryPool.put(filename, simg);
						simg.release();
					}
				} else {
					SingleImage img = (SingleImage) MemoryPool.get(filename);
					// The pool holds a SingleImage but its bitmap is gone or recycled, so it is
					// decoded again and put back under the same key.
					if (img.getBitmap() == null || img.getBitmap().isRecycled()) {

						byte[] data = MyUtil.getSpBytespFromAssets(mContext, mfileRoot + name);
						if (data == null) {
							isReady = false;
							isBmpLoadFailed = true;
						}else {
							if(isDecodePhoto){
								data = jimi(data);
							}
							Bitmap bitMap = BitmapFactory.decodeByteArray(data,
									0, data.length);
							bitMap=creatflipImage(bitMap);
							simg = new SingleImage(filename, bitMap);
							MemoryPool.put(filename, simg);
							simg.release();
						}
					} else {
						// Shares the pooled image; retain adds this sprite's reference, later
						// dropped by recycleBmps, setBmps or changeGroupBmp.
						simg = img;
						img.retain();
					}
				}
			} else {
				byte[] data = MyUtil.getSpBytespFromAssets(mContext, mfileRoot + name);
				if (data == null) {
					isReady = false;
					isBmpLoadFailed = true;
				}else {
					if(isDecodePhoto){
						data = jimi(data);
					}
					Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					bitMap=creatflipImage(bitMap);
					simg = new SingleImage(filename, bitMap);
					MemoryPool.put(filename, simg);
					simg.release();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Trace.d("sprite", "loadSingleImage err:" + e + ",at file:" + mfileRoot + name);
			isReady = false;
			isBmpLoadFailed = true;
		}

		if (isReady == false) {
			Trace.d("work", "---loadSingleImage err at file:" + mfileRoot + name);
		}

		return simg;
	}

	/**
	 * Ignores unknown ids and out-of-range variants. Example: a group of size 4 accepts 0 to 3,
	 * and 4 or -1 does nothing.
	 */
	public synchronized void setGroupNo(int id, int no) {
		if (mHashGroupSize != null && no >= 0
				&& mHashGroupSize.containsKey("" + id)
				&& no < mHashGroupSize.get("" + id)) {
			changeGroupBmp(id, no);
		}
	}

	/**
	 * 获取换装的组数
	 * 
	 * @return 组数
	 */
	public int getGroupCount() {
		return (mHashGroupNo == null ? 0 : mHashGroupNo.size());
	}

	/**
	 * 根据索引获取组的大小
	 * @param no
	 * @return
	 */
	public int getGroupSizeOfIdAtIndex(int no) {
		// Composes index to id to size; an index past the end gives id -1 and size 0.
		int keyid = getGroupIdAtIndex(no);
		return getGroupSizeOfId(keyid);
	}
	/**
	 * 根据ID获取组的大小
	 * @param id
	 * @return
	 */
	public int getGroupSizeOfId(int id) {
		if (id >= 0) {
			String key = "" + id;
			if(mHashGroupSize != null && mHashGroupSize.containsKey(key)){
				return mHashGroupSize.get(key);
			}
		}
		return 0;
	}
	/***
	 * 根据索引获取组ID
	 * @param no 
	 * @return 
	 */
	public int getGroupIdAtIndex(int no) {
		// Walks the key enumeration up to position no and keeps only the key found there, so the
		// order is the Hashtable's enumeration order, not file order. A negative or too large no,
		// or no table, returns -1.
		int i = -1;
		if (mHashGroupNo != null) {
			Enumeration<String> en = mHashGroupNo.keys();
			int c = 0;
			String key = null;
			while (c <= no && en.hasMoreElements()) {
				key = en.nextElement();
				if (c != no) {
					key = null;
				}
				c++;
			}
			if (key != null) {
				i = Integer.parseInt(key);
			}
		}
		return i;
	}
	/**
	 * 获取当前的换装ID下的换装序号
	 * @param id
	 * @return
	 */
	public int getCurGroupNo(int id) {
		// Returns 0 for a group with no recorded selection.
		return (mHashCurDress != null && mHashCurDress.containsKey("" + id)) ? mHashCurDress
				.get("" + id) : 0;
	}

	/**
	 * Runs while parsing, before images exist: rewrites each file name of the group so the text
	 * after its last underscore becomes the variant number, keeping the extension. Example:
	 * "arm_0.png" with no 2 becomes "arm_2.png". The change is written into mFileNames itself.
	 */
	private void changeGroupFileNames(int id, int no) {
		if (isReady && mFileNames != null && mGroupdIds != null
				&& mHashGroupSize != null
				&& mHashGroupSize.containsKey("" + id) && no >= 0
				&& no < mHashGroupSize.get("" + id)) {
			if (mHashCurDress != null) {
				mHashCurDress.put("" + id, new Integer(no));
			}
			// The group row comes from mHashGroupNo, which loadSpBinF creates together with
			// mHashGroupSize, so the size check above implies it exists.
			int index = mHashGroupNo.get(String.valueOf(id));
			short[] ids = mGroupdIds[index];
			for (int i = 0; i < ids.length; i++) {
				int in = ids[i];
				String name = mFileNames[in];
				String ext = name.substring(name.lastIndexOf("."));
				name = name.substring(0, name.lastIndexOf("."));
				name = name.substring(0, name.lastIndexOf("_") + 1);
				name += no + ext;
				mFileNames[in] = name;
			}
		}
	}

	/**
	 * Builds the variant name the same way as changeGroupFileNames but does not write it back, so
	 * mFileNames keeps its load-time names as the base for later changes. For each slot it
	 * releases the old image and loads the variant into bmps. It relies on setGroupNo having
	 * validated id and no.
	 */
	private synchronized void changeGroupBmp(int id, int no) {
		if (isReady && mFileNames != null && bmps != null && mGroupdIds != null) {
			if (mHashCurDress != null) {
				mHashCurDress.put("" + id, new Integer(no));
			}
			int index = mHashGroupNo.get(String.valueOf(id));
			short[] ids = mGroupdIds[index];
			for (int i = 0; i < ids.length; i++) {
				int in = ids[i];
				String name = mFileNames[in];

				String ext = name.substring(name.lastIndexOf("."));
				name = name.substring(0, name.lastIndexOf("."));
				name = name.substring(0, name.lastIndexOf("_") + 1);
				name += no + ext;
				if(bmps[in]!=null){
					bmps[in].release();
				}
				bmps[in]=null;
				bmps[in] = loadSingleImage(name);
			}
		}
	}

	@SuppressWarnings("unused")
	private void loadBmps2(String file) {
	}
	private static byte[] jimi(byte[] data,int l){
		int len = data.length;
		int n=len/l;
		int m = n/2;
		byte tp;
		int c=0;
		for(int i=0;i<m;i++){
			tp = data[c];
			data[c] = data[c+l];
			data[c+l] = tp;
			c+=l*2;
		}
		return data;
	}
	/**
	 * 获取bin文件的精灵动作数据
	 * @param filePath 精灵动作文件的路径
	 * @param group 换装分组{组ID, 序号}
	 */
	private void loadSpBinF(String filePath, int[][] group) {
		// The file at filePath holds only a one-byte chunk count; chunks named by replacing its
		// last four characters with "_i.bin" are concatenated in order and parsed as one stream.
		// Example: "hero.bin" with count 3 reads hero_0.bin, hero_1.bin, hero_2.bin. Layout:
		// format byte, decode flag, file names, group table, group index rows, action key table,
		// then frames and collision boxes per action. Any exception clears isReady and sets
		// isBinLoadFailed, leaving fields filled up to that point.
		try {
			InputStream is = MyUtil.getLibFileDis(mContext, filePath);
			// 首字节为分块文件的数量
			DataInputStream dis = new DataInputStream(is);
			// read returns -1 on an empty header, so no chunks are read and the first readByte on
			// the empty buffer throws EOFException, which is caught below.
			int num = dis.read();
			dis.close();
			is.close();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			byte[] buf = new byte[512];
			for(int i=0;i<num;i++){
				int size;
				is = MyUtil.getLibFileDis(mContext, filePath.substring(0, filePath.length()-4)+"_"+i+".bin");
				dis = new DataInputStream(is);
				// read returns -1 at the end of each chunk, so every chunk is copied whole.
				while((size=dis.read(buf))>0){
					dos.write(buf, 0, size);
				}
				is.close();
				dis.close();
			}
			buf = bos.toByteArray();
			ByteArrayInputStream bis = new ByteArrayInputStream(buf);
			dis = new DataInputStream(bis);
			dos.close();
			bos.close();
			

			isSingleFloatFormat = dis.readByte() == 0;

			isDecodePhoto = dis.readBoolean();
			short filenum = dis.readShort();
			
			mFileNames = new String[filenum];

			for (int i = 0; i < mFileNames.length; i++) {
				mFileNames[i] = dis.readUTF();
				}
			// Reset first so a file without groups leaves all group tables null, which the group
			// methods treat as no groups.
			mGroupdIds = null;
			mHashGroupNo = null;
			mHashGroupSize = null;
			mHashCurDress = null;
			printLog("开始读取分组数据");
			printLog("    读取分组编号");
			int nolen = dis.readShort();
			printLog("    分组编号长度：" + nolen);
			printLog("    -----------   ");
			if (nolen > 0) {
				mHashGroupNo = new Hashtable<String, Integer>();
				mHashGroupSize = new Hashtable<String, Integer>();
				mHashCurDress = new Hashtable<String, Integer>();
				mGroupdIds = new short[nolen][];
			}
			// Each entry is group id, row into mGroupdIds and variant count; ids become decimal
			// string keys.
			for (int i = 0; i < nolen; i++) {
				// Key
				String key = "" + dis.readShort();
				// Value
				short index = dis.readShort();
				// Size
				short size = dis.readShort();
				printLog("      Key: " + key + ",Value: " + index + ",Size:" + size);
				mHashGroupNo.put(key, new Integer(index));
				mHashGroupSize.put(key, new Integer(size));
			}
			printLog("    -----------   ");
			printLog("    写入索引数组");
			printLog("    -----------   ");
			// Rows are read in order 0 to nolen-1; the row values stored in mHashGroupNo must
			// address these rows.
			for (int i = 0; i < nolen; i++) {
				short len = dis.readShort();
				mGroupdIds[i] = new short[len];
				printLog("   {"); String ss = "     ";
				for (int j = 0; j < mGroupdIds[i].length; j++) {
					mGroupdIds[i][j] = dis.readShort();
					ss += mGroupdIds[i][j]+",";
				}
				printLog(ss);
				printLog("   }");
			}

			// Dress choices rewrite names before loadBmps runs, so the chosen variants are the
			// images first loaded.
			if (group != null) {
				for (int k = 0; k < group.length; k++)
					changeGroupFileNames(group[k][0], group[k][1]);
			}
			actionCount = dis.readInt();
			actions = new FlashAction[actionCount];
			mHashAction = new HashMap<String, Integer>();
			String key;
			int no,i;
			// Action names map to action indices here, and setActionID looks them up; i is reused
			// by the frame loops below.
			for(i=0;i<actionCount;i++){
				key = dis.readUTF();
				no = dis.readInt();
				mHashAction.put(key, new Integer(no));
			}
			for (int act = 0; act < actionCount; act++){
				int count = dis.readInt();
				int fmcount, elmcount, bkcount;
				// A negative count is only logged; the array allocations below then throw
				// NegativeArraySizeException, which the catch turns into a failed load.
				if (count < 0) {
					System.out.println("Flash bin文件无法解释：filePath");
				}
				actions[act] = new FlashAction();
				actions[act].init(count);
				double[][][] mElms = new double[count][][];
				float[][][] mBks = new float[count][][];
				float[][] mRects = new float[count][4];
				int[] mBkCounts = new int[count];
				printLog("----开始解释Flash bin文件----");
				printLog("filePath:" + filePath);

				printLog("----桢锚点数(x,y)----");

				double anchorX, anchorY;

				// The anchor is subtracted from frame rects, element translations and collision
				// boxes, so all become relative to it. Example: anchor (50,80) and rect corner
				// (10,20) give (-40,-60).
				anchorX = dis.readFloat();
				anchorY = dis.readFloat();
				printLog(anchorX);
				printLog(anchorY);

				/**
				 * 变换矩阵的数值
				 */
				float[] mData = new float[9];
				mData[6] = 0;
				mData[7] = 0;
				mData[8] = 1;

				for (i = 0; i < count; i++) {
					fmcount = dis.readInt();
					elmcount = dis.readInt();

					// Each frame has fmcount components with elmcount floats each; at least eight
					// are read per component below.
					mElms[i] = new double[fmcount][elmcount];

					printLog("----每桢的区域值(x,y,width,height)----");

					mRects[i][0] = (float) (dis.readFloat() - anchorX);
					mRects[i][1] = (float) (dis.readFloat() - anchorY);
					mRects[i][2] = (float) (dis.readFloat());
					mRects[i][3] = (float) (dis.readFloat());

					printLog("----每桢的所有元素数据----");

					for (int j = 0; j < fmcount; j++) {
						for (int k = 0; k < elmcount; k++) {
							mElms[i][j][k] = dis.readFloat();
							printLog(mElms[i][j][k]);
						}
						printLog("");
					}

					Matrix[] matrix = new Matrix[fmcount];

					int[] cmpIDs = new int[fmcount];
					float[] cmpAlpha = new float[fmcount];

					double[] tmp;

					for (int j = 0; j < fmcount; j++) {
						tmp = mElms[i][j];

						// Element layout: [0] image index, [1] scale x, [2] skew y, [3] skew x,
						// [4] scale y, [5] and [6] translation, [7] alpha. Only translation is
						// zoomed after removing the anchor: tx 120, anchor 50 and zoom 1.5 give
						// 105.
						cmpIDs[j] = (int) tmp[0];

						mData[0] = (float) tmp[1];

						mData[3] = (float) tmp[2];

						mData[1] = (float) tmp[3];

						mData[4] = (float) tmp[4];

						mData[2] = (float) (tmp[5] - anchorX)*mZoomX;
						mData[5] = (float) (tmp[6] - anchorY)*mZoomY;
						cmpAlpha[j] = (float) tmp[7];

						matrix[j] = new Matrix();
						matrix[j].setValues(mData);

					}
					actions[act].setData(i, cmpIDs, matrix, cmpAlpha);
					actions[act].setFrameBox(i, mRects[i]);
				}

				// Collision data follows all frames of the same action. A bkcount of 0 leaves that
				// frame's entry null, so getCollisonCount reports 0 for it.
				for (i = 0; i < count; i++) {
					bkcount = dis.readInt();
					elmcount = dis.readInt();
					mBkCounts[i] = bkcount;

					printLog("----每桢的所有碰撞数据----");

					if (bkcount > 0)
						mBks[i] = new float[bkcount][elmcount];

					for (int j = 0; j < bkcount; j++) {
						mBks[i][j][0] = (float) (dis.readFloat() - anchorX);
						mBks[i][j][1] = (float) (dis.readFloat() - anchorY);
						mBks[i][j][2] = (float) (dis.readFloat());
						mBks[i][j][3] = (float)(dis.readFloat());

						printLog("");
					}
					actions[act].setCollisonBoxes(i, mBks[i]);
				}
				mElms = null;
				mBks = null;
				mRects = null;
				
			}
			dis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			isReady = false;
			isBinLoadFailed =true;
		}catch (IOException e) {
			e.printStackTrace();
			isReady = false;
			isBinLoadFailed =true;
		} catch(Exception e){
			e.printStackTrace();
			isReady = false;
			isBinLoadFailed =true;
		}
	}

	private void loadSpBinD(String filePath){
	}

	private void printLog(String txt) {
	}

	private void printLog(double txt) {
	}

	/**
	 * Clears isReady first so update, onDraw and action switching stop, then destroys actions and
	 * releases images before dropping references.
	 */
	public void onDestroy() {
		try {
			isReady = false;
			for (int i = actionCount - 1; i >= 0; i--) {
				if(actions[i]!=null){
				actions[i].onDestroy();
				actions[i] = null;
				}
			}
			actions = null;
			curFrameBox = null;
			curCollisonBoxes = null;
			recycleBmps();
			bmps = null;

			matrix = null;
			paint = null;
			mHashAction = null;
			mHashCurDress = null;
			mHashGroupSize = null;
			mHashGroupNo = null;

			mFileNames = null;
			mGroupdIds = null;

			mContext = null;
			mfileRoot = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops this sprite's reference to each image once; the pool decides when a bitmap actually
	 * goes away.
	 */
	private void recycleBmps() {
		if (bmps != null) {
			for (int i = 0; i < bmps.length; i++) {
				if (bmps[i] != null) {
					bmps[i].release();
				}
			}
			bmps = null;
		}
	}

	/**
	 * 拷贝另一个精灵的数据，图片共享引用，动作和换装等数据另行复制
	 * 
	 * @param fs
	 */
	public synchronized void copyFromSprite(FlashSprite fs) {
		copyFromSprite(fs, null);
	}

	/**
	 * 拷贝另一个精灵的数据，图片共享引用，动作和换装等数据另行复制
	 * @param fs
	 * @param group 拷贝换装，null为默认
	 */
	public synchronized void copyFromSprite(FlashSprite fs, int[][] group) {
		// Images are shared through setBmps, which retains each one. File names, group tables and
		// the action key map are shared by reference; dress state and actions are copied per
		// sprite. Dress is then applied: the given {id, variant} pairs, or else every group reset
		// to variant 0.
		setBmps(fs.getBmps());
		mContext = fs.mContext;
		mfileRoot = fs.mfileRoot;
		mFileNames = fs.mFileNames;
		mGroupdIds = fs.mGroupdIds;

		mHashGroupNo = fs.mHashGroupNo;
		mHashGroupSize = fs.mHashGroupSize;
		mHashCurDress = new Hashtable<String, Integer>();
		mHashAction = fs.mHashAction;

		if (fs.mHashCurDress != null) {
			Enumeration<String> en = fs.mHashCurDress.keys();
			String key;
			int no = 0;
			while (en.hasMoreElements()) {
				key = en.nextElement();
				no = fs.mHashCurDress.get(key);
				mHashCurDress.put(key, new Integer(no));
			}

		}
		isDecodePhoto = fs.isDecodePhoto;
		figureID = fs.figureID;
		spType = fs.getSpType();
		// setGroupNo changes images only while this object's isReady is already true and bmps is
		// set, so a destroyed sprite keeps the shared images here.
		try {
			if (group != null) {
				for (int i = 0; i < group.length; i++) {
					setGroupNo(group[i][0], group[i][1]);
				}
			} else {

				int c = getGroupCount();
				for (int i = 0; i < c; i++) {
					int id = getGroupIdAtIndex(i);
					setGroupNo(id, 0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		actionCount = fs.actionCount;
		actions = new FlashAction[actionCount];
		for (int i = actionCount - 1; i >= 0; i--) {
			actions[i] = new FlashAction();
			actions[i].copyFromAction(fs.actions[i]);
		}
		curActIdx = fs.curActIdx;
		curFrameBox = new float[4];
		// The frame box is copied by value; each collision entry is copied as exactly 8 floats,
		// the four transformed corners.
		System.arraycopy(fs.curFrameBox, 0, curFrameBox, 0, 4);
		float[][] fsCurCollisons = fs.curCollisonBoxes;
		if (fsCurCollisons != null) {
			int len = fsCurCollisons.length;
			curCollisonBoxes = new float[len][];
			for (int i = len - 1; i >= 0; i--) {
				if (fsCurCollisons[i] != null) {
					curCollisonBoxes[i] = new float[8];
					System.arraycopy(fsCurCollisons[i], 0,
							curCollisonBoxes[i], 0, 8);
				}
			}
		}

		updateAsTime = fs.updateAsTime;
		delayTime = fs.delayTime;
		curDelayTime = fs.curDelayTime;
		delayFp = fs.delayFp;
		curDelayFp = fs.curDelayFp;
		matrix = new Matrix(fs.matrix);
		// Caches are recomputed on next use, because those copied from fs may be stale.
		requestUpdateMatrix = true;
		requestUpdateCollisonBoxes = true;
		requestUpdateFrameBox = true;

		mirrorX = fs.mirrorX;
		mirrorY = fs.mirrorY;

		degree = fs.degree;
		scaleX = fs.scaleX;
		scaleY = fs.scaleY;

		alpha = fs.alpha;

		x = fs.x;
		y = fs.y;

		// Always shown and ready after copying, whatever the source's state.
		visible = true;
		isReady = true;
	}

	/**
	 * Time mode advances one frame once at least delayTime ms have passed: with delayTime 50 and
	 * last step at 1000, a call at 1049 waits and one at 1050 advances. Frame mode counts
	 * curDelayFp down and advances when it reaches 0 or less, so delayFp 3 advances every third
	 * call and 0 every call. At most one frame per call; boxes are marked stale every call.
	 */
	public void update() {
		try {
			if (isReady) {
				if (updateAsTime) {
					long now = System.currentTimeMillis();
					if (now - curDelayTime >= delayTime) {
						actions[curActIdx].nextFrame();
						curDelayTime = now;
					}
				} else {
					if (--curDelayFp <= 0) {
						actions[curActIdx].nextFrame();
						curDelayFp = delayFp;
					}
				}
				requestUpdateFrameBox = true;
				requestUpdateCollisonBoxes = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDraw(Canvas c) {
		onDraw(c, x, y);
	}

	/**
	 * The canvas is moved to the screen point, the action is drawn through the sprite matrix
	 * around the anchor, then the canvas is moved back, so the anchor lands on (scr_x, scr_y). The
	 * draw filter stays set on the canvas.
	 */
	public void onDraw(Canvas c, float scr_x, float scr_y) {
		if (isReady && visible) {
			float sx = scr_x;
			float sy = scr_y;

			c.setDrawFilter(drfilter);
			postMatrix();
			c.translate(sx, sy);
			actions[curActIdx].onDraw(c, bmps, matrix, paint, alpha);
			c.translate(-sx, -sy);
		}
	}

	/**
	 * 共享图片内容，释放本对象原有的图片引用
	 * 
	 * @param abmps
	 */
	public void setBmps(SingleImage[] abmps) {
		// Releases the old references unless the same array is passed, then copies the references
		// into a new array and retains each, so this sprite's slots can later be replaced without
		// touching abmps.
		if (bmps != null && bmps != abmps) {
			for (int i = 0; i < bmps.length; i++) {
				if (bmps[i] != null)
					bmps[i].release();
			}

		}
		if(abmps != null){
			bmps = new SingleImage[abmps.length];
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = abmps[i];
				if (bmps[i] != null)
					bmps[i].retain();
			}
		}else{
			bmps = abmps;
		}
	}

	public SingleImage[] getBmps() {
		return bmps;
	}

	public void setReady(boolean value) {
		isReady = value;
	}

	/**
	 * true:按时间更新, false:逐帧更新
	 * 
	 * @param b
	 */
	public void setUpdateAsTime(boolean b) {
		updateAsTime = b;
	}

	/**
	 * 按时间更新时，设置间隔时间（毫秒）
	 * 
	 * @param time
	 */
	public void setDelayTime(long time) {
		// Negative values are ignored; 0 advances on every update.
		if (time >= 0) {
			delayTime = time;
		}
	}

	/**
	 * 此方法在setUpdateAsTime=false(逐帧逐侦）执行起效
	 * 
	 * @param fp
	 */
	public void setDelayFp(int fp) {
		// Negative values are ignored; 0 or 1 advances on every update.
		if (fp >= 0) {
			delayFp = fp;
		}
	}

	public int getActionCount() {
		return actionCount;
	}

	/**
	 * 
	 * @param actionIdx
	 * @return 设置的动作索引是否有效
	 */
	private boolean setActionIndex(int actionIdx) {
		// Restarts at frame 0 and resets the delay so the new action's first frame shows for a
		// full interval; all caches are marked stale.
		boolean ok = false;
		if (isReady && actionIdx >= 0 && actionIdx < actionCount
				&& actions != null) {
			curActIdx = actionIdx;
			actions[actionIdx].setCurFrame(0);
			if (updateAsTime) {
				curDelayTime = System.currentTimeMillis();
			} else {
				curDelayFp = delayFp;
			}
			requestUpdateMatrix = true;
			requestUpdateFrameBox = true;
			requestUpdateCollisonBoxes = true;
			ok = true;
		}
		return ok;
	}

	/**
	 * 
	 * @param id 动作序号
	 * @return 设置的动作名称是否有效
	 */
	public boolean setActionID(int id) {
		return setActionID("" + id);
	}

	/**
	 * 
	 * @param id
	 * @return 设置的动作名称是否有效
	 */
	public boolean setActionID(String id) {
		boolean ok = false;
		// Names are strings read from the bin file; the int overload converts its argument to its
		// decimal string.
		if (isReady && mHashAction != null && mHashAction.containsKey(id)) {
			ok = setActionIndex(mHashAction.get(id));
		}
		return ok;
	}

	public int getCurActionIdx() {
		try {
			if (mHashAction == null) {
				return -1;
			}

			// Reverse lookup: the first key mapped to curActIdx in HashMap iteration order is
			// parsed as an int; a non-numeric key gives -1.
			for (Map.Entry<String, Integer> en : mHashAction.entrySet()) {

				if (en.getValue() == curActIdx) {
					String id = en.getKey();
					return Integer.parseInt(id);
				}

			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 当前精灵的动作索引
	 * 
	 * @return 动作索引
	 */
	public int getCurActionIndex() {
		return curActIdx;
	}

	/**
	 * 
	 * @param actIdx
	 * @return -1表示此精灵的动作索引不存在
	 */
	public int getFrameLength(int actIdx) {
		// Checks only the index range, not isReady.
		if (actIdx >= 0 && actIdx < actionCount) {
			return actions[actIdx].getFrameLength();
		}
		return -1;
	}

	/**
	 * 
	 * @return 当前动作的帧数
	 */
	public int getFrameLength() {
		return actions[curActIdx].getFrameLength();
	}

	/**
	 * 
	 * @param frameIdx
	 */
	public void setFrameIndex(int frameIdx) {
		if (isReady) {
			actions[curActIdx].setCurFrame(frameIdx);
			if (updateAsTime) {
				curDelayTime = System.currentTimeMillis();
			} else {
				curDelayFp = delayFp;
			}
			requestUpdateMatrix = true;
			requestUpdateFrameBox = true;
			requestUpdateCollisonBoxes = true;
		}
	}

	/**
	 * 
	 * @return 当前精灵的桢索引
	 */
	public int getCurFrameIdx() {
		// Returns 0 when not ready instead of reading actions.
		return isReady ? actions[curActIdx].getCurFrameIdx() : 0;
	}

	/**
	 * 
	 * @return 当前动作是否结束
	 */
	public boolean isActionEnd() {
		// True while the current action shows its last frame.
		return isReady ? getCurFrameIdx() == getFrameLength() - 1 : false;
	}

	/**
	 * These edges come from the transformed bounding box plus the sprite position; note that index
	 * 2 and 3 hold right and bottom, not width and height.
	 */
	public float getFrameLeftPos() {
		return getFrameBoxAsOrigin()[0] + x;
	}

	public float getFrameRightPos() {
		return getFrameBoxAsOrigin()[2] + x;
	}

	public float getFrameTopPos() {
		return getFrameBoxAsOrigin()[1] + y;
	}

	public float getFrameBottomPos() {
		return getFrameBoxAsOrigin()[3] + y;
	}

	public float getCurrentFrameWidth() {
		float[] mBox = getFrameBoxAsOrigin();
		return mBox[2] - mBox[0];
	}

	public float getCurrentFrameHeight() {
		float[] mBox = getFrameBoxAsOrigin();
		return mBox[3] - mBox[1];
	}

	/**
	 * 
	 * @return 当前帧的为以自身相对坐标的区域
	 */
	public float[] getFrameBoxAsOrigin() {
		// Takes the frame rect (left, top, width, height relative to the anchor), applies mirror
		// sign, scale and rotation about the anchor to its four corners, and keeps their
		// axis-aligned bounds as [left, top, right, bottom]. Example at 90 degrees and scale 1:
		// rect (-10,-20,20,40) becomes (-20,-10,20,10). The cached array is returned directly, so
		// callers must not keep or change it.
		if (requestUpdateFrameBox) {
			int frmIdx = actions[curActIdx].curFrameIdx;
			float[] mFrameBoxData = actions[curActIdx].frameBoxDatas[frmIdx];
			float left = mFrameBoxData[0];
			float top = mFrameBoxData[1];
			float right = left + mFrameBoxData[2];
			float bottom = top + mFrameBoxData[3];

			double sinD;
			double cosD;

			// Exact sine and cosine for right angles keep rotated boxes free of rounding residue.
			if (degree == 0) {
				sinD = 0.0;
				cosD = 1.0;
			} else if (degree == 90) {
				sinD = 1.0;
				cosD = 0.0;
			} else if (degree == 180) {
				sinD = 0.0;
				cosD = -1.0;
			} else if (degree == 270) {
				sinD = -1.0;
				cosD = 0.0;
			} else {
				sinD = Math.sin(degree * Math.PI / 180);
				cosD = Math.cos(degree * Math.PI / 180);
			}

			float sx, sy;
			// Mirroring is a negative scale applied before rotation, the same order postMatrix
			// uses, so hit boxes match what is drawn.
			if (mirrorX) {
				sx = -scaleX;
			} else {
				sx = scaleX;
			}
			if (mirrorY) {
				sy = -scaleY;
			} else {
				sy = scaleY;
			}

			float x0 = (float) (sx * left * cosD - sy * top * sinD); // 左上
			float y0 = (float) (sx * left * sinD + sy * top * cosD);
			float x1 = (float) (sx * left * cosD - sy * bottom * sinD);// 左下
			float y1 = (float) (sx * left * sinD + sy * bottom * cosD);
			float x2 = (float) (sx * right * cosD - sy * bottom * sinD);// 右下
			float y2 = (float) (sx * right * sinD + sy * bottom * cosD);
			float x3 = (float) (sx * right * cosD - sy * top * sinD);// 右上
			float y3 = (float) (sx * right * sinD + sy * top * cosD);

			// 获取最接近屏幕边点的坐标，即左上，右下的点的坐标
			left = right = x0;
			top = bottom = y0;
			if (left > x1)
				left = x1;
			else if (right < x1)
				right = x1;

			if (top > y1)
				top = y1;
			else if (bottom < y1)
				bottom = y1;

			if (left > x2)
				left = x2;
			else if (right < x2)
				right = x2;
			if (top > y2)
				top = y2;
			else if (bottom < y2)
				bottom = y2;

			if (left > x3)
				left = x3;
			else if (right < x3)
				right = x3;
			if (top > y3)
				top = y3;
			else if (bottom < y3)
				bottom = y3;

			curFrameBox[0] = left;
			curFrameBox[1] = top;
			curFrameBox[2] = right;
			curFrameBox[3] = bottom;
			requestUpdateFrameBox = false;
		}
		return curFrameBox;
	}

	/**
	 * 
	 * @return 当前桢碰撞区域的个数
	 */
	public int getCollisonCount() {
		float[][] mCollisonsData = getCollisonBoxesAsOrigion();
		return mCollisonsData == null ? 0 : mCollisonsData.length;
	}

	/**
	 * Applies the same transform as getFrameBoxAsOrigin to each collision box but keeps all four
	 * corners as 8 floats, ordered top-left, bottom-left, bottom-right, top-right before
	 * transforming, because rotated boxes are not axis-aligned. The result is cached in
	 * curCollisonBoxes, null when the frame has no boxes.
	 */
	private float[][] getCollisonBoxesAsOrigion() {

		if (requestUpdateCollisonBoxes) {
			int frmIdx = actions[curActIdx].curFrameIdx;
			float[][] mBoxDatas = actions[curActIdx].collisonBoxDatas[frmIdx];
			if (mBoxDatas == null) {
				curCollisonBoxes = null;
			} else {
				float[][] mBox = new float[mBoxDatas.length][8];

				double sinD;
				double cosD;

				if (degree == 0) {
					sinD = 0.0;
					cosD = 1.0;
				} else if (degree == 90) {
					sinD = 1.0;
					cosD = 0.0;
				} else if (degree == 180) {
					sinD = 0.0;
					cosD = -1.0;
				} else if (degree == 270) {
					sinD = -1.0;
					cosD = 0.0;
				} else {
					sinD = Math.sin(degree * Math.PI / 180);
					cosD = Math.cos(degree * Math.PI / 180);
				}

				float sx, sy;
				if (mirrorX) {
					sx = -scaleX;
				} else {
					sx = scaleX;
				}
				if (mirrorY) {
					sy = -scaleY;
				} else {
					sy = scaleY;
				}
				float left, top, right, bottom;
				for (int i = mBoxDatas.length - 1; i >= 0; i--) {
					left = mBoxDatas[i][0];//左上方
					top = mBoxDatas[i][1];
					right = left + mBoxDatas[i][2];//右下方
					bottom = top + mBoxDatas[i][3];

					mBox[i][0] = (float) (sx * left * cosD - sy * top * sinD); //左上方
					mBox[i][1] = (float) (sx * left * sinD + sy * top * cosD);

					mBox[i][2] = (float) (sx * left * cosD - sy * bottom * sinD);//左下方
					mBox[i][3] = (float) (sx * left * sinD + sy * bottom * cosD);

					mBox[i][4] = (float) (sx * right * cosD - sy * bottom * sinD);//右下方
					mBox[i][5] = (float) (sx * right * sinD + sy * bottom * cosD);

					mBox[i][6] = (float) (sx * right * cosD - sy * top * sinD);//右上方
					mBox[i][7] = (float) (sx * right * sinD + sy * top * cosD);
				}
				mBoxDatas = null;
				curCollisonBoxes = null;
				curCollisonBoxes = mBox;
			}
			requestUpdateCollisonBoxes = false;
		}
		return curCollisonBoxes;
	}

	/**
	 * 
	 * @param p1x
	 *            线段P点的x坐标
	 * @param p1y
	 *            线段P点的y坐标
	 * @param p2x
	 *            线段P点过点的x坐标
	 * @param p2y
	 *            线段P点过点的y坐标
	 * @param q1x
	 *            线段Q点的x坐标
	 * @param q1y
	 *            线段Q点的y坐标
	 * @param q2x
	 *            线段Q点过点的x坐标
	 * @param q2y
	 *            线段Q点过点的y坐标
	 * @return 两线段是否交叉
	 */
	private static boolean isSegmentsCross(float p1x, float p1y, float p2x,
			float p2y, float q1x, float q1y, float q2x, float q2y) {
		// Cross-product sign tests: the first product is positive when P1 and P2 lie on opposite
		// sides of line Q, the second when Q1 and Q2 lie on opposite sides of line P. Strict
		// comparisons mean touching or collinear segments do not count.
		return ((p1x - q1x) * (q2y - q1y) - (q2x - q1x) * (p1y - q1y))
		* ((q2x - q1x) * (p2y - q1y) - (p2x - q1x) * (q2y - q1y)) > 0
		&& ((q1x - p1x) * (p2y - p1y) - (p2x - p1x) * (q1y - p1y))
		* ((p2x - p1x) * (q2y - p1y) - (q2x - p1x) * (p2y - p1y)) > 0;
	}

	/**
	 * @param boxPoints
	 *            4个点，顺序：左上，左下，右下，右上
	 * @param px
	 * @param py
	 * @return
	 */
	private boolean isPointInBox(float[] boxPoints, float px, float py) {
		// Rejects against the axis-aligned bounds of the four corners first; coordinates are
		// relative to the box's sprite position.
		if (boxPoints == null) {
			return false;
		}
		float left, right, top, bottom;
		left = right = boxPoints[0];
		top = bottom = boxPoints[1];
		for (int i = 3; i >= 1; i--) {
			if (left > boxPoints[i * 2])
				left = boxPoints[i * 2];
			else if (right < boxPoints[i * 2])
				right = boxPoints[i * 2];

			if (top > boxPoints[i * 2 + 1])
				top = boxPoints[i * 2 + 1];
			else if (bottom < boxPoints[i * 2 + 1])
				bottom = boxPoints[i * 2 + 1];
		}
		if (px < left || px > right || py < top || py > bottom) {
			return false;
		}

		// At multiples of 90 degrees the box is itself axis-aligned, so the bounds test is exact.
		if (degree % 90 == 0) {
			//角度为90度的倍数，且点在矩形内，则一定触碰
			return true;
		} else {
			// For each edge whose y span contains py, the sign of k tells which side of the edge
			// the point lies on and moves the count up or down; a nonzero total means inside. A
			// point exactly on an edge line gives k 0 and changes nothing.
			int wn = 0; // winding number counter

			// loop through all edges of the polygon
			int i = 3; // start with the last vertex
			for (int j = 0; j < 4; j++) { // loop on the edges
				// which side of the edge the point lies on
				float k = (px - boxPoints[i * 2])
				* (boxPoints[j * 2 + 1] - boxPoints[i * 2 + 1])
				- (boxPoints[j * 2] - boxPoints[i * 2])
				* (py - boxPoints[i * 2 + 1]);
				if (py >= boxPoints[i * 2 + 1] && py <= boxPoints[j * 2 + 1]
				                                                  || py <= boxPoints[i * 2 + 1]
				                                                                     && py >= boxPoints[j * 2 + 1]) { // within py
					// endpoints
					if (k < 0) { // P left of edge
						wn++; // have a valid up intersect
					} else if (k > 0) { // P right of edge
						wn--; // have a valid down intersect
					}
				}
				i = j; // next vertex
			}
			return wn != 0;
		}
	}

	/**
	 * @param boxPoints
	 *            4个点，顺序：左上，左下，右下，右上
	 * @param boxOffsetX
	 * @param boxOffsetY
	 * @param px
	 * @param py
	 * @return
	 */
	private boolean isPointInBox(float[] boxPoints, float boxOffsetX,
			float boxOffsetY, float px, float py) {
		// Moves the point into the box's frame by subtracting the box owner's position.
		return isPointInBox(boxPoints, px - boxOffsetX, py - boxOffsetY);
	}

	/**
	 * 
	 * @param box1
	 * @param offsetX1
	 * @param offsetY1
	 * @param box2
	 * @param offsetX2
	 * @param offsetY2
	 * @return 两个矩形是否相交
	 */
	private boolean isBoxCollidesBox(float[] box1, float offsetX1,
			float offsetY1, float[] box2, float offsetX2, float offsetY2) {
		// Corners are relative to each sprite and the offsets are the sprite positions. A corner
		// of either box inside the other is a hit; otherwise each diagonal of box1 is tested
		// against each diagonal of box2, which catches crossed overlaps where no corner lies
		// inside.
		if (box1 == null || box2 == null) {
			return false;
		}
		float px, py;

		for (int i = 3; i >= 0; i--) {
			px = box2[i * 2] + offsetX2 - offsetX1;
			py = box2[i * 2 + 1] + offsetY2 - offsetY1;
			if (isPointInBox(box1, px, py)) {
				return true;
			}
		}

		for (int i = 3; i >= 0; i--) {
			px = box1[i * 2] + offsetX1 - offsetX2;
			py = box1[i * 2 + 1] + offsetY1 - offsetY2;
			if (isPointInBox(box2, px, py)) {
				return true;
			}
		}

		return isSegmentsCross(box1[0] + offsetX1, box1[1] + offsetY1, box1[4]
		                                                                    + offsetX1, box1[5] + offsetY1, box2[0] + offsetX2, box2[1]
		                                                                                                                             + offsetY2, box2[4] + offsetX2, box2[5] + offsetY2)
		                                                                                                                             || isSegmentsCross(box1[0] + offsetX1, box1[1] + offsetY1,
		                                                                                                                            		 box1[4] + offsetX1, box1[5] + offsetY1, box2[2] + offsetX2,
		                                                                                                                            		 box2[3] + offsetY2, box2[6] + offsetX2, box2[7] + offsetY2)
		                                                                                                                             || isSegmentsCross(box1[2] + offsetX1, box1[3] + offsetY1,
		                                                                                                                            		 box1[6] + offsetX1, box1[7] + offsetY1, box2[2] + offsetX2,
		                                                                                                                            		 box2[3] + offsetY2, box2[6] + offsetX2, box2[7] + offsetY2)
		                                                                                                                             || isSegmentsCross(box1[2] + offsetX1, box1[3] + offsetY1,
		                                                                                                                            		 box1[6] + offsetX1, box1[7] + offsetY1, box2[0] + offsetX2,
		                                                                                                                            		 box2[1] + offsetY2, box2[4] + offsetX2, box2[5] + offsetY2);
	}

	public boolean collideWith(float x, float y) {
		return collideWith(0, x, y);
	}

	/**
	 * getCollisonCount refreshes curCollisonBoxes for the current frame and transform, so the
	 * direct read below is current; the point is in the same coordinates as the sprite position.
	 */
	public boolean collideWith(int collideIdx, float x, float y) {
		int count = getCollisonCount();
		if (count == 0 || collideIdx >= count) {
			return false;
		}
		return isPointInBox(curCollisonBoxes[collideIdx], this.x, this.y, x, y);
	}

	public boolean collideWith(FlashSprite fs) {
		return collideWith(fs, 0);
	}

	/**
	 * Uses fs's first box against this sprite's box myCollideIdx.
	 */
	public boolean collideWith(FlashSprite fs, int myCollideIdx) {
		return collideWith(fs, 0, myCollideIdx);
	}

	/**
	 * Both counts are taken first because getCollisonCount refreshes each sprite's
	 * curCollisonBoxes before they are read directly.
	 */
	public boolean collideWith(FlashSprite fs, int fsCollideIdx, int myCollideIdx) {

		int myCount = getCollisonCount();

		if (myCount == 0 || myCollideIdx >= myCount) {
			return false;
		}
		int fsCount = fs.getCollisonCount();
		if (fsCount == 0 || fsCollideIdx >= fsCount) {
			return false;
		}
		return isBoxCollidesBox(curCollisonBoxes[myCollideIdx], x, y,
				fs.curCollisonBoxes[fsCollideIdx], fs.x, fs.y);

	}

	/**
	 * Negative factors are made positive, since flipping belongs to setMirror; caches are
	 * invalidated only when a value changes.
	 */
	public void setScale(float scX, float scY) {
		if (scX < 0) {
			scX = -scX;
		}
		if (scY < 0) {
			scY = -scY;
		}
		if (scX != this.scaleX || scY != this.scaleY) {
			scaleX = scX;
			scaleY = scY;
			requestUpdateMatrix = true;
			requestUpdateFrameBox = true;
			requestUpdateCollisonBoxes = true;
		}
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}


	public void setMirror(boolean mirX, boolean mirY) {
		if (mirX != this.mirrorX || mirY != this.mirrorY) {
			mirrorX = mirX;
			mirrorY = mirY;
			requestUpdateMatrix = true;
			requestUpdateFrameBox = true;
			requestUpdateCollisonBoxes = true;
		}
	}

	public boolean isMirroredX() {
		return mirrorX;
	}

	public boolean isMirroredY() {
		return mirrorY;
	}

	/**
	 * 
	 * @param degrees
	 *            相对当前的角度, 自动取模为2*PI（360度）
	 * 
	 */
	public void setDegree(float degrees) {
		// Stores the result as the absolute angle. Values of 360 or more wrap, so 725 becomes 5,
		// and a negative value gets 360 added once, so -30 becomes 330.
		if (degrees >= 360) {
			degrees %= 360;
		}
		if (degrees < 0) {
			degrees += 360;
		}
		if (degrees != this.degree) {
			degree = degrees;
			requestUpdateMatrix = true;
			requestUpdateFrameBox = true;
			requestUpdateCollisonBoxes = true;
		}
	}

	public float getDegree() {
		return degree;
	}

	/**
	 * Position is not part of the matrix or cached boxes, which are anchor-relative and get the
	 * position added at query and draw time, so no cache needs invalidating.
	 */
	public void setPostion(float x, float y) {
		if (x != this.x || y != this.y) {
			this.x = x;
			this.y = y;
		}
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * 
	 * @param a
	 *            0-1
	 */
	public void setAlpha(float a) {
		// Clamps to [0, 1]: 1.3 becomes 1 and -0.2 becomes 0.
		if (a >= 1) {
			alpha = 1;
		} else if (a <= 0) {
			alpha = 0;
		} else {
			alpha = a;
		}
	}

	public float getAlpha() {
		return alpha;
	}

	public void move(float dx, float dy) {
		x += dx;
		y += dy;
	}

	/**
	 * Scale (negative when mirrored) then rotation about the anchor, the same order the box math
	 * uses; position is applied by onDraw translating the canvas.
	 */
	private void postMatrix() {
		if (requestUpdateMatrix) {
			matrix.reset();
			matrix.setScale(mirrorX ? -scaleX : scaleX, mirrorY ? -scaleY
					: scaleY);
			matrix.postRotate(degree);
			requestUpdateMatrix = false;
		}
	}

	/**
	 * Goes through the setters so caches are invalidated only if something actually changes.
	 */
	public void resetMatrix() {
		setDegree(0);
		setScale(1, 1);
		setMirror(false, false);
	}

	/**
	 * 当前图像在序列中的图像图库编号
	 * 
	 * @return
	 */
	public int getFigureID() {
		return figureID;
	}

	/**
	 * 
	 * @return 此精灵的模板ID
	 */
	public int getSpType() {
		return spType;
	}

	/**
	 * Affects only images decoded afterwards; already loaded bitmaps keep their size.
	 */
	public static void setZoomable(boolean value){
		isZoom =value;
	}
	/**
	 * Zero or negative factors are ignored. Sprites loaded earlier keep the translations and
	 * bitmaps scaled by the old values.
	 */
	public static void setZoom(float zoomX, float zoomY){
		
		if(zoomX>0 && zoomY>0)
		{
			mZoomX = zoomX;
			mZoomY = zoomY;
		}
		
	}
	public boolean isReady() {
		return isReady;
	}
	
	/**
	 * Delegates to the current action and its current frame data.
	 */
	public RectF getCurCollisonRect(int count){
		return actions[curActIdx].getFrameCollison(count);
	}
}
