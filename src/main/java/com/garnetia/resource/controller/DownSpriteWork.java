/*
 * Downloads every pending sprite archive listed in CDownSpriteTable on a background thread,
 * unpacks each into its save folder and records the new versions. workNow starts the thread, run
 * checks the network and SD card, and startDownTask queues one temp file per row in downMap before
 * handing the URLs to a DownFileTask. The task reports each file to onDownFile, and each call
 * drops that file's key from downMap. The call that empties the map backs up the tables and calls
 * finish, which clears the shared state and reports to the callback.
 */
package com.garnetia.resource.controller;

import com.garnetia.helper.db.CDownSpriteTable;
import com.garnetia.helper.db.CDownSpriteVersionTable;
import com.garnetia.helper.db.CFigureTable;
import com.garnetia.helper.db.SQL;
import com.garnetia.helper.db.SQLDownSprite;
import com.garnetia.helper.db.SQLFigure;
import com.garnetia.helper.interactive.CFigureData;
import com.garnetia.helper.interactive.DownSpriteData;
import com.garnetia.helper.interactive.DownSpriteVersionData;
import com.garnetia.httpx.DownFileTask;
import com.garnetia.httpx.IDownFileListener;
import com.garnetia.httpx.IDownProcessListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.resource.provider.IDownSpriteResSizeChange;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.TableBakUtil;
import com.garnetia.service.CMainService;
import com.garnetia.util.Config;
import com.garnetia.util.MyUtil;
import com.garnetia.util.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownSpriteWork extends Controller implements IDownFileListener,
		IDownProcessListener {

	/**
	 * Table handle shared by startDownTask and every onDownFile call; finish sets it to null.
	 */
	CDownSpriteTable down;
	// 下载中的文件 -> 对应的下载数据
	HashMap<Object, DownSpriteData> downMap;
	/**
	 * Becomes true when a download fails with no network; it is passed to setTaskResultFlag when
	 * the last file reports back.
	 */
	private boolean netFailed;

	IDownSpriteResSizeChange downSizeChange;

	public IDownSpriteResSizeChange getDownSizeChange() {
		return downSizeChange;
	}

	public void setDownSizeChange(IDownSpriteResSizeChange downSizeChange) {
		this.downSizeChange = downSizeChange;
	}

	/**
	 * A key that is not a number leaves the RMS key unset and only prints the exception; the
	 * callback is still stored, because it is assigned before parsing.
	 */
	public DownSpriteWork(WorkCallBack callback, String key) {
		try {
			setControllerKey(key);
			setPriority(5);
			this.call = callback;
			setRmsKey(Integer.parseInt(key));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void workNow() {
		// The isWorking guard keeps a second call from starting another thread while a run is
		// active.
		if (!isWorking()) {
			setWorking(true);
			setStartTime(System.currentTimeMillis());
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		if (NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)&&MyUtil.sdCardIsReady()) {
			startDownTask();
		} else {
			// With no network or SD card nothing is queued, and the result flag is true, the same
			// value netFailed gives when downloads fail offline.
			setTaskResultFlag(true);
			finish();
		}
	}

	/**
	 * 启动下载任务
	 */
	private void startDownTask() {
		try {
			down = new CDownSpriteTable();
			ArrayList<DownSpriteData> downList = down.getAllSprite();

			if (downList != null && downList.size() > 0) {
				DownFileTask downTask = new DownFileTask();
				downTask.setDownFileListener(this);
				
				//用来保存当前要下载的urlMap
				HashMap<Object, String> map = new HashMap<Object, String>();
				downMap = new HashMap<Object, DownSpriteData>();
				netFailed = false;

				String address = "";
				// c numbers the temp files so that two rows with the same file name in one folder
				// get different paths, e.g. 1_a.zip and 2_a.zip.
				int c = 0;
				for (DownSpriteData item : downList) {
					address = item.getmSaveAddress();
					if (!(address.endsWith("\\") || address.endsWith("/"))) {
						address += "/";
					}
					File folder = MyUtil.getCacheFolder(address + "Temp/");
					c++;
					File file = new File(folder, c + "_"
							+ item.getmFileName());
					
					String downAddress = item.getmDownLoadAddress();
					if (!downAddress.startsWith("/")) {
						downAddress = "/" + downAddress;
					}
					Trace.d("down", "========:ready to down:" + downAddress);
					
					// Addresses are given a leading '/', so a stored "null/x.zip" becomes
					// "/null/x.zip"; such rows, and any address ending in '/', name no file and
					// are deleted instead of queued.
					if (!downAddress.startsWith("/null/")&&!downAddress.endsWith("/")) {
						// The File is the key in both maps, so onDownFile can find its row with
						// the key the task hands back.
						map.put(file, Config.mDownResUrl + downAddress);
						downMap.put(file, item);
					}else{
						Trace.d("down", "========:deleteSpriteByAddress "+item.getmDownLoadAddress());
						down.deleteSpriteByAddress(item.getmDownLoadAddress());
					}
				}
				Trace.d("down", "========:downSpriteSize:"+map.size());
				if (map.size() > 0) {
					//开始下载
					downTask.setUrlList(map);
					downTask.startThread();
					
					//判断是否要通知UI下载的进度
					boolean isNt = false;
					// RMS key 101 decides whether progress is reported; only then is this object
					// registered for onReceive calls.
					isNt = ResTaskManager.getInstance().getRms()
							.getBoolean(101);
					if (isNt) {
						//通知UI
						boolean isNeedNt = ResTaskManager.getInstance()
								.isNeedNoticeBeforeDownFile();
						if (!isNeedNt) {
							ResTaskManager.getInstance().resetDownSpriteParams();
						}
						downTask.setProcessListener(this);
					}
					
				}else{
					// Every row was deleted as unusable, so the task ends at once with a false
					// result.
					setTaskResultFlag(false);
					finish();
				}

			} else {
				setTaskResultFlag(false);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception here ends the task without setting the result flag.
			finish();
		}
	}

	@Override
	protected void finish() {
		// The table and map are dropped so the next run rebuilds them, and the working flag is
		// cleared before the callback so workNow can start again from it.
		down = null;
		downMap = null;
		setWorking(false);
		if (this.call != null) {
			this.call.callBack(this);
		}
	}

	@Override
	public synchronized void onDownFile(Object key, byte[] data, boolean result) {
		try {
			if (result && key instanceof File) {
				File file = (File) key;
				String fileName = file.getName();
				Trace.d("down", "fileName:" + fileName);
				String path = file.getAbsolutePath();
				// The folder is found by trimming the name from the path, e.g. /x/Temp/1_a.zip
				// gives /x/Temp/, and removing "Temp/" then gives the save folder /x/.
				if (path.endsWith(file.getName())) {
					path = path.substring(0, path.length() - fileName.length());
				}
				String parePath = "";
				if (path.endsWith("Temp/")) {
					parePath = path
							.substring(0, path.length() - "Temp/".length());
				}else{
					parePath = path;
				}

				String dpath = parePath;
				if (dpath.endsWith("\\") || dpath.endsWith("/")) {
					dpath += "zipTmp/";
				} else {
					dpath += "/zipTmp/";
				}
				// 删除上一次可能没有删除的目录
				MyUtil.delFolder(dpath);
				// 创建目录
				File destFile = new File(dpath);
				if (!destFile.exists()) {
					destFile.mkdirs();
				}

				// The archive is unpacked into zipTmp beside Temp, which is emptied first so
				// leftovers from an earlier run are not copied.
				if (MyUtil.ectract(path + fileName, dpath)) {
					Trace.d("down", "解压成功");
					
					//寻找目标文件夹
					String dpath2 = dpath;
					destFile = new File(dpath);
					boolean find = false;
					// Descends through folders holding exactly one entry: if zipTmp/a/b/ holds x
					// and y, dpath ends at zipTmp/a/b/. If the single entry is a file, the loop
					// stops and dpath stays zipTmp/.
					if (destFile.isDirectory()&&destFile.list().length==1) {
						find = true;
					}
					while (find) {
						//有且只有一个文件夹
						String tmpPath = dpath + destFile.list()[0];
						if (!(tmpPath.endsWith("\\") || tmpPath
								.endsWith("/"))) {
							tmpPath += "/";
						}
						destFile = new File(tmpPath);
						
						if (destFile.isDirectory()&&destFile.list().length==1) {
							find=true;
						}else{
							find = false;
						}
						
						if (find) {
							dpath = tmpPath;
						}
					}
					Trace.d("down", "解压目录：" + dpath);
					
					String fs[] = new File(dpath).list();

					if (!(parePath.endsWith("\\") || parePath.endsWith("/"))) {
						parePath += "/";
					}
					for (String name : fs) {
						// Each entry of the innermost folder is copied into the save folder, and
						// the whole zipTmp tree is deleted afterwards.
						MyUtil.copyFile(dpath + name, parePath + name, true);
					}

					// 删除解压目录
					MyUtil.delFolder(dpath2);

					DownSpriteData dsd = downMap.get(key);

					CDownSpriteVersionTable downVersion = new CDownSpriteVersionTable();
					downVersion.updateSpriteDownLastVersionByCode(dsd
							.getActionVersion(), dsd.getFigureCode(), dsd
							.getActionCode());
					String downAddress = dsd.getmDownLoadAddress();
					boolean isSuccess = down
							.deleteSpriteByAddress(downAddress);
					if (isSuccess) {
						//判断是否要通知UI下载进度
						if (ResTaskManager.getInstance()
								.isNeedNoticeBeforeDownFile()) {
							// Progress is the total minus what the table still holds: with a total
							// of 1000 and 300 left, 700 is saved as done, and the per-file count
							// goes back to 0.
							int left = down.SumFileSize();
							int cur = ResTaskManager.getInstance()
									.getDownFileTotalSize()
									- left;
							ResTaskManager.getInstance().saveDownFileSize(cur,
									ResTaskManager.getInstance()
											.getDownFileTotalSize());
							ResTaskManager.getInstance()
									.setReceivedSingleFileSize(0);
							
							if (downSizeChange!=null) {
								downSizeChange.totalSizeChange(dsd.getFilesize());
							}
						}
					}
					// 更新形象版本
					boolean hasSprite = down.hasDownSpData(dsd
							.getFigureCode());

					// Only when no rows remain for this figure code is its version raised, the
					// figure table backed up and the shared dictionary refreshed.
					if (!hasSprite) {
						CFigureTable ftable = new CFigureTable();
						ftable.updateLastVersion(dsd.getFigureCode(), dsd
								.getFigureVersion(), 1);
						TableBakUtil<CFigureData> bak = new TableBakUtil<CFigureData>();
						List<CFigureData> list = ftable.getAllFigure();
						bak.saveTable(list, TableBakUtil
								.getTableFileName(SQLFigure.TABLE_FIGURE),
								false);
						ResLoadUtil.getInstance().setFigureDictionary(list);
					}
				}
				// 删除当前已下载的文件
				file.delete();

			} else {
				// 下载失败启动重下机制
				if (!NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
					// With no network the row is kept without a retry count; the tables are backed
					// up and the task ends once every queued file has reported back.
					netFailed = true;
				} else {
					// With the network up, the failure counts as one more try for this figure and
					// action code. At three tries the row is deleted and progress advances by its
					// size.
					DownSpriteData dsd = downMap.get(key);
					int fcode = dsd.getFigureCode();
					int acode = dsd.getActionCode();
					down.updateSpriteDownTryTimes(fcode, acode);

					// 统计已下载次数
					int TryTimes = down.countTryTimes(fcode, acode);
					// 如果下载次数达到3次，就直接删除那条数据，不需要再下载
					if (TryTimes >= 3) {
						down.deleteSpriteByAddress(dsd.getmDownLoadAddress());
						
						//判断是否要通知UI下载进度
						if (ResTaskManager.getInstance()
								.isNeedNoticeBeforeDownFile()) {
							int left = down.SumFileSize();
							int cur = ResTaskManager.getInstance()
									.getDownFileTotalSize()
									- left;
							ResTaskManager.getInstance().saveDownFileSize(cur,
									ResTaskManager.getInstance()
											.getDownFileTotalSize());
							
							if (downSizeChange!=null) {
								downSizeChange.totalSizeChange(dsd.getFilesize());
							}
						}
					}
				}
			}

			if (downMap != null) {
				downMap.remove(key);
			}

			// The call that empties downMap backs up the tables and ends the task, using netFailed
			// as the result flag.
			if (downMap == null || downMap.size() == 0) {
				downFinish();
				setTaskResultFlag(netFailed);
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the temp file and key are dropped, and finish runs if this was the
			// last file, but downFinish is skipped.
			if (key instanceof File) {
				((File) key).delete();
			}
			if (downMap != null) {
				downMap.remove(key);
				if (downMap.size() == 0) {
					finish();
				}
			}
		}finally{
			
			try {
				// On every path, the download notice is closed once the table's summed file size
				// reaches zero.
				CDownSpriteTable cdTable = new CDownSpriteTable();
				if (cdTable.SumFileSize()==0) {
					ResTaskManager.getInstance().closeNoticeDownSpriteRes();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes backup files of the download row table and the downloaded-version table, the kind
	 * ReadBackFileWork reads back.
	 */
	private void downFinish() {
		// 保存数据私有表CDownSpriteTable
		TableBakUtil<DownSpriteData> bak = new TableBakUtil<DownSpriteData>();
		CDownSpriteTable cdTable = new CDownSpriteTable();
		bak.saveTable(cdTable.getAllSprite(), TableBakUtil
				.getTableFileName(SQLDownSprite.TABLE_DOWN_SPRITE),true);

		// 保存形象已下载资源表CDownSpriteVersionTable
		CDownSpriteVersionTable cdownSpVtbl = new CDownSpriteVersionTable();
		TableBakUtil<DownSpriteVersionData> bak2 = new TableBakUtil<DownSpriteVersionData>();
		bak2.saveTable(cdownSpVtbl.getAllSpriteDown(),
				TableBakUtil.getTableFileName(SQL.TABLE_SPRITE_DOWN_VERSION),
				false);
	}

	@Override
	public void onReceive(Object key, int size, int length) {
		// Stores the bytes received so far for the current file; a successful unpack resets the
		// count to 0.
		ResTaskManager.getInstance().setReceivedSingleFileSize(size);
	}
}
