/*
 * Static helpers for an Android app. They cover random integers, package and device identifiers,
 * text files and images on external storage or in assets, word wrapping of text to a pixel width,
 * file and folder deletion and copying, zip extraction, and a background sweep of old cached
 * files. Most storage helpers build their paths from external storage plus a relative path from
 * Config, and create missing folders as they go. Failures are mostly caught and printed, so
 * callers learn of them only through null, false or empty results. The one shared state is the
 * lazily created random generator.
 */
package com.garnetia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class MyUtil {

    /**
     * Density returned by getDensity when no Context is given, so pixel math still has a scale to
     * work with.
     */
    private static final float HDPI = 1.5f;

    /**
     * Created on the first getRandomInt call and seeded from the clock, then reused for every
     * later call.
     */
    private static Random rd = null;

    /**
     * The unsigned shift by one clears the sign bit, so the result is always between 0 and
     * Integer.MAX_VALUE inclusive.
     */
    public static int getRandomInt() {
        if (rd == null) {
            rd = new Random(System.currentTimeMillis());
        }
        return rd.nextInt() >>> 1;
    }

    /**
     * The result is in [0, max) because the base value is never negative. A max of zero throws
     * ArithmeticException from the modulo, and a negative max gives results in [0, -max).
     */
    public static int getRandomInt(int max) {
        return getRandomInt() % max;
    }

    /**
     * The result is in [min, max), with max itself excluded. For example, min 5 and max 8 gives
     * base values 0 to 2, which shifts them to 5, 6 or 7. When min equals max the range is zero,
     * which fails as in getRandomInt(int).
     */
    public static int getRandomInt(int min, int max) {
        return getRandomInt(max - min) + min;
    }

    public static float getDensity(Context context) {
        return (context != null) ? context.getResources().getDisplayMetrics().density : HDPI;
    }

    /**
     * Returns null when the package info can't be read.
     */
    public static String getVersionName(Context context) {
        String versionName = null;

        PackageInfo pi = getPackageInfo(context);
        if (pi != null) {
            versionName = pi.versionName;
        }

        return versionName;
    }

    /**
     * Returns 0 when the package info can't be read.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageInfo pi = getPackageInfo(context);
        if (pi != null) {
            versionCode = pi.versionCode;
        }

        return versionCode;
    }

    /**
     * Concatenating the label onto an empty string turns the CharSequence from getApplicationLabel
     * into a String. The result stays empty when the package info is missing.
     */
    public static String getApkName(Context context) {
        String appName = "";
        PackageInfo pi = getPackageInfo(context);
        if (pi != null) {
            PackageManager pm = context.getPackageManager();
            appName += pm.getApplicationLabel(pi.applicationInfo);
        }

        return appName;
    }

    /**
     * Any failure is swallowed and yields null, including a null context, which throws before the
     * lookup. Each caller checks for null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            String packName = context.getPackageName();
            pi = context.getPackageManager().getPackageInfo(packName, 0);
        } catch (Exception e1) {
        }
        return pi;
    }

    /**
     * Builds an identifier of the form androidId_imei_wifi. Every part defaults to an empty
     * string, so the two underscores are always present. The Wi-Fi MAC is fetched only when one of
     * the first two parts is empty. For example, android id "abc" with IMEI "123" gives
     * "abc_123_", while "abc" with no IMEI gives "abc__" followed by the MAC.
     */
    public static String getDeviceId(Context context) {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e1) {
        }
        if (android_id == null) {
            android_id = "";
        }

        String IMEI = getIMEI(context);
        if (IMEI == null) {
            IMEI = "";
        }
        // An IMEI equal to the Android id is dropped, so the same value is not counted twice.
        // Dropping it also leaves the IMEI empty, which makes the Wi-Fi MAC get used below.
        if (IMEI.equals(android_id)) {
            IMEI = "";
        }

        String WIFI = null;
        if (TextUtils.isEmpty(android_id) || TextUtils.isEmpty(IMEI)) {
            WIFI = getWIFI(context);
        }
        if (WIFI == null) {
            WIFI = "";
        }

        return android_id + "_" + IMEI + "_" + WIFI;
    }
    
    /**
     * Any exception from the telephony service, such as a SecurityException, gives an empty
     * string. A null returned by getDeviceId is passed on unchanged, and getDeviceId(Context)
     * handles that null.
     */
    public static String getIMEI(Context context) {

        String IMSI = "";

        try {
            TelephonyManager tm = (TelephonyManager) (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            IMSI = tm.getDeviceId(); // 实际获取的是设备ID
        } catch (Exception e1) {
        }
        return IMSI;
    }

    /**
     * Joins the SIM serial and subscriber id as serial_subscriber, each replaced by an empty
     * string when null. An error gives an empty string.
     */
    public static String getSimNumber(Context context) {
        String IMSI = "";

        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simNumber = tm.getSimSerialNumber();
            String subscriberId = tm.getSubscriberId();
            if (null == simNumber) {
                simNumber = "";
            }
            if (null == subscriberId) {
                subscriberId = "";
            }
            IMSI = simNumber + "_" + subscriberId;
            // Caps the joined value at its first 61 characters.
            if (IMSI.length() > 61) {
                IMSI = IMSI.substring(0, 61);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return IMSI;
    }

    /**
     * An exception gives an empty string. A null MAC from getMacAddress is returned as null, which
     * getDeviceId(Context) replaces with an empty string.
     */
    @SuppressWarnings("null")
    public static String getWIFI(Context context) {
        String WIFI = "";
        try {
            WifiManager wifiMng = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMng.getConnectionInfo();
            WIFI = wifiInfo.getMacAddress();
        } catch (Exception e1) {
        }
        return WIFI;
    }

    /**
     * Reads a UTF-8 file under the given absolute folder into one element per line, with line
     * terminators removed. It returns null when the file doesn't exist or reading fails. When
     * external storage is not mounted it returns an empty vector without touching the disk.
     */
    public static Vector<String> readTableLogFile(final String path, final String filename) {
        try {
            Vector<String> v = new Vector<String>();
            if (MyUtil.sdCardIsReady()) {// 判断Sd卡是否可用
                // getTableLogFolder creates the folder if it is missing, so a read can create an
                // empty directory.
                final File file = MyUtil.getTableLogFolder(path);
                File file1 = new File(file, filename);
                try{
                    if (!file1.exists()) {
                        return null;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // If the existence check above threw, execution still reaches here, and a missing
                // file then fails with FileNotFoundException, which yields null.
                InputStreamReader reader = new InputStreamReader(new FileInputStream(file1),  "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(reader);
                try {
                    String s;
                    while ((s = bufferedReader.readLine()) != null) {
                        v.add(s);
                    }
                } finally {
                    // The finally block closes the reader chain even when readLine throws. The
                    // later reader.close() just closes the same stream again.
                    bufferedReader.close();
                }
                reader.close();
            }
            return v;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the named file with the strings from v, written back to back in UTF-8 with no
     * separator added, so each element must carry its own line ending. It returns true even when
     * storage is not mounted and nothing was written. It returns false only when an exception
     * occurs.
     */
    public static boolean saveTableLogFile(final Vector<String> v, final String path, final String filename) {
        try {

            if (MyUtil.sdCardIsReady()) {// 判断Sd卡是否可用
                final File file = MyUtil.getTableLogFolder(path);
                File file1 = new File(file, filename);
                try{
                    // A missing file gets its parent folders created, and an existing one is
                    // deleted first, so the new content never mixes with the old.
                    if (!file1.exists()) {
                        file1.getParentFile().mkdirs();
                    } else {
                        file1.delete();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file1), "UTF-8");
                BufferedWriter bufferedWriter = new BufferedWriter(writer);

                for (String str : v) {
                    bufferedWriter.write(str);
                }
                bufferedWriter.close();
                writer.close();
            }

            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Works like saveTableLogFile but writes into the fixed log folder from getCacheLogFolder.
     * Opening a FileOutputStream truncates any existing file, so no delete step is needed here.
     */
    public static boolean saveLogFile(final Vector<String> v, final String filename) {
        try {

            if (MyUtil.sdCardIsReady()) {// 判断Sd卡是否可用
                final File file = MyUtil.getCacheLogFolder();
                File file1 = new File(file, filename);
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file1), "UTF-8");
                BufferedWriter bufferedWriter = new BufferedWriter(writer);

                for (String str : v) {
                    bufferedWriter.write(str);
                }
                bufferedWriter.close();
                writer.close();
            }

            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static File getCacheDownFolder() {
        return getCacheFolder(Config.SDDownPath);
    }
    /**
     * The path is appended to the external storage root as a string, so it must begin with a
     * separator. Unlike getCacheFolder, it creates nothing.
     */
    public static File getFileInSDcard(String path) {
        File file =  new File(Environment.getExternalStorageDirectory() + path);
        return file;
    }
    
    /**
     * Resolves a path relative to the external storage root, which must begin with a separator,
     * and creates the folder chain when it is missing. A mkdirs failure is not reported, so the
     * returned File may not exist.
     */
    public static File getCacheFolder(String path) {
        File file =  new File(Environment.getExternalStorageDirectory() + path);
        try{
            if (!file.exists()) {
                file.mkdirs();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Takes an absolute path instead of one under the storage root, and likewise creates the
     * folders if they are missing.
     */
    public static File getTableLogFolder(String path) {
        File file =  new File(path);
        try{
            if (!file.exists()) {
                file.mkdirs();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return file;
    }

    public static File getSDSendPicFolder(){
        return getCacheFolder(Config.SDSendPic);
    }
    public static File getCacheImgFolder() {
        return getCacheFolder(Config.SDImgPath);
    }

    public static File getCachePicFolder() {
        return getCacheFolder(Config.SDPic);
    }

    public static File getCacheLogFolder() {
        return getCacheFolder("/FlySprite/Log/");
    }
    public static File getCacheFolder() {
        return getCacheFolder("/FlySprite/");
    }

    /**
     * Only the fully mounted state counts as ready. Read-only or shared storage returns false.
     */
    public static boolean sdCardIsReady() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断Sd卡是否可用
    }

    public static String getAPKPath() {
        return Environment.getExternalStorageDirectory()
                + "/FlySprite//update.apk";
    }

    /**
     * Returns the update.apk location in the download folder, deleting any existing copy so a new
     * download starts fresh. If building or deleting throws, the path is rebuilt by hand from the
     * storage root and Config.SDDownPath.
     */
    public static File getAPKFile() {
        File apk_file;
        try {
            File folder = MyUtil.getCacheDownFolder();
            apk_file = new File(folder, "update.apk");
            if (apk_file.exists()) {
                apk_file.delete();
            }
        } catch (Exception e) {
            String spath = Environment.getExternalStorageDirectory()
                    + Config.SDDownPath + "update.apk";
            apk_file = new File(spath);
        }
        return apk_file;
    }

    /**
     * Only checks for the file's presence in the image cache folder and never opens it.
     */
    public static boolean getImgFile(String filename) {
        File folder = MyUtil.getCacheImgFolder();
        File apk_file = new File(folder, filename);
        return apk_file.exists();
    }

    public static DataInputStream getLibFileDis(Context mContext,String filePath) {
        return getAssetsFileDis(mContext, filePath);
    }
    /**
     * Loads a bitmap from the same sources as getAssetsFileDis. Paths ending in .png or .jpg go to
     * BitmapFactory. Any other path is read as a custom raw format. Any failure returns null after
     * the stream is closed.
     */
    public static Bitmap getLibBmp(Context mContext,String path){
        Bitmap bitmap = null;
        DataInputStream dis = null;
        try{
            dis = MyUtil.getLibFileDis(mContext, path);
            if(dis == null){
                return null;
            }
            if (path.endsWith(".png") || path.endsWith(".jpg")) {
                bitmap = BitmapFactory.decodeStream(dis);
                dis.close();
                return bitmap;
            }
            // 自定义格式：宽、高，然后逐个像素的ARGB值
            int width = dis.readInt();
            // Both header values are big-endian ints from DataInputStream, followed by
            // width*height ARGB ints. For example, a 2x3 image has 8 header bytes, then 6 pixels
            // of 4 bytes each, 32 bytes in total. A short file throws EOFException, which is
            // caught and gives null.
            int height = dis.readInt();
            int[] data = new int[width * height];
            for(int i=0;i<data.length;i++){
                data[i] = dis.readInt();
            }
            dis.close();
            bitmap = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
        }catch(Exception e){
            e.printStackTrace();
            bitmap = null;
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e1) {
                }
            }
        }
        return bitmap;
    }
    /**
     * Paths containing the app's cache folder name are read from external storage, and every other
     * path is opened from the APK assets. It returns null when an argument is null, when the
     * storage file is missing, or when opening fails. The caller owns the returned stream and must
     * close it.
     */
    public static DataInputStream getAssetsFileDis(Context mContext,String filePath) {
        InputStream is = null;
        DataInputStream dis = null;
        if(null!= filePath && null!= mContext){
            try{
                if(filePath.indexOf("/FlySprite/")>=0){
                    File apk_file =  MyUtil.getFileInSDcard(filePath);
                    if(apk_file.exists()){
                        dis = new DataInputStream(new FileInputStream(apk_file));
                    }
                }else{
                    is = mContext.getAssets().open(filePath);
                    dis = new DataInputStream(is);
                }
            }catch (Exception e) {
                Log.d("HGB", "error when read assets file: " + filePath);	
                e.printStackTrace();
            }
        }else{
            Log.d("HGB", "path is null or mContext is null");	
        }
        return dis;
    }

    /**
     * Reads a whole asset or storage file into memory in 512-byte chunks and returns null when
     * there is no stream or reading fails. read returns -1 at end of stream, which ends the loop.
     */
    public static byte[] getSpBytespFromAssets(Context mContext,String filePath) {
        byte[] bs = null;
        if(null!= filePath && null!= mContext){
            DataInputStream data;
            try {
                data = getAssetsFileDis(mContext, filePath);
                if(data != null){
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] bf = new byte[512];
                    int len = 0;
                    try {
                        while ((len = data.read(bf, 0, bf.length)) > 0) {
                            bos.write(bf, 0, len);
                        }
                    } finally {
                        // Closing in finally releases the stream even when a read throws. The
                        // second close after toByteArray has no further effect.
                        data.close();
                    }
                    bs = bos.toByteArray();
                    bos.close();
                    data.close();
                }
            } catch (IOException e) {
                Log.d("HGB", "error when read assets file: " + filePath);	
                e.printStackTrace();
            }
        }else{
            Log.d("HGB", "path is null or mContext is null");	
        }
        return bs;
    }
    
    /**
     * 字符串根据宽度换行，按单词换行,可传入\n换行符换行
     */
    public static String[] splitEnStrByWidth(String mStrText, float mTextWidth, Paint mPaint) {
        // A null paint is not checked and throws from measureText below.
        if (mStrText == null || mTextWidth < 0) {
            return null;
        }
        int count = mStrText.length();
        float w=0;
        int istart=0,mRealLine=0;
        // Lines are collected here and counted in mRealLine, and the two always grow together, so
        // copyInto fills the result array exactly.
        Vector<String> mString = new Vector<String>();
        char ch;
        boolean newWord = false;
        int wordStartPos = 0; // 单词起始点
        String word;
        float wordWidth;
        // Spaces are measured one at a time with this width, while whole words are measured only
        // when they end.
        float blankWidth = mPaint.measureText(" ");
        for(int i=0;i<count;i++){
            // The last character closes off whatever is pending. A word that doesn't fit goes on
            // its own line after the text before it, and otherwise the rest of the text becomes
            // the final line. A trailing newline is handled here and does not start an empty line.
            if(i == count-1){
                ch = mStrText.charAt(i);
                if (!newWord && ch != ' ' && ch != '\n') {
                    newWord = true;
                    wordStartPos = i;
                }
                if (newWord) {
                    word = mStrText.substring(wordStartPos, count);
                    wordWidth = mPaint.measureText(word);
                    if ((w + wordWidth) > mTextWidth) {
                        if (istart < wordStartPos) {
                            mRealLine++;
                            mString.addElement(mStrText
                                    .substring(istart, wordStartPos));// 存入一行文字

                        }
                        mRealLine++;
                        mString.addElement(mStrText
                                .substring(wordStartPos, count));

                    } else {
                        mRealLine++;
                        mString.addElement(mStrText.substring(istart,
                                count));
                    }
                }else{
                    mRealLine++;
                    mString.addElement(mStrText.substring(istart, count));
                }
                
                continue;
            }
            ch = mStrText.charAt(i);
            // A newline ends the line at once, after the same fit test for any word in progress. w
            // is then reset, so the next line is measured from zero.
            if (ch == '\n') {
                if (newWord) {
                    newWord = false;
                    word = mStrText.substring(wordStartPos, i);
                    wordWidth = mPaint.measureText(word);
                    if ((w + wordWidth) > mTextWidth) {

                        if (istart < wordStartPos) {
                            mRealLine++;
                            mString.addElement(mStrText.substring(istart,
                                    wordStartPos));// 存入一行文字
                        }
                        mRealLine++;
                        mString.addElement(mStrText.substring(wordStartPos, i));
                    } else {
                        mRealLine++;
                        mString.addElement(mStrText.substring(istart, i));

                    }
                } else {
                    mRealLine++;
                    mString.addElement(mStrText.substring(istart, i));
                }
                istart = i + 1;
                w = 0;
            } else if (ch == ' ') {
                // A space ends a word. If the word overflows, the text before the word becomes a
                // line and the word starts the next one. Example with 10px glyphs and width 35 on
                // "ab cd": "ab" fits (w=20), the space brings w to 30, and at the end "cd" would
                // reach 50, so the result is "ab " and "cd".
                if (newWord) {
                    newWord = false;
                    word = mStrText.substring(wordStartPos, i);
                    wordWidth = mPaint.measureText(word);
                    // 单词结束后重新处理当前空格
                    i--;
                    if ((w + wordWidth) > mTextWidth) {

                        mRealLine++;
                        mString.addElement(mStrText.substring(istart,
                                wordStartPos));// 存入一行文字
                        istart = wordStartPos;
                        w = wordWidth;
                    } else {
                        w = w + wordWidth;
                    }
                }else{
                    // A space that overflows starts the new line itself, so leading spaces stay at
                    // the start of wrapped lines.
                    if((w + blankWidth) > mTextWidth){
                        mRealLine++;
                        mString.addElement(mStrText.substring(istart, i));
                        istart = i;
                        w = blankWidth;
                    }else{
                        w = w + blankWidth;
                    }
                }
            } else {
                if (!newWord) {
                    newWord = true;
                    wordStartPos = i;
                }
            }
        }
        String[] result = new String[mRealLine];
        mString.copyInto(result);
        mString.clear();
        return result;
    }
    
    
    /**
     * 按宽度分割字符串，可传入\n换行符换行，效率比较低，慎用
     * */
    public static String[] splitStringByWidth(String msg,float width,Paint p){
        if (width <= 0 || msg== null || msg.equals("")) {
            return new String[] { "" };
        }
        ArrayList<String> v = new ArrayList<String>();
        int start=0,end=0,len = msg.length();
        String subss;
        while(start<len&& end <= len){
            // At a newline whose text fits, the text before it becomes a line and the newline is
            // skipped. If the text is too wide, it is cut one character short and the scan starts
            // again at the last character.
            if(((start>=0&&end<len)&&msg.charAt(end) == '\n')){
                if(end - start <= 1 || p.measureText(msg.substring(start, end)) <= width){
                    subss = msg.substring(start, end);
                    v.add(subss);
                    start = end+1;
                }else{
                    subss = msg.substring(start, end-1);
                    v.add(subss);
                    start = end-1;
                    end = start;
                }
            }else{
                // Example with 10px glyphs and width 25 on "abcd": at end 3, "abc" measures 30,
                // which is at least 25, so "ab" is added and start moves to 2. The loop then runs
                // out, and the tail "cd" is added below.
                if(start>=0&&(p.measureText(msg.substring(start, end)) >= width)){
                    subss = msg.substring(start, end-1);
                    v.add(subss);
                    start = end-1;
                }
            }
            end++;
        }
        // Whatever remains after the scan becomes the last line.
        if(start < len){
            subss = msg.substring(start, len);
            v.add(subss);
        }
        String[] result = new String[v.size()];
        v.toArray(result);
        v.clear();
        return result;
    }
    
    /**
     * 根据string的id得到string的内容
     */
    public static String getXmlStr(Context context, int id) {
        return context.getString(id);
    }

    /**
     * Always returns null, so callers can recycle and clear a field in one statement, as bmp =
     * recycleBitmap(bmp).
     */
    public static Bitmap recycleBitmap(Bitmap bmp) {
        if (null != bmp && !bmp.isRecycled()) {
            bmp.recycle();
        }
        return null;
    }
    
    /**
     * Relative names are placed in the image cache folder. For example, "a.png" becomes storage
     * root + Config.SDImgPath + "a.png", while a path already starting with that prefix is left as
     * it is. It returns null when the path is null or the file can't be opened, and the caller
     * closes the stream it gets.
     */
    public static DataInputStream getSdFileDis(String filePath){
        DataInputStream dis = null;
        if (null == filePath) {
            Log.d("HGB", "path is null");
        } else {
            try {
                if (!filePath.startsWith(Environment
                        .getExternalStorageDirectory() + Config.SDImgPath)) {
                    filePath = Environment.getExternalStorageDirectory()
                            + Config.SDImgPath + filePath;
                }
                Trace.i("LEN", "filePath = " + filePath);
                InputStream is = new FileInputStream(filePath);
                dis = new DataInputStream(is);
            } catch (FileNotFoundException e) {
                Log.d("HGB", "file is NOT found:" + filePath);
            } catch (Exception e) {
                Log.d("HGB", "read SD card file error:" + filePath);
                Log.d("HGB", e.toString());
            }
        }
        return dis;
    }
    
    /**
     * Returns null when getSdFileDis finds no file or decoding throws.
     */
    public static Bitmap getSdBitMap(String path){
        Bitmap bitmap = null;
        try {
            DataInputStream dis = getSdFileDis(path);
            if (null == dis) {
                return null;
            }
            bitmap = BitmapFactory.decodeStream(dis);
            dis.close();
        }catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
    /**
     * Writes every element in the charset named by code, back to back with no separator. An
     * element that is not a String throws ClassCastException, which is caught and printed, and so
     * is an unknown charset name. A null vector writes nothing.
     */
    public static void outputFile(final Vector logvct, final String filename,final String code) {
        if(logvct != null){
            try {
                File file1 = new File(filename);
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file1), code);
                BufferedWriter bufferedWriter = new BufferedWriter(writer);
                int num = logvct.size();
                for(int i=0;i<num;i++){
                    bufferedWriter.write((String)logvct.elementAt(i));
                }
                bufferedWriter.close();
                writer.close();
                System.out.println("成功创建日志文件："+file1.getAbsolutePath());
                System.out.println("编码方式："+code);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除指定文件
     * 
     * @param filePathAndName
     *            欲删除的文件路径
     * @return boolean 始终返回false
     */
    
    public static boolean delFile(String filePathAndName) {
        // The file is deleted only if it exists and is a regular file. Directories are left alone.
        boolean bea = false;
        File myDelFile = new File(filePathAndName);
        if (myDelFile.exists()) {
            if (myDelFile.isFile()) {
                myDelFile.delete();
            }
        }
        return bea;
    }

    /**
     * 复制文件
     * @param oldPath String 原文件路径 如：c:/fqf.txt 
     * @param newPath String 复制后路径 如：f:/fqf.txt 
     * @param delsrcfile 成功复制后是否要删除源文件
     */
    public static void copyFile(String oldPath, String newPath,boolean delsrcfile) {
        // Streams the bytes in 1 KB chunks and closes both streams through try-with-resources
        // before the optional delete, so the source is removed only after a copy that did not
        // throw. A missing source or a directory does nothing. bytesum counts the bytes copied but
        // is not returned.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists() && oldfile.isFile()) { // 文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                        FileOutputStream fileOut = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1024];
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        fileOut.write(buffer, 0, byteread);
                    }
                }
                
                if(delsrcfile){
                    oldfile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件夹
     * @param folderPath 文件夹完整绝对路径  
     */
    public static void delFolder(String folderPath) {
        try {
            // The contents must be removed first, because File.delete fails on a directory that is
            // not empty.
            delAllFile(folderPath); //删除完里面所有内容
            String filePath = folderPath;
            filePath = filePath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete(); //删除空文件夹
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * 删除指定文件夹下所有文件
     * @param path 文件夹完整绝对路径
     * @return 是否遇到并删除了子文件夹
     */
    public static boolean delAllFile(String path) {
        // The path must be an existing directory, and otherwise nothing happens and false is
        // returned. Files directly inside it are deleted, and each subdirectory is emptied
        // recursively and then removed. The return value reports whether any subdirectory was met.
        boolean bea = false;
        try{
            File file = new File(path);
            if (!file.exists()) {
                return bea;
            }
            if (!file.isDirectory()) {
                return bea;
            }
            // file.list() returns null if the directory can't be read. The loop then throws, the
            // exception is caught, and the current flag is returned.
            String[] tempList = file.list();
            File temp = null;
            for (int i = 0; i < tempList.length; i++) {
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }
                if (temp.isFile()) {
                    temp.delete();
                }
                if (temp.isDirectory()) {
                    delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
                    delFolder(path + "/" + tempList[i]);//再删除空文件夹
                    bea = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return bea;
    }
    /**
     * Unpacks every entry of the zip into the destination and returns false on any exception.
     * Entry names are joined to sDestPath by plain concatenation, so sDestPath must end with a
     * separator. Without one, every entry resolves outside the destination and is skipped.
     */
    public static boolean ectract(String sZipPathFile,String sDestPath) {
        boolean result;
        ZipInputStream zins = null;
        try {
            //先指定压缩档的位置和档名，建立FileInputStream对象
            FileInputStream fins = null;
            // Opening the archive with ZipFile first makes an unreadable or corrupt file fail
            // fast, before any output is written.
            ZipFile aZipFile = new ZipFile(sZipPathFile);
            aZipFile.close();
            fins = new FileInputStream(sZipPathFile);
            zins = new ZipInputStream(fins);
            ZipEntry ze = null;
            byte ch[] = new byte[256];
            String destDir = new File(sDestPath).getCanonicalPath();
            while ((ze = zins.getNextEntry()) != null) {
                File zfile = new File(sDestPath + ze.getName());
                // 跳过会解压到目标目录之外的条目
                if (!zfile.getCanonicalPath().startsWith(destDir + File.separator)) {
                    zins.closeEntry();
                    continue;
                }
                // Parent folders are created for file entries, since an archive need not list
                // directory entries before the files inside them.
                File fpath = new File(zfile.getParentFile().getPath());
                if (ze.isDirectory()) {
                    if (!zfile.exists())
                        zfile.mkdirs();
                    zins.closeEntry();
                } else {
                    if (!fpath.exists())
                        fpath.mkdirs();
                    FileOutputStream fouts = new FileOutputStream(zfile);
                    int i;
                    try {
                        while ((i = zins.read(ch)) != -1)
                            fouts.write(ch, 0, i);
                        zins.closeEntry();
                    } finally {
                        fouts.close();
                    }
                }
            }
            fins.close();
            zins.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            if (zins != null) {
                try {
                    zins.close();
                } catch (IOException e1) {
                }
            }
        }
        Log.d("HGB", "ectract successful");
        return result;
    }

    /**
     * 清理超过5天未修改的图片和字库缓存文件
     */
    public static void clearPicAndLetterCatch() {
        // Runs on its own thread and returns at once. It sweeps three cache folders in turn,
        // Config.SDPic, Config.SDSendPic and Config.SD_LETTER, and deletes entries whose last
        // modification is five days old or more. getCacheFolder creates any folder that is
        // missing.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 5 days in milliseconds is 432,000,000, which fits in an int before the
                    // widening to long.
                    long overDay = 5 * 24 * 3600 * 1000;
                    int n = 0;
                    String[] files;
                    File file = MyUtil.getCacheFolder(Config.SDPic);
                    if (null == file || !file.exists() || !file.isDirectory()) {
                        
                    }else{
                        files = file.list();
                        for (String filename : files) {
                            // n counts every listed entry, not only deleted ones. A deletion
                            // therefore pauses 20 ms only when its entry's position is a multiple
                            // of 10, which spreads the disk work out.
                            n++;
                            try {
                                if (sdCardIsReady()) {
                                    File file_1 = new File(file, filename);
                                    if (file_1.exists()
                                            && (System.currentTimeMillis() - file_1
                                                    .lastModified() >= overDay)) {
                                        file_1.delete();
                                        Trace.i("DEL", "DEL LOG:" + filename);
                                        try {
                                            if(n%10==0)
                                                Thread.sleep(20);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // When storage stops being mounted, this entry is skipped
                                    // after a one-second wait and the loop goes on to the next
                                    // entry, so the sweep never blocks for long.
                                    try {
                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                        }
                    }
                    
                    // The counter restarts for each folder, so the pacing by multiples of 10
                    // begins again in the sent-picture folder.
                    n = 0;
                    file = MyUtil.getCacheFolder(Config.SDSendPic);
                    if (null == file || !file.exists() || !file.isDirectory()) {
                        
                    }else{
                        files = file.list();
                        for (String filename : files) {
                            n++;
                            try {
                                if (sdCardIsReady()) {
                                    File file_1 = new File(file, filename);
                                    if (file_1.exists()
                                            && (System.currentTimeMillis() - file_1
                                                    .lastModified() >= overDay)) {
                                        file_1.delete();
                                        Trace.i("DEL", "DEL LOG:" + filename);
                                        try {
                                            if(n%10==0)
                                                Thread.sleep(20);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                        }
                    }
                    n = 0;
                    // Same sweep for the folder named by Config.SD_LETTER. An error outside the
                    // loops is reported through Trace.d and ends the thread.
                    file = MyUtil.getCacheFolder(Config.SD_LETTER);
                    if (null == file || !file.exists() || !file.isDirectory()) {
                        
                    }else{
                        files = file.list();
                        for (String filename : files) {
                            n++;
                            try {
                                if (sdCardIsReady()) {
                                    File file_1 = new File(file, filename);
                                    if (file_1.exists()
                                            && (System.currentTimeMillis() - file_1
                                                    .lastModified() >= overDay)) {
                                        file_1.delete();
                                        Trace.i("DEL", "DEL LOG:" + filename);
                                        try {
                                            if(n%10==0)
                                                Thread.sleep(20);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                        }
                    }
                    
                } catch (Exception e) {
                    Trace.d(e.getMessage());
                }
            }
        }).start();
    }

}
