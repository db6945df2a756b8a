/*
 * Hosts the main interactive screen, or sends the user to MainActivity and finishes when no
 * CMainService instance exists. On create it stores the screen size minus the status bar in static
 * SW/SH and wires a hidden text-input panel. It also hides a sprite overlay, resets upgrade flags,
 * warms CRecommendStaticBean on a worker thread and pushes one root view onto the cleared CStack.
 * Public static fields expose the live instance, GameView, input panel and resources to other
 * classes, and onDestroy nulls them. Lifecycle callbacks pause and resume the GameView and overlay
 * loop, and picker results open a gallery view.
 */
package com.garnetia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garnetia.MainActivity;
import com.garnetia.R;
import com.garnetia.helper.db.UserManager;
import com.garnetia.helper.rms.CVersionRms;
import com.garnetia.httpx.DownApkTask;
import com.garnetia.httpx.NetUtil;
import com.garnetia.mode.ui.CPhonePic;
import com.garnetia.mode.ui.CRecommendStaticBean;
import com.garnetia.service.CMainService;
import com.garnetia.share.CShareView;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.ui.mode.CAddUserView;
import com.garnetia.ui.mode.CModeInteractive;
import com.garnetia.ui.navigation.CNaviGalleryView;
import com.garnetia.ui.navigation.CNaviIndexView;
import com.garnetia.ui.navigation.CNaviTopView;
import com.garnetia.util.Config;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.MyUtil;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;
import com.garnetia.view.CSpriteView;
import com.garnetia.viewlistener.IFlashPlayListener;
import com.briterix.dtd.json.MsgHead;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class InteractiveActivity extends Activity {
	private Handler mHandler;
	// 当前Activity的引用
	public static InteractiveActivity start = null;
	
	public static GameView gv = null;
	/**
	 * Screen width, and screen height minus the status bar height, both set in onCreate and read
	 * by the overlay sizing in showFlashView.
	 */
	public static int SW;
	public static int SH;
	
	private CStack cs;
	/**
	 * Bitmap cache created lazily by getImgMap and emptied by releaseMap, which recycles every
	 * bitmap and sets the field back to null.
	 */
	public static HashMap<String, Bitmap> hashMap_MoveApplications = null;
	
	public static RelativeLayout relayout;
	public static EditText laInput;

	private MsgHandler msgHandler;
	public CSpriteView mFlash;
	public static Resources mResources;
	private int mToolbarHeight;
	private FrameLayout frLayout;
	/**
	 * Set when onCreate redirects before initialising anything, so onPause, onResume and onDestroy
	 * skip all work that needs the uninitialised fields.
	 */
	private boolean mStartServiceOnly = false;// 只启动服务就可结束

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Trace.i("Zero", "InteractiveActivity onCreate");
		try {
			super.onCreate(savedInstanceState);
			// Without a running service the activity starts MainActivity and finishes at once,
			// leaving mHandler, cs and the views unset.
			if (CMainService.getInstance() == null) {
				startActivity(new Intent(this, MainActivity.class));
				mStartServiceOnly = true;
				finish();
				return;
			}

			mHandler = new Handler();

			Trace.i("xmpp", "InteractiveActivity onCreate..");
			start = this;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			mResources = getResources();
			// 通过反射读取状态栏高度
			try {
				// Reads the platform's internal status bar dimension id by reflection; if any step
				// throws, mToolbarHeight stays 0 and SH becomes the full display height.
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimens = dimenClass.newInstance();
				Field statusHeightField = dimenClass.getField("status_bar_height");
				int i = Integer.parseInt(statusHeightField.get(dimens).toString());
				mToolbarHeight = getResources().getDimensionPixelSize(i);
			} catch (Exception e) {
				e.printStackTrace();
			}

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			SW = dm.widthPixels;
			// For example, a 1920-pixel-high display with a 75-pixel status bar gives SH = 1845.
			SH = dm.heightPixels - mToolbarHeight;
			Trace.d("Zero", "SW " + SW + ", SH " + SH);
			
			cs = CStack.getInstance();
			createHashMap();

			setContentView(R.layout.uif);

			gv = (GameView) findViewById(R.id.gv);

			relayout = (RelativeLayout) findViewById(R.id.input);
			laInput = (EditText) relayout.findViewById(R.id.input_name1);
			Button clearButton = (Button) relayout.findViewById(R.id.clear);

			// Enter is consumed on both down and up, but only the up event hides the panel and
			// toggles the soft keyboard; other keys return false and are handled normally.
			laInput.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							relayout.setVisibility(View.GONE);
							((InputMethodManager) start
									.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						return true;
					} else {
						return false;
					}
				}
			});
			laInput.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String string = "" + laInput.getText();
					try {
						// The limit is 140 bytes in GBK, where a Chinese character takes two
						// bytes, so about 70 Chinese characters or 140 ASCII ones fit.
						if (string.getBytes("GBK").length > 140) {
							Trace.d("Zero", "laInput:" + string);
							try {
								String getstr = StrUtil.getStringByteLenth(string, 140, true);
								Trace.d("Zero", "setlaInput:" + getstr);
								// setText fires this listener again, so the byte check reruns on
								// the shortened text.
								laInput.setText(getstr);
								// setText moves the cursor, so it is put back at the end of the
								// text.
								laInput.setSelection(laInput.length()); // 设置光标位置
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});

			clearButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					relayout.setVisibility(View.GONE);
					((InputMethodManager) start.getSystemService(INPUT_METHOD_SERVICE))
							.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});

			try {
				mFlash = (CSpriteView) findViewById(R.id.flash);
				if (mFlash == null) {
					Trace.i("Zero", "======mFlash is null==========");
					// Returning here ends onCreate entirely, skipping msgHandler, the upgrade
					// check, the preload thread and the initial CStack push.
					return;
				}
				// The overlay stays hidden at full SW x SH size until showFlashView makes it
				// visible.
				mFlash.setLayoutParams(new FrameLayout.LayoutParams(SW, SH));
				mFlash.setVisibility(View.GONE);
				frLayout = (FrameLayout) findViewById(R.id.flashgroup);
			} catch (Exception e) {
				e.printStackTrace();
			}

			msgHandler = new MsgHandler();
			try {
				// 升级
				CVersionRms crms = new CVersionRms(CMainService.getInstance().appContext);
				// 如果是最新版本，则不记录下载数据
				String defver = "";
				if (Config.isDebugVersion) {
					defver = CMainService.getInstance().getString(R.string.testVersion);
				} else {
					defver = MyUtil.getVersionName(CMainService.getInstance().appContext);
				}
				// When the stored current version equals the running one (the testVersion string
				// in debug builds), the installed and download-finished flags are cleared in
				// storage and in DownApkTask.
				if (defver.equals(crms.getCurVersion(""))) {
					crms.setIsInstalled(false);
					crms.setIsDownFinished(false);
					DownApkTask.getInstance().setApkDownFinish(false);
				}
				crms.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Because waitsort is set false on the first pass, the loop body runs once: it creates
			// CRecommendStaticBean off the UI thread, then sleeps 50 ms.
			new Thread(new Runnable() {
				public void run() {
					boolean waitsort = true;
					while (waitsort) {
						CRecommendStaticBean.getInstance();
						waitsort = false;
						try {
							Thread.sleep(50);
							Thread.yield();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			Trace.i("LEN", "CRecommendStaticBean getInstance onInteractiveActivity onCreate");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 接收IntentMsg
			Intent mIntent = getIntent();
			// The stack is emptied first so exactly one root view is pushed: CNaviTopView with
			// "ID" from the "fromid" extra (empty string when absent) if "toineractive" is true,
			// else CNaviIndexView. Exceptions here are silently dropped.
			CStack.getInstance().popAll();
			boolean hasMsg = false;
			if (mIntent != null)
				hasMsg = mIntent.getBooleanExtra("toineractive", false);
			if (hasMsg) {
				String fromid = mIntent.getStringExtra("fromid");
				if (TextUtils.isEmpty(fromid)) {
					fromid = "";
				}

				Bundle b = new Bundle();
				b.putString("ID", fromid);
				CNaviTopView dongtai = new CNaviTopView();
				CStack.getInstance().push(dongtai, null, b);
			} else {
				CNaviIndexView index = new CNaviIndexView();
				CStack.getInstance().push(index, null, null);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Trace.i("Zero", "InteractiveActivity onSaveInstanceState");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Trace.i("Zero", "InteractiveActivity onRestoreInstanceState");
	}
	
	/**
	 * Callable from any thread because the view work is posted to the UI thread.
	 */
	public void showFlashView(final MsgHead msg, final CSpriteView.ShowType type,final boolean isPreview) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					mFlash.setPreview(isPreview);
					
					mFlash.setShowType(type);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(SW, SH);
					mFlash.setLayoutParams(params);
					mFlash.setVisibility(View.VISIBLE);
					// The play point is half the service width plus 50 and half its height; with
					// mSW 720 and mSH 1280 that is (410, 640).
					mFlash.setPlayPosition((CMainService.getInstance().mSW >> 1) + 50,
							CMainService.getInstance().mSH >> 1);
					mFlash.setPlayList(msg);
					// The listener hides the overlay again when playback finishes.
					mFlash.setPlayListener(mflashListener);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createHashMap() {
	}

	@Override
	public void finish() {
		super.finish();
	}

	protected void onPause() {
		if (!mStartServiceOnly) {
			if (gv != null)
				gv.stop();
			// The overlay's update loop is stopped only while it is shown, matching the restart
			// condition in onResume.
			if (mFlash != null && mFlash.isShown()) {
				mFlash.stopUpdateLoop();
			}
		}
		super.onPause();
		Trace.i("Zero", "InteractiveActivity onPause=");
	}

	protected void onResume() {
		super.onResume();
		if (!mStartServiceOnly) {
			Trace.i("Zero", "InteractiveActivity onResume=");
			CSpriteManager.printList();
			// needchek is set true on every resume.
			CModeInteractive.needchek = true;
			try {
				// If the service or the GameView is gone, the activity redirects to MainActivity,
				// finishes and clears the static instance.
				if (CMainService.getInstance() != null && gv != null) {
					// 如果掉线，重新登录
					if (NetUtil.isNetworkAvailable(getApplicationContext())
							&& UserManager.getInstance().isReceivedOnceAllData()
							&& !CMainService.getInstance().isOnline()) {
						CMainService.getInstance().reLogin();
					}
					// An empty user list after a full data load is reloaded from storage and
					// re-sorted.
					if (UserManager.getInstance().isEmptyUser() && UserManager.getInstance().isReceivedOnceAllData()) {
						UserManager.getInstance().readLiveUserByLeftJoin();// 重新读取
						UserManager.getInstance().sortUserList();
					}
					if (gv != null) {
						gv.Start();
					}
					if (mFlash != null && mFlash.isShown()) {
						mFlash.startUpdateLoop();
					}
				} else {
					Intent intent = new Intent(InteractiveActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					start = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onStart() {
		super.onStart();
		Trace.i("Zero", "InteractiveActivity onStart=");
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		// While the overlay is showing, Back is swallowed here and handled on key up.
		if (keyCode == KeyEvent.KEYCODE_BACK && (mFlash != null && mFlash.isShown())) {
			return true;
		} else {

			KeyHandler.g_nKeyA = KeyHandler.getKey(keyCode);
			// Other keys are mapped by KeyHandler, stored in g_nKeyA and OR-ed into
			// g_nFastCurrentKey; false is returned without calling super.
			KeyHandler.g_nFastCurrentKey |= KeyHandler.g_nKeyA;
			return false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && (mFlash != null && mFlash.isShown())) {
			// Back released while the overlay is showing finishes the overlay instead of leaving
			// the activity.
			mFlash.finish();
			return true;
		} else {
			KeyHandler.g_nKeyB = KeyHandler.getKey(keyCode);
			// Clears the released key's bits from the pressed mask, e.g. mask 0b0110 with key bits
			// 0b0010 becomes 0b0100.
			KeyHandler.g_nFastCurrentKey &= ~KeyHandler.g_nKeyB;
			return super.onKeyUp(keyCode, event);
		}
	}

	public void openNet() {
		// Request code 0 matches neither case in onActivityResult, so returning from settings
		// pushes no view.
		startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
	}

	protected void onDestroy() {
		if (mStartServiceOnly) {
			super.onDestroy();
		} else {
			try {
				Trace.i("Zero", "InteractiveActivity onDestroy start "
						+ System.currentTimeMillis()
						/ 1000);
				
				// Teardown runs in order: stack, recommendation bean, bitmap cache. The finally
				// block nulls the static references and calls super.onDestroy even if one of them
				// throws, then tears down the share and add-user singletons.
				cs.onDestroy();
				cs = null;
				Trace.i("Zero", "cstack onDestroy "
						+ System.currentTimeMillis()
						/ 1000);
				CRecommendStaticBean.getInstance().onDestory();
				releaseMap();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					relayout = null;
					gv = null;
					start = null;
					mFlash = null;
					mResources = null;
					msgHandler = null;
					Trace.i("Zero", "end onDestroy " + System.currentTimeMillis() / 1000);
					Trace.i("Zero", "InteractiveActivity onDestroy end");
					super.onDestroy();
					CShareView.getInstance().onDestroy();
					CAddUserView.getInstance().onDestroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Does nothing after onDestroy nulls msgHandler or when onCreate returned before creating it;
	 * exceptions are logged.
	 */
	public void sendMessage(int type) {
		try {
			if (msgHandler != null)
				msgHandler.sendMessage(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void releaseMap() {
		// Each non-null bitmap is recycled before the map is cleared, and the field is nulled even
		// when the map was already empty.
		if (hashMap_MoveApplications != null && hashMap_MoveApplications.size() != 0) {
			Set<Map.Entry<String, Bitmap>> set = hashMap_MoveApplications.entrySet();
			Iterator<Map.Entry<String, Bitmap>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, Bitmap> m = it.next();
				Bitmap img = m.getValue();
				if (img != null) {
					img.recycle();
				}
			}
			hashMap_MoveApplications.clear();
		}
		hashMap_MoveApplications = null;
	}

	/**
	 * 获取图片资源
	 */
	public HashMap<String, Bitmap> getImgMap() {
		// Recreates the map after releaseMap, so callers always get a non-null map.
		if (hashMap_MoveApplications == null)
			hashMap_MoveApplications = new HashMap<String, Bitmap>();
		return hashMap_MoveApplications;
	}

	public int getmToolbarHeight() {
		return mToolbarHeight;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		final InteractiveActivity start = InteractiveActivity.start;
		if (resultCode == Activity.RESULT_OK) {
			String selectedImagePath = null;
			// 3021 resolves a returned content URI to a file path; 3023 takes the path held by
			// CPhonePic. Any non-empty path opens CNaviGalleryView(1) with the path under
			// "imgPath".
			switch (requestCode) {
			case 3021:
				try {
					Uri u = data.getData();
					selectedImagePath = getPath(u);
					Trace.i("LEN", "selectedImagePath = " + selectedImagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3023:
				try {
					selectedImagePath = CPhonePic.getInstance().getImgPath();
					Trace.i("LEN", "selectedImagePath = " + selectedImagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			if (!TextUtils.isEmpty(selectedImagePath)) {

				CNaviGalleryView cgv = new CNaviGalleryView(1);
				Bundle bundle = new Bundle();
				bundle.putString("imgPath", selectedImagePath);
				CStack.getInstance().push(cgv, null, bundle);
			}
		}
	}

	private String getPath(Uri uri) {
		String[] projection = { Images.Media.DATA };
		// Queries the MediaStore DATA column through the static instance and returns the first
		// row's value.
		Cursor cursor = start.managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Playback completion can arrive off the UI thread, so hiding the overlay is posted with
	 * runOnUiThread.
	 */
	IFlashPlayListener mflashListener = new IFlashPlayListener() {

		@Override
		public void onPlayFinish() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Trace.i("flash", "======flash finish==========");
					mFlash.setVisibility(View.GONE);
				}
			});
		}
	};

	public void postRunnable(Runnable r) {
		// mHandler exists only after a normal onCreate, so posting and removal are no-ops in the
		// redirect case or for a null runnable.
		if (mHandler != null && r != null)
			mHandler.post(r);
	}

	public void removeRunnable(Runnable r) {
		if (mHandler != null && r != null)
			mHandler.removeCallbacks(r);
	}
}
