/*
 * Asks for any runtime permissions still missing, then sends the user to the overlay settings
 * screen once, then starts CMainService as a foreground service. Both permission callbacks lead
 * into start() whatever the user answered. When launched as ACTION_MAIN it finishes at once; with
 * any other intent it polls until the service instance exists, then opens InteractiveActivity with
 * this intent's extras.
 */
package com.garnetia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.garnetia.service.CMainService;
import com.garnetia.ui.InteractiveActivity;

import java.util.ArrayList;

/**
 * 启动入口：申请权限，启动 CMainService(桌面精灵)后结束。
 * 从 InteractiveActivity 转过来(服务没在运行)时，等服务起来再回到 InteractiveActivity。
 */
public class MainActivity extends Activity {

	private static final String[] PERMISSIONS = { Manifest.permission.SEND_SMS,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
			Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Makes sure the overlay settings screen opens at most once per activity instance, so a
	 * refusal cannot send the user back there in a loop.
	 */
	private boolean mOverlayAsked = false;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only permissions not yet granted are requested; if none are missing, the dialog is
		// skipped and start() runs at once.
		ArrayList<String> need = new ArrayList<String>();
		for (String p : PERMISSIONS)
			if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
				need.add(p);
		// POST_NOTIFICATIONS is a runtime permission only from Android 13 on, so it is added only
		// on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
			need.add(Manifest.permission.POST_NOTIFICATIONS);
		if (need.isEmpty())
			start();
		else
			requestPermissions(need.toArray(new String[need.size()]), 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The grant results are ignored, so the app goes on even when some permissions were
		// refused.
		start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reached on return from the overlay settings screen, whatever the request code. With
		// mOverlayAsked already set, start() moves on even if the overlay is still not allowed.
		start();
	}

	private void start() {
		// 精灵窗口要悬浮窗权限，先去设置里开(只问一次)
		if (!Settings.canDrawOverlays(this) && !mOverlayAsked) {
			mOverlayAsked = true;
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName())), 2);
			return;
		}
		startForegroundService(new Intent(this, CMainService.class));
		// A launcher start with ACTION_MAIN just finishes; any other intent waits for the service
		// before opening the main screen.
		if (Intent.ACTION_MAIN.equals(getIntent().getAction()))
			finish();
		else
			waitService();
	}

	/** 服务起来后打开主界面(带上原来的参数) */
	private void waitService() {
		// Polls every 100 ms, with no upper limit, until CMainService.getInstance() returns
		// non-null.
		if (CMainService.getInstance() == null) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					waitService();
				}
			}, 100);
			return;
		}
		Intent it = new Intent(this, InteractiveActivity.class);
		// Forwards the extras so that InteractiveActivity gets the same parameters this activity
		// was started with.
		if (getIntent().getExtras() != null)
			it.putExtras(getIntent().getExtras());
		startActivity(it);
		finish();
	}
}
