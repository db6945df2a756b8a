/*
 * Foreground service that owns the app's overlay windows and background loops. onCreate sets up
 * screen scaling, sound, a notification channel, receivers, a network callback, a database
 * upgrade, the update task and a one-second ticker on the main looper. It then picks the first
 * window from UserManager's stored flags. Other classes drive the service through sendMsg codes,
 * handled in onMsg on the main thread, and through playFlash, showToast and the XMPP helpers.
 * onDestroy removes windows, receivers and callbacks, and shuts XMPP down on a separate thread.
 */
package com.garnetia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.briterix.dtd.json.MsgHead;
import com.garnetia.R;
import com.garnetia.Time.CTask;
import com.garnetia.Time.CTaskEvent;
import com.garnetia.Time.ITaskCallback;
import com.garnetia.Time.TimeControl;
import com.garnetia.audio.Sound;
import com.garnetia.birth.BirthViewControl;
import com.garnetia.birth.SetFairyIDViewControl;
import com.garnetia.birth.UnfinishedBirthViewControl;
import com.garnetia.helper.db.DBManager;
import com.garnetia.helper.db.LocalContactManager;
import com.garnetia.helper.db.UserManager;
import com.garnetia.httpx.DownApkTask;
import com.garnetia.localInteract.MainViewControl;
import com.garnetia.mode.msg.CSendMsg;
import com.garnetia.mode.user.CUserData;
import com.garnetia.resource.controller.ResTaskManager;
import com.garnetia.share.CSharePacketWriter;
import com.garnetia.sms.SmsConnection;
import com.garnetia.sms.SmsListBroadcastReceiver;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.util.Config;
import com.garnetia.util.MyUtil;
import com.garnetia.util.Trace;
import com.garnetia.view.CBaseView;
import com.garnetia.view.CSpriteView;
import com.garnetia.viewlistener.IFlashPlayListener;
import com.garnetia.viewlistener.ISpriteControl;
import com.garnetia.viewlistener.ITouchEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主服务：桌面精灵窗口、后台任务(计时器、资源更新、版本检查、分享、XMPP)和 sendMsg 消息分发。
 * 服务未运行时 getInstance() 为 null。
 */
public class CMainService extends Service {

	/**
	 * Set first in onCreate, with appContext just after, because the UserManager constructor
	 * reached from showWindow reads both.
	 */
	private static CMainService instance = null;

	public static CMainService getInstance() {
		return instance;
	}

	public Context appContext;
	public Sound sound;
	/** 布局尺寸(逻辑单位)，绘制时按 mZoomX/mLayoutY 缩放到真实像素 */
	public int mSW = 480;
	public int mSH = 800;
	/** 应用可用区域的真实像素 */
	public int trueSW, trueSH;
	/** 整个屏幕的像素 */
	public int mAllSW, mAllSH;
	/**
	 * mZoomX is trueSW/480 and mLayoutY is trueSH/800; mBmpZoom is the smaller and mMaxZoom the
	 * larger. For example, 1080x1920 gives 2.25 and 2.4, so bitmaps scale by 2.25.
	 */
	public float mZoomX = 1, mLayoutY = 1, mBmpZoom = 1, mMaxZoom = 1;
	public boolean mIsZoom;
	/** 隐藏模式：精灵离开桌面，有新消息时才出现 */
	public boolean isRuntimeInBackGround = false;
	/** 通话中(新消息不响铃) */
	public boolean mIsCalling = false;

	private static final String PREFS = "mainservice";
	private static final String CHANNEL = "garnetia";
	private static final String TASK_UPDATE = "AutoCheckUpdateTask";
	private static final String ACTION_INSTALL = "com.garnetia.INSTALL_APK";
	private static final String ACTION_INSTALL_RESULT = "com.garnetia.INSTALL_RESULT";
	/** 桌面精灵窗口大小(逻辑单位，按 mBmpZoom 缩放) */
	private static final int DESK_W = 200, DESK_H = 240;

	private WindowManager mWm;
	private AudioManager mAudio;
	private CBaseView mDeskView; // 桌面小窗口：蛋或精灵
	private WindowManager.LayoutParams mDeskParams;
	private boolean mDeskShown;
	private CBaseView mFullView; // 全屏窗口：出生或选择精灵
	private CSpriteView mFlashView; // 消息播放
	private View mAgreementView; // 用户协议
	private CSharePacketWriter mShareWriter;
	/**
	 * Volatile because the ticker, onDestroy and callers of isOnline or sendSmackMsg on other
	 * threads all read it.
	 */
	private volatile CSmackService mSmack;
	/**
	 * Keyed by each receiver's end action. Touched only on the main thread, in onMsg and
	 * onDestroy.
	 */
	private final HashMap<String, SmsListBroadcastReceiver> mSmsReceivers = new HashMap<String, SmsListBroadcastReceiver>();
	private ConnectivityManager.NetworkCallback mNetCallback;

	/**
	 * Runs on the main looper. An exception from onMsg is caught and printed, so one bad message
	 * does not stop the service.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				onMsg(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 每秒：计时器任务、通话状态；登录后(UserManager 在后台注册登录)启动 XMPP */
	private final Runnable mTicker = new Runnable() {
		// Reposts itself every second until onDestroy removes all handler callbacks. mIsCalling is
		// true during a call and while ringing; checkSmack returns at once once mSmack is set.
		public void run() {
			TimeControl.getCurrentTimeControl().checkTime();
			int mode = mAudio.getMode();
			mIsCalling = mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE;
			checkSmack();
			mHandler.postDelayed(this, 1000);
		}
	};

	private final Runnable mNetUp = new Runnable() {
		public void run() {
			sendBroadcast("com.garnetia.NET_IS_CONNECTED");
			DownApkTask.getInstance().startDownTask();
		}
	};

	private final BroadcastReceiver mRuntimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than the background one counts as foreground.
			isRuntimeInBackGround = "com.garnetia.runtime_in_background".equals(intent.getAction());
			if (isRuntimeInBackGround)
				hideDesk();
			else
				showDesk();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		Config.initURL();
		initScreen();
		mAudio = (AudioManager) getSystemService(AUDIO_SERVICE);
		sound = new Sound();
		sound.initSounds();
		sound.setAudioManager(mAudio);
		// Restores the saved voice setting without writing it back; the default is on.
		setVoice(true, getSharedPreferences(PREFS, 0).getBoolean("voice", true));

		NotificationManager nm = getSystemService(NotificationManager.class);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
				NotificationManager.IMPORTANCE_LOW));
		try {
			// A failure here is only printed, and the rest of onCreate still runs.
			startForeground(1, notice(getString(R.string.app_name), null).setOngoing(true).build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		IntentFilter f = new IntentFilter("com.garnetia.runtime_in_background");
		f.addAction("com.garnetia.runtime_in_foreground");
		registerReceiver(mRuntimeReceiver, f);
		mNetCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				// The callback arrives on a ConnectivityManager thread, so the work is posted to
				// the main handler.
				mHandler.post(mNetUp);
			}
		};
		try {
			getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(mNetCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 装新版本后按上次的版本号升级数据库(第一次运行是 0，建足迹表)
		SharedPreferences prefs = getSharedPreferences(PREFS, 0);
		int version = MyUtil.getVersionCode(this);
		// dbversion is updated only when updateVersion returns true, so a failed upgrade is
		// retried from the same old version on the next start.
		if (prefs.getInt("dbversion", 0) != version
				&& DBManager.getInstance().updateVersion(prefs.getInt("dbversion", 0)))
			prefs.edit().putInt("dbversion", version).commit();

		mShareWriter = new CSharePacketWriter();
		startUpdateTask();
		DownApkTask.getInstance().startDownTask();
		mHandler.post(mTicker);
		try {
			// Runs last, after sound, the ticker and the tasks are ready; a failure is only
			// printed.
			showWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handles two actions: the install notification's PendingIntent with the apk path, and the
		// PackageInstaller commit callback. Of the commit statuses, only
		// STATUS_PENDING_USER_ACTION is acted on.
		if (intent != null && ACTION_INSTALL.equals(intent.getAction())) {
			installApk(new File(intent.getStringExtra("apk")));
		} else if (intent != null && ACTION_INSTALL_RESULT.equals(intent.getAction())
				&& intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
			// 安装器要用户确认
			Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
			confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(confirm);
		}
		// START_STICKY lets the system restart the service with a null intent, hence the null
		// checks above.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Drops the ticker, mNetUp and queued messages before the windows are torn down, so no
		// later callback touches destroyed views.
		mHandler.removeCallbacksAndMessages(null);
		try {
			unregisterReceiver(mRuntimeReceiver);
			for (SmsListBroadcastReceiver r : mSmsReceivers.values())
				unregisterReceiver(r);
			mSmsReceivers.clear();
			getSystemService(ConnectivityManager.class).unregisterNetworkCallback(mNetCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeFlash();
		closeAgreement();
		closeFull();
		closeDesk();
		mShareWriter.shutdown();
		// The field is cleared first, so isOnline and sendSmackMsg stop using the service.
		// exitService runs on its own thread to keep network work off the main thread.
		final CSmackService smack = mSmack;
		mSmack = null;
		if (smack != null) {
			new Thread() {
				public void run() {
					smack.exitService();
				}
			}.start();
		}
		sound.relase();
		instance = null;
		super.onDestroy();
	}

	private void initScreen() {
		mWm = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWm.getDefaultDisplay().getMetrics(dm);
		trueSW = dm.widthPixels;
		trueSH = dm.heightPixels;
		// getMetrics gives the app area; getRealMetrics gives the whole display, system bars
		// included.
		mWm.getDefaultDisplay().getRealMetrics(dm);
		mAllSW = dm.widthPixels;
		mAllSH = dm.heightPixels;
		mZoomX = trueSW / (float) mSW;
		mLayoutY = trueSH / (float) mSH;
		mBmpZoom = Math.min(mZoomX, mLayoutY);
		mMaxZoom = Math.max(mZoomX, mLayoutY);
		// False only at exactly 480x800.
		mIsZoom = mZoomX != 1 || mLayoutY != 1;
		FlashSprite.setZoomable(mIsZoom);
		FlashSprite.setZoom(mBmpZoom, mBmpZoom);
		Trace.i("Zero", "screen " + trueSW + "x" + trueSH + " zoom " + mZoomX + "," + mLayoutY);
	}

	/**
	 * 资源更新检查。调用方有任务要做时会把周期改成 15/30/45 秒；检查完空闲了再恢复 30 分钟。
	 */
	private void startUpdateTask() {
		// Returns early if the task is already registered, so repeated calls never add a second
		// loop. The first run is 10 seconds after adding, then every 30 minutes.
		if (TimeControl.getCurrentTimeControl().getTask(TASK_UPDATE) != null)
			return;
		CTaskEvent task = new CTaskEvent(TASK_UPDATE);
		task.setLoopTask(true);
		task.setTaskStartNowDelaySecond(10);
		task.setTaskPeroidTimeByMinute(30);
		TimeControl.getCurrentTimeControl().addTask(task, new ITaskCallback() {
			@Override
			public void onTaskHappen(CTask task) {
				// When checkTask reports nothing to do, the period goes back to 30 minutes;
				// otherwise the period ResTaskManager set stays.
				if (!ResTaskManager.getInstance().checkTask())
					task.setTaskPeroidTimeByMinute(30);
			}
		});
	}

	private WindowManager.LayoutParams params(int w, int h) {
		// An overlay window that never takes key focus, anchored top-left so x and y are screen
		// coordinates.
		WindowManager.LayoutParams p = new WindowManager.LayoutParams(w, h,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		p.gravity = Gravity.LEFT | Gravity.TOP;
		return p;
	}

	/**
	 * Returns whether the view was added; callers track shown state from the result.
	 */
	private boolean addWindow(View v, WindowManager.LayoutParams p) {
		try {
			mWm.addView(v, p);
			return true;
		} catch (Exception e) {
			e.printStackTrace(); // 没有悬浮窗权限
			return false;
		}
	}

	private void removeWindow(View v) {
		try {
			mWm.removeView(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setControl(CBaseView v, Object control) {
		// The control must implement both interfaces; otherwise the cast throws
		// ClassCastException.
		v.setSpriteControl((ISpriteControl) control);
		v.setTouchEventListener((ITouchEventListener) control);
	}

	/** 按用户状态选窗口：未出生→出生界面；有旧精灵待选→选择界面；否则桌面精灵 */
	private void showWindow() {
		UserManager um = UserManager.getInstance();
		if (um == null || !um.isCreatedFairyID())
			showFull(false);
		else if (!TextUtils.isEmpty(um.getSelectFairyID()) && !um.isFinishSelectFairyID())
			showFull(true);
		else
			showDesk();
	}

	/** 桌面窗口：已出生是精灵(MainViewControl)，否则是蛋(UnfinishedBirthViewControl) */
	private void showDesk() {
		UserManager um = UserManager.getInstance();
		boolean born = um != null && um.isCreatedFairyID();
		// If the existing desk view's control type no longer matches the born state (egg or
		// fairy), it is destroyed and rebuilt.
		if (mDeskView != null && (mDeskView.getSpriteControl() instanceof MainViewControl) != born)
			closeDesk();
		if (mDeskView == null) {
			mDeskView = new CBaseView(this);
			mDeskParams = params((int) (DESK_W * mBmpZoom), (int) (DESK_H * mBmpZoom));
			mDeskView.setLayoutParams(mDeskParams);
			setControl(mDeskView, born ? new MainViewControl(this, mDeskView)
					: new UnfinishedBirthViewControl(this, mDeskView));
		}
		if (!mDeskShown) {
			mDeskView.startUpdateLoop();
			// mDeskShown takes addWindow's result, so after a failed add the next showDesk tries
			// again.
			mDeskShown = addWindow(mDeskView, mDeskParams);
		}
	}

	/** 移走桌面窗口但保留控制(隐藏模式下仍收新消息) */
	private void hideDesk() {
		if (mDeskShown) {
			mDeskShown = false;
			mDeskView.stopUpdateLoop();
			removeWindow(mDeskView);
		}
	}

	private void closeDesk() {
		// The window is removed before the view is destroyed.
		hideDesk();
		if (mDeskView != null) {
			mDeskView.onDestroy();
			mDeskView = null;
		}
	}

	/** 全屏窗口：出生(false) 或 选择新旧精灵(true) */
	private void showFull(boolean setFairyId) {
		// Only one full-screen window exists at a time; any previous one is closed first.
		closeFull();
		mFullView = new CBaseView(this);
		mFullView.setIsCanMoved(false);
		WindowManager.LayoutParams p = params(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		mFullView.setLayoutParams(p);
		setControl(mFullView, setFairyId ? new SetFairyIDViewControl(this, mFullView)
				: new BirthViewControl(this));
		mFullView.startUpdateLoop();
		addWindow(mFullView, p);
	}

	private void closeFull() {
		if (mFullView != null) {
			removeWindow(mFullView);
			mFullView.onDestroy();
			mFullView = null;
		}
	}

	private void showAgreement() {
		if (mAgreementView != null)
			return;
		mAgreementView = LayoutInflater.from(this).inflate(R.layout.protocol, null);
		((WebView) mAgreementView.findViewById(R.id.web)).loadUrl("file:///android_asset/protocol.html");
		mAgreementView.findViewById(R.id.btclose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeAgreement();
			}
		});
		if (!addWindow(mAgreementView, params(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT)))
			mAgreementView = null;
	}

	private void closeAgreement() {
		if (mAgreementView != null) {
			removeWindow(mAgreementView);
			mAgreementView = null;
		}
	}

	/** 播放收到的消息(全屏覆盖层)，x,y 为精灵在屏幕上的位置 */
	public void playFlash(final ArrayList<MsgHead> msgs, final float x, final float y) {
		// Callable from any thread, because all window work is posted to the main thread. While
		// the overlay exists, a new call reuses it and passes the new list and position.
		mHandler.post(new Runnable() {
			public void run() {
				if (mFlashView == null) {
					mFlashView = new CSpriteView(CMainService.this);
					WindowManager.LayoutParams p = params(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT);
					mFlashView.setLayoutParams(p);
					mFlashView.setPlayListener(new IFlashPlayListener() {
						public void onPlayFinish() {
							// Closed through the handler, so the removal runs on the main thread
							// after this callback returns.
							mHandler.post(new Runnable() {
								public void run() {
									closeFlash();
								}
							});
						}
					});
					if (!addWindow(mFlashView, p)) {
						mFlashView.onDestroy();
						mFlashView = null;
						return;
					}
				}
				mFlashView.setPlayPosition(x, y);
				mFlashView.setPlayList(msgs);
			}
		});
	}

	private void closeFlash() {
		if (mFlashView != null) {
			removeWindow(mFlashView);
			mFlashView.onDestroy();
			mFlashView = null;
		}
	}

	/**
	 * Callable from any thread; each code is handled in onMsg on the main thread.
	 */
	public void sendMsg(int what) {
		mHandler.sendEmptyMessage(what);
	}

	public void sendMsg(int what, int delayMs) {
		mHandler.sendEmptyMessageDelayed(what, delayMs);
	}

	public void sendMsg(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	private void onMsg(Message msg) {
		switch (msg.what) {
		case 8001: // 显示桌面精灵(或蛋)
			showDesk();
			break;
		case 8002: // 点了蛋：出生界面
			showFull(false);
			break;
		case 8003: // 关蛋
			closeDesk();
			break;
		case 8004: // 关出生界面
			closeFull();
			break;
		case 8007: // 出生完成
			closeFull();
			showWindow();
			break;
		case 8009: // 用户协议
			showAgreement();
			break;
		case 8012: // 保留新精灵
		case 8013: // 换回旧精灵
			closeFull();
			// Only 8013 reloads the sprite, so the desk shows the restored old fairy; 8012 keeps
			// the current one.
			if (msg.what == 8013 && mDeskView != null && mDeskView.getSpriteControl() instanceof MainViewControl)
				((MainViewControl) mDeskView.getSpriteControl()).reloadSprite(this);
			showDesk();
			break;
		case 8014: // 播放中点了回复：主界面接手，关掉覆盖层
			if (mFlashView != null)
				mFlashView.finish();
			break;
		case 9005: // 注册短信结果：UserManager.login() 已经在等它，这里无事可做
			break;
		case 9009: // 长按精灵：主界面
			Intent it = new Intent(this, InteractiveActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			break;
		case 9010: // 出生足迹已记录：上传本地足迹
			new Thread() {
				public void run() {
					LocalContactManager.getInstance().uploadFootprint();
				}
			}.start();
			break;
		case 9011: { // 发一批短信，结果由 SmsListBroadcastReceiver 计数并提示
			SmsConnection sms = (SmsConnection) msg.obj;
			// A batch with zero messages sends nothing and registers no receiver.
			if (sms.getSmsCount() > 0) {
				SmsListBroadcastReceiver r = new SmsListBroadcastReceiver(sms.getSmsCount());
				mSmsReceivers.put(r.getSMS_END_ACTION(), r);
				registerReceiver(r, new IntentFilter(r.getSMS_END_ACTION()));
				sms.send(r.getSMS_END_ACTION());
			}
			break;
		}
		case 9012: { // 一批短信结果齐了
			// msg.obj is the end-action string used as the key when the batch was sent.
			SmsListBroadcastReceiver r = mSmsReceivers.remove((String) msg.obj);
			if (r != null)
				unregisterReceiver(r);
			break;
		}
		}
	}

	/** 已登录(有 XMPP 帐号)而消息服务还没起来时启动它 */
	private synchronized void checkSmack() {
		// Synchronized because the ticker and reLogin, which may run on any thread, both call it;
		// at most one service is created. The login itself runs on a new thread.
		if (mSmack != null)
			return;
		final CUserData u = CUserData.getSingleUser();
		if (TextUtils.isEmpty(u.getXMPPAccount()))
			return;
		mSmack = new CSmackService(this);
		final CSmackService smack = mSmack;
		new Thread() {
			public void run() {
				smack.login(u.getXMPPAccount(), u.getXMPPPassword(), "android");
			}
		}.start();
	}

	public boolean isOnline() {
		return mSmack != null && mSmack.isOnLine();
	}

	public void reLogin() {
		final CSmackService smack = mSmack;
		// With no service yet, this only tries to start one.
		if (smack == null) {
			checkSmack();
			return;
		}
		new Thread() {
			public void run() {
				smack.reLogin();
			}
		}.start();
	}

	public void sendSmackMsg(CSendMsg msg) {
		// Does nothing when XMPP has not been started.
		if (mSmack != null)
			mSmack.sendSmackMsg(msg);
	}

	public void showToast(final String text) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(CMainService.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 本应用内的广播 */
	public void sendBroadcast(String action) {
		// setPackage limits delivery to receivers inside this app.
		sendBroadcast(new Intent(action).setPackage(getPackageName()));
	}

	public CSharePacketWriter getmCShareTheard() {
		return mShareWriter;
	}

	/** 声音开关；restore 为 true 时只是恢复保存的设置 */
	public void setVoice(boolean restore, boolean on) {
		sound.setSwitch(on);
		if (!restore)
			getSharedPreferences(PREFS, 0).edit().putBoolean("voice", on).commit();
	}

	public int getProcessPercent() {
		return UserManager.getInstance().getProcessPercent();
	}

	public String getProcessStatusInfo() {
		return UserManager.getInstance().getProcessStatusInfo();
	}

	/**
	 * The channel is created in onCreate. Notification ids are fixed: 1 for the foreground notice,
	 * 2 for showNotify and 3 for install, so each replaces its previous notice.
	 */
	private Notification.Builder notice(String title, String text) {
		return new Notification.Builder(this, CHANNEL).setSmallIcon(R.drawable.icon)
				.setContentTitle(title).setContentText(text);
	}

	public void showNotify(String title, String text) {
		getSystemService(NotificationManager.class).notify(2, notice(title, text).build());
	}

	/** 新版本已下载：点通知安装 */
	public void notifyToInstallApk(File apk) {
		Intent it = new Intent(this, CMainService.class).setAction(ACTION_INSTALL)
				.putExtra("apk", apk.getAbsolutePath());
		// Request code 0 with FLAG_UPDATE_CURRENT makes the newest apk path replace the extra in
		// the pending intent.
		PendingIntent pi = PendingIntent.getService(this, 0, it,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		getSystemService(NotificationManager.class).notify(3,
				notice(getString(R.string.app_name), "新版本已下载，点击安装").setContentIntent(pi)
						.setAutoCancel(true).build());
	}

	/** 交给系统安装器(会话方式，不需要文件 URI)，需要用户确认时由 onStartCommand 打开确认界面 */
	public void installApk(File apk) {
		try {
			PackageInstaller pi = getPackageManager().getPackageInstaller();
			// Streams the file into an install session, fsyncs and commits. On any error before
			// the commit finishes the session is abandoned, and it is closed in every case.
			int id = pi.createSession(new PackageInstaller.SessionParams(
					PackageInstaller.SessionParams.MODE_FULL_INSTALL));
			PackageInstaller.Session s = pi.openSession(id);
			try {
				try (InputStream in = new FileInputStream(apk);
						OutputStream out = s.openWrite("update.apk", 0, apk.length())) {
					byte[] buf = new byte[65536];
					int n;
					// read returns -1 at the end of the file, which ends the loop.
					while ((n = in.read(buf)) > 0)
						out.write(buf, 0, n);
					s.fsync(out);
				}
				Intent it = new Intent(this, CMainService.class).setAction(ACTION_INSTALL_RESULT);
				// Mutable so the installer can add the status extras that onStartCommand reads.
				// The session id as request code keeps each session's callback distinct.
				s.commit(PendingIntent.getService(this, id, it,
						PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
			} catch (Exception e) {
				s.abandon();
				throw e;
			} finally {
				s.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
