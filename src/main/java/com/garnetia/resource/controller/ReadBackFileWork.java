/*
 * Restores backed-up RMS entries and database tables from files named in a comma-separated list
 * under RMS key 100. run walks the list in order and picks the restore from the file name's prefix
 * and table-name suffix. After each file it rewrites key 100 with only the names after it. finish
 * reports to the callback and then queues the task keyed "1001".
 */
package com.garnetia.resource.controller;

import android.text.TextUtils;

import com.garnetia.helper.db.CActionTable;
import com.garnetia.helper.db.CDownImageAndScriptTable;
import com.garnetia.helper.db.CDownSpriteTable;
import com.garnetia.helper.db.CDownSpriteVersionTable;
import com.garnetia.helper.db.CFigureTable;
import com.garnetia.helper.db.CFootTable;
import com.garnetia.helper.db.CGoodWordTable;
import com.garnetia.helper.db.SQL;
import com.garnetia.helper.db.SQLAction;
import com.garnetia.helper.db.SQLDownImageAndScript;
import com.garnetia.helper.db.SQLDownSprite;
import com.garnetia.helper.db.SQLFigure;
import com.garnetia.helper.db.SQLGoodWord;
import com.garnetia.helper.interactive.CActionData;
import com.garnetia.helper.interactive.CFigureData;
import com.garnetia.helper.interactive.DownImageScriptData;
import com.garnetia.helper.interactive.DownSpriteData;
import com.garnetia.helper.interactive.DownSpriteVersionData;
import com.garnetia.helper.interactive.FootData;
import com.garnetia.helper.interactive.GoodWordData;
import com.garnetia.helper.interactive.RmsItemString;
import com.garnetia.helper.rms.CTableRms;
import com.garnetia.resource.provider.TableBakUtil;
import com.garnetia.util.MyUtil;
import com.garnetia.util.Trace;

import java.util.List;

public class ReadBackFileWork extends Controller{

	/**
	 * Unlike DownSpriteWork, a key that is not a number throws NumberFormatException out of the
	 * constructor.
	 */
	public ReadBackFileWork(WorkCallBack callback, String key) {
		setControllerKey(key);
		setPriority(10);
		this.call = callback;
		setRmsKey(Integer.parseInt(key));
	}
	
	@Override
	public void run() {
		try {
			Trace.i("work", "ReadBackFileWork run ---");
			String list = ResTaskManager.getInstance().getRms().getString(100);
			Trace.i("work", " list =====:"+list);
			// An empty list or an SD card that is not ready restores nothing, but finish still
			// runs and queues the next task.
			if (!TextUtils.isEmpty(list)&&MyUtil.sdCardIsReady()) {
				String tp[] = list.split(",");
				if (tp!=null) {
					for (int i = 0; i < tp.length; i++) {
						String fileName = tp[i];
						Trace.i("work", " fileName =====:"+fileName);
						//读RMS
						if (fileName.toLowerCase().startsWith("rms_")) {
							TableBakUtil<RmsItemString> rmsTable = new TableBakUtil<RmsItemString>();
							
							List<RmsItemString> lists = rmsTable.readForTable(fileName, RmsItemString.class);
							if (lists!=null) {
								CTableRms rms = ResTaskManager.getInstance().getRms();
								for(RmsItemString item:lists){
									// Each backed-up key and value is added to the live RMS.
									rms.add(item.getKey(), item.getValue());
								}
								
							}
						}
						//读表数据
						else if (fileName.toLowerCase().startsWith("table_")) {
							//形象表
							if (fileName.endsWith(SQLFigure.TABLE_FIGURE+".txt")) {
								// Figure, action and foot-type rows are added on top of the
								// existing rows, while the four tables after them are cleared
								// first so the backup replaces their contents.
								TableBakUtil<CFigureData> rmsTable = new TableBakUtil<CFigureData>();
								
								List<CFigureData> lists = rmsTable.readForTable(fileName, CFigureData.class);
								CFigureTable db = new CFigureTable();
								db.addFigure(lists);
							}
							//动作表
							else if (fileName.endsWith(SQLAction.TABLE_ACTION+".txt")) {
								TableBakUtil<CActionData> rmsTable = new TableBakUtil<CActionData>();
								
								List<CActionData> lists = rmsTable.readForTable(fileName, CActionData.class);
								CActionTable db = new CActionTable();
								db.addAction(lists);
							}
							//足印类型表
							else if (fileName.endsWith(SQL.TABLE_FOOTTYPE+".txt")) {
								TableBakUtil<FootData> rmsTable = new TableBakUtil<FootData>();
								
								List<FootData> lists = rmsTable.readForTable(fileName, FootData.class);
								CFootTable db = new CFootTable();
								db.addList(lists);
							}
							//下载表情和文字数据包数据
							else if (fileName.endsWith(SQLDownImageAndScript.TABLE_DOWN_IMAGE_SCRIPT+".txt")) {
								TableBakUtil<DownImageScriptData> rmsTable = new TableBakUtil<DownImageScriptData>();
								
								List<DownImageScriptData> lists = rmsTable.readForTable(fileName, DownImageScriptData.class);
								CDownImageAndScriptTable db = new CDownImageAndScriptTable();
								//※这里先删除再添加
								db.deleteAll();
								db.addList(lists);
							}
							//下载动作数据包数据
							else if (fileName.endsWith(SQLDownSprite.TABLE_DOWN_SPRITE+".txt")) {
								TableBakUtil<DownSpriteData> rmsTable = new TableBakUtil<DownSpriteData>();
								
								List<DownSpriteData> lists = rmsTable.readForTable(fileName, DownSpriteData.class);
								CDownSpriteTable db = new CDownSpriteTable();
								//※这里先删除再添加
								db.deleteSprite();
								db.addList(lists);
							}
							//下载动作数据包数据版本
							else if (fileName.endsWith(SQL.TABLE_SPRITE_DOWN_VERSION+".txt")) {
								TableBakUtil<DownSpriteVersionData> rmsTable = new TableBakUtil<DownSpriteVersionData>();
								
								List<DownSpriteVersionData> lists = rmsTable.readForTable(fileName, DownSpriteVersionData.class);
								CDownSpriteVersionTable db = new CDownSpriteVersionTable();
								//※这里先删除再添加
								db.deleteSpriteDown();
								db.addList(lists);
							}
							//下载个性留言
							else if (fileName.endsWith(SQLGoodWord.TABLE_GOODWORD+".txt")) {
								TableBakUtil<GoodWordData> rmsTable = new TableBakUtil<GoodWordData>();
								
								List<GoodWordData> lists = rmsTable.readForTable(fileName, GoodWordData.class);
								CGoodWordTable db = new CGoodWordTable();
								//※这里先删除再添加
								db.deleteAllWord();
								db.addList(lists);
							}
						}
						// The names after i are joined back: for "a,b,c" at i=0 this gives "b,c",
						// and after the last name it gives "". Because this runs only after the
						// file is restored, an exception leaves the current name in key 100 for
						// the next run.
						String fl = "";
						for (int j = i+1; j < tp.length; j++) {
							fl+=tp[j]+",";
						}
						// Removes the trailing comma added by the loop.
						if (fl.length()>1) {
							fl  = fl.substring(0, fl.length()-1);
						}
						Trace.i("work", " fl =====:"+fl);
						ResTaskManager.getInstance().getRms().add(100, fl);
					}
				}
				
				
			}else{
				setTaskResultFlag(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The result flag ends false on every path, including exceptions, and finish runs
			// after this block.
			setTaskResultFlag(false);
		}
		finish();
	}

	@Override
	public void workNow() {
		Trace.i("work","ReadBackFileWork workNow ---");
		// The isWorking guard keeps repeated calls from starting a second restore thread.
		if (!isWorking()) {
			setWorking(true);
			setStartTime(System.currentTimeMillis());
			new Thread(this).start();
		}
	}

	@Override
	protected void finish() {
		setWorking(false);
		if (this.call != null) {
			this.call.callBack(this);
		}
		// Each time this work finishes, the task keyed "1001" is queued after the callback.
		ResTaskManager.getInstance().addTask("1001");
	} 

}
