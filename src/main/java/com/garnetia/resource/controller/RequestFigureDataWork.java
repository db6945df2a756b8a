/*
 * Fetches the figure list from the server on a background thread and merges it into the local
 * figure table by code. It then publishes the whole table to the resource dictionary and a backup
 * file. workNow starts the thread, run sends the request, and one of the three listener callbacks
 * sets the result flag and calls finish. finish clears the working state and hands this task back
 * to the callback. When the table reports version changes, a sprite resource download task keyed
 * "1006" is queued.
 */
package com.garnetia.resource.controller;

import com.garnetia.helper.db.CDownImageAndScriptTable;
import com.garnetia.helper.db.CFigureTable;
import com.garnetia.helper.db.SQLFigure;
import com.garnetia.helper.interactive.CFigureData;
import com.garnetia.helper.interactive.DownImageScriptData;
import com.garnetia.httpx.HttpSender;
import com.garnetia.httpx.IHttpSendListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.TableBakUtil;
import com.garnetia.service.CMainService;
import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.interaction.FigureData;
import com.briterix.dtd.json.interaction.FigureListResult;

import java.util.List;

/**
 * 请求人物信息列表
 */
public class RequestFigureDataWork extends Controller implements
		IHttpSendListener {

	/**
	 * The key doubles as the numeric rms key, so a non-numeric key only prints the parse error and
	 * leaves the rms key unset.
	 */
	public RequestFigureDataWork(WorkCallBack object, String key) {
		try {
			setControllerKey(key);
			setPriority(9);
			call = object;
			setRmsKey(Integer.parseInt(key));
		} catch (NumberFormatException e) {
			e.printStackTrace();

		}
	}

	public void run() {
		sendRequest();
	}

	private void sendRequest() {
		try {
			// Without a network the task ends at once with the flag set to true, so the callback
			// still fires.
			if (NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
				HttpSender.requestFigureTable(this, FigureListResult.class);
			} else {
				setTaskResultFlag(true);
				finish();
			}
		} catch (Exception e) {
			setTaskResultFlag(true);
			finish();
		}
	}

	public void workNow() {
		// The working guard stops a second call from starting a duplicate thread while a request
		// is still in flight.
		if (!isWorking()) {
			setWorking(true);
			setStartTime(System.currentTimeMillis());
			new Thread(this).start();
		}
	}

	protected void finish() {
		setWorking(false);
		if (call != null) {
			call.callBack(this);
		}
	}

	private void copy(CFigureData cfd, FigureData fd) {
		cfd.setPrimaryKey(fd.getFigureId());
		cfd.setName(fd.getName());
		cfd.setSign(fd.getSign());
		cfd.setCode(fd.getCode());
		// The numeric version is stored as text, e.g. 3 becomes "3".
		cfd.setVersion(fd.getVersion() + "");
	}

	public void receiveSuccessResult(BaseResult json) {
		try {
			if (json instanceof FigureListResult) {
				List<FigureData> curLists = ((FigureListResult) json)
						.getFigureList();
				if (curLists != null) {
					CFigureTable cfTable = new CFigureTable();

					// The count is read once before the loop, so on an empty table every item is
					// inserted without a lookup, even if the list repeats a code.
					int count = cfTable.countRecord();
					for (FigureData i : curLists) {
						if (count == 0) {
							CFigureData d = new CFigureData();
							copy(d, i);
							cfTable.insertFigure(d);
						} else {
							// Existing rows are matched by the code as a string; a match is
							// overwritten and a miss is inserted.
							String code = i.getCode() + "";
							CFigureData d = cfTable.getOneFigureByCode(code);
							if (d != null) {
								copy(d, i);
								cfTable.updateFigureByCode(d);
							} else {
								CFigureData d1 = new CFigureData();
								copy(d1, i);
								cfTable.insertFigure(d1);
							}
						}
					}

					List<CFigureData> Lists = cfTable.getAllFigure();
					ResLoadUtil.getInstance().setFigureDictionary(
							Lists);

					TableBakUtil<CFigureData> bak = new TableBakUtil<CFigureData>();
					bak
							.saveTable(
									Lists,
									TableBakUtil
											.getTableFileName(SQLFigure.TABLE_FIGURE), false);

					// The flag is true only when the table is still empty after the merge.
					setTaskResultFlag((Lists == null || Lists.size() == 0) ? true
							: false);
					ResTaskManager.getInstance()
							.setRmsSaveLastUpdateVersion(0);

					List<CFigureData> diflist = cfTable.getVersionChange();
					if (diflist != null && diflist.size() > 0) {
						// 角色版本有更新时
						String key = "1006";
						Controller control = new RequestDownSpriteResListWork(
								call, key);
						ResTaskManager.getInstance().addTask(key, control);
					}
				}
			} else {
				CFigureTable cfTable = new CFigureTable();
				List<CFigureData> diflist = cfTable.getVersionChange();
				if (diflist != null && diflist.size() > 0) {
					// 角色版本有更新时
					String key = "1006";
					Controller control = new RequestDownSpriteResListWork(
							call, key);
					ResTaskManager.getInstance().addTask(key, control);
				}
				setTaskResultFlag(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setTaskResultFlag(true);
		} finally {
			// Running finish in finally means the callback fires exactly once, whether the merge
			// succeeds or throws.
			finish();
		}
	}

	/**
	 * 装载人物数据
	 */
	public boolean addCFigureTable(CFigureTable cf, List<CFigureData> fdList) {
		// Returns false without touching the table when it is null or the list is null or empty.
		return cf != null && fdList != null && fdList.size() != 0 ? cf
				.addFigure(fdList) : false;
	}

	/**
	 * 装载下载列表数据
	 */
	public boolean addDownFigureTable(CDownImageAndScriptTable cdTable,
			List<DownImageScriptData> dsdList) {
		return cdTable != null && dsdList != null && dsdList.size() != 0 ? cdTable
				.addList(dsdList)
				: false;
	}

	public void receiveFailResult(BaseResult json) {
		setTaskResultFlag(true);
		finish();
	}

	public void receiveException(Exception e) {
		setTaskResultFlag(true);
		finish();
	}
}
