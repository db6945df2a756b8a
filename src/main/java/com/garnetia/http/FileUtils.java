/*
 * Static file helpers for recursive deletion, saving a stream to disk, reading a file into a
 * string and deriving a cache file name from a URL. saveFile writes through a temporary sibling
 * file and renames it into place, using delete to clear stale copies and closeIO to close streams
 * quietly. saveFile, readFile and genFileName catch their own exceptions and report failure
 * through a null or empty return.
 */
package com.garnetia.http;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.CRC32;

/**
 * 文件工具类
 */
public class FileUtils {
    private static final String CHARSET = "UTF-8";
    private static final String TMP_SUFFIX=".tmp";

    /** 递归删除文件或文件夹 */
    public static void delete(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                // Children go first because File.delete cannot remove a non-empty directory.
                for (File f : file.listFiles()) {
                    delete(f);
                }
                file.delete();
            }
        }
    }

    /** 保存文件 */
    public static File saveFile(String path, String fileName, InputStream is) {
        File f=null;
        FileOutputStream fos=null;

        try{
            // A trailing separator makes the string joins below produce paths inside the folder.
            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }
            File vPath=new File(path);
            if(!vPath.exists()){
                vPath.mkdirs();
            }

            //先写入临时文件
            String tmpFP=path + fileName+TMP_SUFFIX;
            File tmpF=new File(tmpFP);
            if(tmpF.exists()){
                delete(tmpF);
            }
            f=new File(path+ fileName);
            if(f.exists()){
                delete(f);
            }
            // Bytes go to name.tmp first, and the final name appears only after the full copy and
            // a successful rename, so a half-written file never carries it.
            fos = new FileOutputStream(tmpF);
            byte[] buffer = new byte[512];
            int readLen;
            while ((readLen = is.read(buffer)) != -1) {
                fos.write(buffer, 0, readLen);
            }
            fos.close();
            // If the rename fails the method returns null and the .tmp file stays on disk.
            if(!tmpF.renameTo(f)){
                f=null;
            }
        }catch(Exception e){
            f=null;
        }finally {
            // The caller's input stream is closed here as well, so it cannot be reused afterwards.
            closeIO(is);
            closeIO(fos);
        }

        return f;
    }
    /** 读文件 */
    public static String readFile(String file){
        String fileStr="";
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        FileInputStream in = null;
        try {
            byte[] buffer = new byte[1024];
            int byteread;
            in = new FileInputStream(file);
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer,0,byteread);
            }
            // The bytes are decoded with the platform default charset, not CHARSET. If reading
            // fails, an empty string is returned.
            fileStr=new String(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeIO(in);
            closeIO(out);
        }
        return fileStr;
    }

    /** 关闭IO */
    private static void closeIO(Closeable io){
        if(io != null){
            try {
                io.close();
            } catch (IOException e) {
            }
        }
    }
    public static String genFileName(String url){
        String s=null;
        try{
            CRC32 crc=new CRC32();
            URL u=new URL(url);
            String fname=u.getPath();
            if(fname==null||"".equals(fname))
                fname="index";
            else
                fname=fname.substring(fname.lastIndexOf("/")+1);

            crc.update(url.getBytes(CHARSET));
            // The CRC covers the whole URL including the query, so URLs that differ only in the
            // query get different names; leading zeros of the hex value are dropped. A malformed
            // URL makes the method return null.
            s=Long.toHexString(crc.getValue())+"_"+fname;

        }catch(Exception ex){

        }
        return s;
    }
}
