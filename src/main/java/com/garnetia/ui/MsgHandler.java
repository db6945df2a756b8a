/*
 * Shows the app's dialogs from a Handler: one for hiding the app in the background, one offering
 * new resource content for download, and one offering a new app version. Callers post a what code
 * through either sendMessage overload, and innerHandler builds the dialog on
 * InteractiveActivity.start. Its buttons call into the service, the resource task manager, the
 * timer tasks or the APK downloader. The dialog field holds the version dialog while it is up, so
 * repeated version messages show at most one.
 */
package com.garnetia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garnetia.R;
import com.garnetia.Time.CTask;
import com.garnetia.Time.TimeControl;
import com.garnetia.helper.rms.CTableRms;
import com.garnetia.helper.rms.CVersionRms;
import com.garnetia.httpx.DownApkTask;
import com.garnetia.httpx.NetUtil;
import com.garnetia.resource.controller.Controller;
import com.garnetia.resource.controller.DownSpriteWork;
import com.garnetia.resource.controller.ResTaskManager;
import com.garnetia.service.CMainService;
import com.garnetia.ui.mode.CModeMore;
import com.garnetia.util.Trace;

public final class MsgHandler {
	/**
	 * Message codes handled by innerHandler; any other code is ignored.
	 */
	public final static int MSG_EXIT = 0;
	public final static int MSG_UPDATERESOUCE = 1;
	public final static int MSG_UPDATEVERSION = 999;

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that constructs this MsgHandler.
	 */
	private innerHandler mHandler = new innerHandler();

	private AlertDialog dialog;

	/**
	 * Formats a byte count for the dialogs. Positive sizes are cut to kilobytes, and the decimal
	 * digit is the kilobyte remainder in hundreds, capped at 9. Sizes of zero or less keep the raw
	 * count with the byte suffix. Example: 1536000 gives l=1500 and last=min(476/100,9)=4, so the
	 * result is "1.4M".
	 */
	private String getFileSize(long size) {
		long onek = 1024;
		String sr = size + "字节";
		if (size > 0) {
			long l = size / onek;
			long last = Math.min((l % onek) / 100, 9);
			if (l > 0) {
				sr = (l / onek) + "." + last + "M";
			} else {
				sr = l + "." + last + "K";
			}
		}
		return sr;
	}

	class innerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Any exception in handling, including a missing service or activity, is caught at the
			// end and only printed.
			try {
				String appName = CMainService.getInstance().appContext
						.getString(R.string.app_name);
				switch (msg.what) {
				case MSG_EXIT: {
					AlertDialog dialog = new AlertDialog.Builder(
							InteractiveActivity.start)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("确认隐藏" + appName)
							.setMessage("精灵将暂时离开您的手机桌面，有新消息的时候您的精灵才会出现。")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dlgInterface,
												int which) {
											// Confirming hides the app: it broadcasts the
											// background action, tears down the More mode, stops
											// the game view and finishes the activity.
											CMainService.getInstance()
													.sendBroadcast(
															"com.garnetia.runtime_in_background");
											CModeMore.more.onDestroy();
											InteractiveActivity.gv
													.setRun(false);
											InteractiveActivity.start.finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dlgInterface,
												int which) {
										}
									})
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										public void onCancel(
												DialogInterface dlgInterface) {
										}
									}).create();

					dialog.show();
					break;
				}
				case MSG_UPDATERESOUCE: {
					CTableRms ctRms = ResTaskManager.getInstance().getRms();
					// Key 102 holds the resource download size. A zero may not be written yet, so
					// it is read again up to nine times with 100 ms sleeps, which blocks this
					// handler thread for about 0.9 s at most.
					int s = ctRms.getInt(102);
					if (s == 0) {
						int c = 10;
						while (--c > 0 && s == 0) {
							try {
								s = ctRms.getInt(102);
								Thread.yield();
								Thread.sleep(100);
								Thread.yield();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					String size = getFileSize(s);
					AlertDialog.Builder builder = new AlertDialog.Builder(InteractiveActivity.start);
					builder.setTitle(appName+"有新内容啦！");
					builder.setMessage("新内容需要联网更新后才能使用。大小：" + size
							+ " 建议使用wifi下载。更新过程中可能出现某些互动不可预览的情况，等待完成即可。\n*点击当前页面左下角红色图标可开启更新对话框。");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlgInterface,
										int which) {
									// Confirming queues a download worker under key "1007", stores
									// true under key 104 and marks the download as started.
									String key = "1007";
									Controller control = new DownSpriteWork(
											ResTaskManager.getInstance(), key);
									ResTaskManager.getInstance().addTask(key,
											control);
									ResTaskManager.getInstance().getRms().add(104, true);
									ResTaskManager.getInstance().setDownFileStart(true);
									CTask task = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
									// If the auto update check is due more than two minutes from
									// now, it is moved to 15 s from now and then repeats every 45
									// s.
									if (task != null && task.getTaskStartTime() - System.currentTimeMillis() >= 120 * 1000) {
										task.setTaskStartNowDelaySecond(15*1);
										task.setTaskPeroidChangeValue(0);
										task.setTaskPeroidTimeBySencond(45);//45s下载一次
									}
									
								}
							})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dlgInterface,
												int which) {
										}
									})
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										public void onCancel(
												DialogInterface dlgInterface) {
										}
									});
					
					AlertDialog dialog1 = builder.create();
					dialog1.show();
					break;
				}
				case MSG_UPDATEVERSION:
					// While dialog is non-null, further version messages do nothing.
					if (dialog == null) {
						StringBuffer sb = new StringBuffer();
						CVersionRms rms = new CVersionRms(CMainService.getInstance().appContext);
						String version = rms.getDowningVersion();
						if (TextUtils.isEmpty(version)) {
							version="未知";
						} else {
							version ="V"+version;
						}
						
						String size = "未知";
						// Uses the same retry as the resource size, up to nine extra reads 100 ms
						// apart; a size that stays at zero or below is shown as unknown.
						long s2 = rms.getVersionSize();

						if (s2 == 0) {
							int c = 10;
							while (--c > 0 && s2 == 0) {
								try {
									s2 = rms.getVersionSize();
									Thread.yield();
									Thread.sleep(100);
									Thread.yield();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
						if (s2 > 0) {
							size = getFileSize(s2);
						}
						
						sb.append("发现新版本:").append(version);
						sb.append("，大小:").append(size).append("\n");
						// The advice line depends on the network state: no network, a network
						// without wifi, or wifi connected.
						if (!NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
							sb.append("当前网络不可用，如有wifi条件，建议开启wifi后下载.\n");
						}else if(!NetUtil.isWifiConnected(CMainService.getInstance().appContext)){
							sb.append("当前Wifi不可用，建议开启wifi后下载.\n");
						}else{
							sb.append("当前网络良好，建议立即下载.\n");
						}
						
						if (rms.getIsForceUpdate()) {
							sb.append("*非常抱歉，由于你的版本不被兼容，必须升级才能正常运行!");
						} else {
							sb.append("*版本更新时，您可以在\"更多\"页 签中查看更新情况!");
						}
						// Records in the version store that the update notice was given.
						rms.setIsNoticeUpdate(true);
						Trace.i("Lee", "start down");
						AlertDialog.Builder builder = new AlertDialog.Builder(InteractiveActivity.start)
						.setTitle(appName+"更厉害啦!")
						.setMessage(sb.toString())
						.setPositiveButton("马上更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlgInterface,
											int which) {
										// The download starts only when a network is available;
										// otherwise a toast reports it, and the dialog field is
										// cleared either way.
										if (NetUtil.isNetworkAvailable(
												CMainService.getInstance().appContext)) {
											DownApkTask.getInstance().startDown();
										} else {
											String text = CMainService.getInstance().appContext
											.getString(R.string.netunvailable);
											CMainService.getInstance().showToast(text);
										}
										dialog = null;
									}
								});
						if (!rms.getIsForceUpdate()) {
							builder.setNegativeButton("以后再说",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dlgInterface,
												int which) {
												dialog = null;
										}
									});
						} else {
							// A forced update cannot be dismissed with back, and its only other
							// button closes the app.
							builder.setCancelable(false);
							builder.setNegativeButton("关闭",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dlgInterface,
												int which) {
											dialog = null;
											InteractiveActivity.gv.setRun(false);
											InteractiveActivity.start.finish();
										}
									});
						}
						builder.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(
											DialogInterface dlgInterface) {
										// Back press on a dialog that is not forced ends here,
										// clearing the field so a later version message can show
										// again.
										dialog = null;
									}
								});
						rms.close();
						dialog = builder.create();
						dialog.show();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both overloads do nothing if mHandler is null; otherwise they queue the message for
	 * handleMessage.
	 */
	public void sendMessage(Message msg) {
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public void sendMessage(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

}
