/*
 * Downloads pending icon and script files listed in the download table and records their names in
 * the action or foot tables. run checks network and SD card, then startDownThread maps a numbered
 * temporary file for each valid record to its URL and hands the map to DownFileTask. onDownFile
 * handles one file per call: it moves the temp file into its parent folder under the record's
 * name, updates the matching table and deletes the record, or counts a failed try. When downMap
 * empties, downFinish writes table backups and refreshes the dictionaries before finish notifies
 * the callback.
 */
package com.garnetia.resource.controller;

import com.garnetia.helper.db.CActionTable;
import com.garnetia.helper.db.CDownImageAndScriptTable;
import com.garnetia.helper.db.CFootTable;
import com.garnetia.helper.db.SQL;
import com.garnetia.helper.db.SQLAction;
import com.garnetia.helper.db.SQLDownImageAndScript;
import com.garnetia.helper.interactive.CActionData;
import com.garnetia.helper.interactive.DownImageScriptData;
import com.garnetia.helper.interactive.FootData;
import com.garnetia.httpx.DownFileTask;
import com.garnetia.httpx.IDownFileListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.TableBakUtil;
import com.garnetia.service.CMainService;
import com.garnetia.util.Config;
import com.garnetia.util.MyUtil;
import com.garnetia.util.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 同步工作类
 */
public class DownScriptImgWork extends Controller implements IDownFileListener
{
	/**
	 * Pending-download table; startDownThread replaces it and finish sets it to null.
	 */
	CDownImageAndScriptTable down = new CDownImageAndScriptTable();
	/**
	 * Maps each temporary File to its download record; entries are removed as callbacks arrive and
	 * the task ends when it is empty.
	 */
	HashMap<Object, DownImageScriptData> downMap;
	public DownScriptImgWork(WorkCallBack callback,String key)
	{
		try
		{
			this.setControllerKey(key);
			this.setPriority(5);
			this.call = callback;
			this.setRmsKey(Integer.parseInt(key));
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void finish()
	{
		// After finish, late download callbacks see downMap as null and are ignored by
		// onDownFile.
		down = null;
		downMap = null;
		this.setWorking(false);
		if (call != null)
		{
			call.callBack(this);
		}
	}
	
	@Override
	public void workNow()
	{
		if (!this.isWorking())
		{
			this.setWorking(true);
			this.setStartTime(System.currentTimeMillis());
			new Thread(this).start();
		}
	}
	
	/**
	 * 开始下载
	 */
	private void startDownThread()
	{
		try
		{
			down = new CDownImageAndScriptTable();
			ArrayList<DownImageScriptData> downList = down.getAllDownLoadIconData();
			if (downList != null && downList.size() > 0)
			{
				downMap = new HashMap<Object, DownImageScriptData>();
				DownFileTask downTask = new DownFileTask();
				downTask.setDownFileListener(this);
				//设置下载地址
				HashMap<Object, String> map = new HashMap<Object, String>();
				int c = 0;
				for (DownImageScriptData item : downList)
				{
					String address = item.getmSaveAddress();
					if (!address.endsWith("\\") && !address.endsWith("/"))
					{
						address += "/";
					}
					//设置临时存储路径
					File folder = MyUtil.getCacheFolder(address + "Temp/");
					// The counter prefix keeps temp names distinct when two records share a file
					// name, e.g. the third record named icon.png is saved as Temp/3_icon.png.
					c++;
					File file = new File(folder, c + "_" + item.getmFileName());
					String downAddress = item.getmDownLoadAddress();
					// The leading slash is added only to this local copy for the check below; the
					// URL uses the original address. For example null/a.png becomes /null/a.png
					// and is rejected, as is icons/ for ending in a slash.
					if (!downAddress.startsWith("/"))
					{
						downAddress = "/" + downAddress;
					}
					if (downAddress.startsWith("/null/") || downAddress.endsWith("/"))
					{
						//以null开头 或者 以/结尾的都属于错误地址，要进行过滤
						down.deleteDownLoadIconDataByDownAddress(item.getmDownLoadAddress());
					}
					else
					{
						map.put(file, Config.mDownResUrl + item.getmDownLoadAddress());
						downMap.put(file, item);
					}
				}
				// If every record was rejected nothing is downloaded, and the task finishes here
				// with the flag false.
				if (map.size() > 0)
				{
					downTask.setUrlList(map);
					downTask.startThread();
				}
				else
				{
					//没有有效的下载地址，直接返回
					this.setTaskResultFlag(false);
					this.finish();
				}
			}
			else
			{
				//由于没有要下载的，直接返回
				this.setTaskResultFlag(false);
				this.finish();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.setTaskResultFlag(true);
			this.finish();
		}
	}

	@Override
	public void run()
	{
		// Both network and SD card must be ready; otherwise the task ends with the flag true
		// before the table is read.
		if(!NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)||!MyUtil.sdCardIsReady())
		{
			this.setTaskResultFlag(true);
			this.finish();
			return;
		}
		this.startDownThread();
	}

	/**
	 * 文件下载的回调方法
	 */
	@Override
	public synchronized void onDownFile(Object key, byte[] data, boolean result)
	{
		// Synchronized so callbacks from download threads do not interleave changes to downMap and
		// the tables.
		try
		{
			if (downMap == null)
			{
				return;
			}
			if (result && key instanceof File)
			{
				File file = (File)key;
				// 文件保存到指定目录
				String path = file.getAbsolutePath();
				// Strips the file name to get the temp folder, then strips Temp/ to get its
				// parent, e.g. /x/icons/Temp/3_a.png is copied to /x/icons/a.png.
				if (path.endsWith(file.getName()))
				{
					path = path.substring(0, path.length()
							- file.getName().length());
				}
				String parePath = path;
				if (path.endsWith("Temp/"))
				{
					parePath = path.substring(0, path.length()
							- ("Temp/").length());
				}	
				String name = file.getName();
				// The temp file is deleted only after a complete copy; if the copy throws it
				// remains, which the exists check below relies on.
				copyFile(path + name, parePath
										+ this.downMap.get(key).getmFileName(),
										true);
				boolean ok = false;
				DownImageScriptData i = this.downMap.get(key);
				// A temp file that is still present means the copy did not complete; type -1
				// leaves ok false so the record stays.
				int type = file.exists() ? -1 : i.getType();
				Trace.i("SQL", ""+i.getmFileName());
				// tabletype 0 selects the action table and any other value the foot table; type 0
				// stores the icon name, 1 the script name, and any other type leaves ok false.
				if (this.downMap.get(key).getTabletype() == 0)
				{
					CActionTable atable = new CActionTable();
					// 把【动作】更新到数据库
					if (type == 0)
					{
						ok = atable
								.updateIconName(i.getmFileName(),
										i.getCode());
					}
					else if (type == 1)
					{
						ok = atable.updateScriptName(i
								.getmFileName(), i.getCode());
					}	
				}
				else
				{
					CFootTable cft = new CFootTable();
					// 把【足迹类型】更新到数据库
					if (type == 0)
					{
						ok = cft
								.updateIconName(i.getmFileName(),
										i.getCode());
					}
					else if (type == 1)
					{
						ok = cft.updateScriptName(i
								.getmFileName(), i.getCode());
					}	
				}
				// 数据库更新成功则在下载表里删除该记录，否则不删除
				if (ok)
				{
					String downAddress = this.downMap.get(key)
							.getmDownLoadAddress();
					down
							.deleteDownLoadIconDataByDownAddress(downAddress);
				}
			}
			else
			{
				// Losing the network on any failed download ends the whole task: backups are saved
				// and finish nulls downMap, so later callbacks return early.
				if(!NetUtil.isNetworkAvailable(CMainService.getInstance().appContext))
				{
					this.downFinish();
					this.setTaskResultFlag(true);
					this.finish();
					return;
				}
				if (downMap != null)
				{
					DownImageScriptData i = this.downMap.get(key);
					// Each failure increments the stored try count for the address, so the record
					// is deleted at its third recorded failure.
					down.updateSpriteDownTryTimes(i.getmDownLoadAddress());
					//失败次数达到3次，直接删除
					if (down.countTryTimes(i
							.getmDownLoadAddress()) >= 3)
					{
						down
								.deleteDownLoadIconDataByDownAddress(i
										.getmDownLoadAddress());
					}
				}
			}
			if (downMap != null)
			{
				// Every callback removes its key whether or not it succeeded; when the last one
				// arrives, downFinish saves backups and the task ends with the flag false.
				this.downMap.remove(key);
			}
			if (downMap == null || downMap.size() == 0)
			{
				this.downFinish();
				this.setTaskResultFlag(false);
				this.finish();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.finish();
		}
	}
	
	/** 
	 * 复制单个文件 
	 * @param oldPath String 原文件路径 如：c:/fqf.txt 
	 * @param newPath String 复制后路径 如：f:/fqf.txt 
	 * @param delsrcfile 复制后是否删除原文件
	 */ 
	private void copyFile(String oldPath, String newPath,boolean delsrcfile) { 
		try
		{ 
			int bytesum = 0; 
			int byteread = 0; 
			File oldfile = new File(oldPath); 
			// A missing source or a path that is not a file leaves everything unchanged.
			if (oldfile.exists()) 
			{ //文件存在时 
				if (!oldfile.isFile())
				{ //不是文件时
					return;
				}
				try (InputStream inStream = new FileInputStream(oldPath);
						FileOutputStream fs = new FileOutputStream(newPath))
				{
				// Copies in 1444-byte chunks; both streams are closed before the source is
				// deleted.
				byte[] buffer = new byte[1444]; 
				while ( (byteread = inStream.read(buffer)) != -1) 
				{ 
				bytesum += byteread; //字节数 文件大小 

				fs.write(buffer, 0, byteread); 
				} 
				}
				if(delsrcfile)
				{
					oldfile.delete();
				}
			} 
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		} 

	}
	/** 
	 * 删除文件夹 
	 * 
	 * @param folderPath 
	 *            String 文件夹路径及名称 如c:/fqf
	 */ 
	private void delFolder(String folderPath) 
	{ 
		try 
		{ 
			// File.delete removes only empty directories, so the contents are cleared first.
			delAllFile(folderPath); //删除完里面所有内容 
			String filePath = folderPath; 
			filePath = filePath.toString(); 
			File myFilePath = new File(filePath); 
			myFilePath.delete(); //删除空文件夹 
		} 
		catch (Exception e)
		{ 
			e.printStackTrace(); 
		} 
	} 
	/** 
	* 删除指定文件夹下所有文件 
	* 
	* @param path 
	*            String 文件夹路径 如 c:/fqf 
	* @return boolean 
	*/ 
	private boolean delAllFile(String path)
	{
		// Returns true only if a subdirectory was found; plain files are deleted without changing
		// the result, and a missing path or non-directory returns false.
		boolean flag = false; 
		File file = new File(path); 
		if (!file.exists()) 
		{ 
			return flag; 
		} 
		if (!file.isDirectory())
		{ 
			return flag; 
		} 
		String[] tempList = file.list(); 
		File temp = null; 
		for (int i = 0; i < tempList.length; i++) 
		{ 
			if (path.endsWith(File.separator)) 
			{ 
				temp = new File(path + tempList[i]); 
			} 
			else
			{ 
				temp = new File(path + File.separator + tempList[i]); 
			} 
			if (temp.isFile()) 
			{            	
	            temp.delete(); 
			} 
			if (temp.isDirectory()) 
			{ 
				// Subdirectories are emptied recursively, then removed through delFolder.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件 
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹 
				flag = true; 
			} 
		} 
		return flag; 
	} 
	
	/**
	 * 工作完成，保存缓存
	 */
	private void downFinish()
	{
		// Writes backups of the download, action and foot tables and loads the current action and
		// foot lists into ResLoadUtil, so lookups see the names written during this run.
		TableBakUtil<DownImageScriptData> bak = new TableBakUtil<DownImageScriptData>();
		CDownImageAndScriptTable cdTable = new CDownImageAndScriptTable();
		bak.saveTable(cdTable.getAllDownLoadIconData(), TableBakUtil.getTableFileName(SQLDownImageAndScript.TABLE_DOWN_IMAGE_SCRIPT), true);
		TableBakUtil<CActionData> bak2 = new TableBakUtil<CActionData>();
		CActionTable cdTable2 = new CActionTable();
		ArrayList<CActionData> ls2 = cdTable2.getAllAction();
		bak2.saveTable(ls2, TableBakUtil.getTableFileName(SQLAction.TABLE_ACTION), false);
		ResLoadUtil.getInstance().setActionDictionary(ls2);
		TableBakUtil<FootData> bak3 = new TableBakUtil<FootData>();
		CFootTable cdTable3 = new CFootTable();
		ArrayList<FootData> ls3 = cdTable3.getAllFootType();
		bak3.saveTable(ls3, TableBakUtil.getTableFileName(SQL.TABLE_FOOTTYPE), false);
		ResLoadUtil.getInstance().setFootDictionary(ls3);
	}
}
