/*
 * Saves a list of objects to a backup file in the cache folder's bak directory and reads it back.
 * Each element becomes Gson JSON, is encoded by EnCodeUtil with two keys stored at the head of the
 * file, and is written with a length prefix. A chained MD5 over the keys and every encoded record
 * closes the file, so readForTable can drop a file whose contents no longer match. The layout is
 * UTF key1, UTF key2, int count, count pairs of (int length, bytes), then a UTF digest. Reading
 * must use the same file name, and a class matching the saved elements.
 */
package com.garnetia.resource.provider;

import com.garnetia.util.EnCodeUtil;
import com.garnetia.util.MD5;
import com.garnetia.util.MyUtil;
import com.garnetia.util.Trace;
import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TableBakUtil<E>{

	private static final int MAD5_LEN = 128;
	
	public TableBakUtil()
	{
		
	}
	
	/**
	 * Returns true when there is nothing to write (null or empty list, or no cache folder), and
	 * also after a complete write. Returns false only when the SD card is not ready or an
	 * IOException occurs. With an empty list and delempty set, any existing backup of that name is
	 * deleted.
	 */
	public boolean saveTable(List<E> list,String bakName,boolean delempty)
	{
		boolean bRet = false;
		boolean isSdCardExist = MyUtil.sdCardIsReady();   
		try 
		{
			if(!isSdCardExist)
				return bRet;
			if(list == null || list.size() == 0)
			{
				if(delempty)
				{
					File dir = MyUtil.getCacheFolder("/FlySprite/Data/bak/");
					if(dir != null) 
					{
						File file = new File(dir,bakName);
						if(file.exists())
							file.delete();
					}
				}
				bRet = true;
				return bRet;
			}
			
			File dir = MyUtil.getCacheFolder("/FlySprite/Data/bak/");
			if(dir == null) 
			{
				bRet = true;
				return bRet;
			}
			
			File file = new File(dir,bakName);
			
			if(file.exists())
			{
				file.delete();
			}
			
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));			
			try {
			
			// Each key is half of bakName plus the hex of the current time shifted right by one.
			// For example, "table_ab.txt" splits into "table_" and "ab.txt"; an odd length puts
			// the extra character in key2. The two clock reads may differ, which is harmless
			// because both keys are stored and the reader never recomputes them.
			String key1 = bakName.substring(0,bakName.length()/2)+Integer.toHexString((int)(System.currentTimeMillis()>>1));
			String key2 = bakName.substring(bakName.length()/2,bakName.length())+Integer.toHexString((int)(System.currentTimeMillis()>>1));
			
			dos.writeUTF(key1);
			dos.writeUTF(key2);
			// The digest chain starts as MD5(key1+key2) and becomes MD5(previous + MD5(encoded
			// record)) for each record in order. readForTable repeats exactly this order.
			String mdstr = key1+key2;
			mdstr = MD5.getMD5(mdstr);
			Gson gson = new Gson();	

			String str = null;
			byte[] b;
			
			// The count comes before the records so the reader knows how many length-prefixed
			// blocks follow.
			dos.writeInt(list.size());
			
			for (E e : list) 
			{
				str = gson.toJson(e);
				b = EnCodeUtil.encode(str.getBytes("UTF-8"), key1, key2);
				dos.writeInt(b.length);
				dos.write(b);
				
				String tmpmdstr = MD5.getMD5(b);
				
				mdstr = mdstr + tmpmdstr;
				mdstr = MD5.getMD5(mdstr);
			}
					
			dos.writeUTF(mdstr);
			
			
			dos.flush();			
			} finally {
				// Closing in finally releases the file even when encoding throws. Exceptions other
				// than IOException still propagate to the caller after the close.
				dos.close();
			}
			
			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return bRet;
	}
	
	/**
	 * Returns null when the SD card is not ready, the folder or file is absent, any exception
	 * occurs while parsing, or the final digest differs. In the last case the file is also
	 * deleted. Gson builds each element as type, and the result is cast to E unchecked.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<E> readForTable(String bakname, Class<T> type)
	{
		List<E> list = null;
		DataInputStream dis = null;
		boolean isSdCardExist = MyUtil.sdCardIsReady();   
		try 
		{
			if(!isSdCardExist)
				return list;
			File dir = MyUtil.getCacheFolder("/FlySprite/Data/bak/");
			if(dir == null) 
				return list;
			
			File file = new File(dir,bakname);
			if(file == null || !file.exists()) 
				return list;
			
			try
			{
				dis = new DataInputStream(new FileInputStream(file));
				String key1 = dis.readUTF();
				String key2 = dis.readUTF();
				String mdstr = key1+key2;
				mdstr = MD5.getMD5(mdstr);
				
				int len = dis.readInt();
				Gson gson = new Gson();	

				list = new ArrayList<E>();
				byte[] b;
				for (int i = 0; i < len; i++)
				{
					int sz = dis.readInt();
					b = new byte[sz];
					dis.read(b, 0, sz);
					
					// The encoded bytes are hashed before decoding, to match saveTable, which
					// hashed after encoding.
					String tmpmdstr = MD5.getMD5(b);
					
					mdstr = mdstr + tmpmdstr;
					
					mdstr = MD5.getMD5(mdstr);
					
					
					b = EnCodeUtil.decode(b,key1,key2);	
										
					String str = new String(b,"UTF-8");
					E e= (E) gson.fromJson(str, type);	
					list.add(e);
				}
				
				String mdstr1 = dis.readUTF();
				
				//checksum mismatch: drop the data and the broken backup
				if(!mdstr1.equals(mdstr))
				{
					list.clear();
					list=null;
					file.delete();
				}
				
			}
			catch (Exception ex){
				ex.printStackTrace();
				// A failure partway through discards the partial list, but unlike a digest
				// mismatch it leaves the file in place.
				list = null;
			}
			finally{
				if(dis != null)
					dis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return list;
	}
	
	
	private String getMdString(byte[] b)
	{
		int f = 0;
		String mdstr;
		if(b.length < MAD5_LEN)
		{
			mdstr = MD5.getMD5(b);
		}
		else
		{
			f = b.length/MAD5_LEN;
			byte[] tmpadata = new byte[MAD5_LEN];
			for (int i = 0; i < b.length; i+=f) 
			{
				tmpadata[i] = b[i];
			}
			
			
			Trace.i("http","===getMdString===");
			mdstr = MD5.getMD5(b);
			Trace.i("http","===mdstr===:"+mdstr);
		}
		
		return mdstr;
	}
	
	/**
	 * For example, "user" gives "table_user.txt"; getRmsFileName("x") gives "rms_x.txt".
	 */
	public static String getTableFileName(String bakname)
	{
		return "table_"+bakname+".txt";
	}
	
	public static String getRmsFileName(String fname)
	{
		return "rms_"+fname+".txt";
	}
}
