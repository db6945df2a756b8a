package com.garnetia.localInteract;

import static com.garnetia.AppHarness.get;
import static com.garnetia.AppHarness.tap;
import static com.garnetia.AppHarness.touch;
import static com.garnetia.AppHarness.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import com.briterix.dtd.json.MsgHead;
import com.briterix.dtd.json.MsgRecord;
import com.briterix.dtd.json.footprint.FootprintData;
import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.helper.db.CFootprintDataTable;
import com.garnetia.helper.rms.RMS;
import com.garnetia.mode.msg.MsgReflect;
import com.garnetia.mode.user.CUserData;
import com.garnetia.resource.controller.ResTaskManager;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.view.CBaseView;
import com.garnetia.view.CSpriteView;
import com.google.gson.Gson;

@RunWith(TestRunner.class)
public class MainViewControlTest {
	/** hits and a swoon, the first-use hint, a straight drag, a long press, a fold at the edge */
	@Test
	public void deskSprite() throws Exception {
		AppHarness.born();
		CBaseView v = window(MainViewControl.class);
		frames(3);
		FlashSprite sp = get(v.getSpriteControl(), "curSprite");
		List<?> played = get(shadowOf((SoundPool) get(CMainService.getInstance().sound, "soundPool")), "playedSounds");
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
		float x = p.x + sp.getX(), y = p.y + sp.getY() - 10; // on the body
		standing(sp);
		tap(v, x, y);
		assertEquals(3, sp.getCurActionIdx()); // hit on the body
		assertEquals(1, played.size());
		assertTrue((Boolean) get(v.getSpriteControl(), "isNotifyShowing")); // first-use hint
		for (int i = 0; i < 4; i++)
			tap(v, x, y);
		assertEquals(4, sp.getCurActionIdx()); // fifth hit: swoon
		assertEquals(5, played.size());
		standing(sp);

		int x0 = p.x, y0 = p.y; // a straight drag down: the sprite is held and the window follows
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_MOVE, x, y + 40);
		assertEquals(5, sp.getCurActionIdx());
		touch(v, MotionEvent.ACTION_UP, x, y + 40);
		frames(1);
		assertEquals(x0, p.x);
		assertTrue(p.y > y0);

		x = p.x + sp.getX();
		y = p.y + sp.getY() - 10;
		touch(v, MotionEvent.ACTION_DOWN, x, y); // long press: the main screen
		Thread.sleep(850);
		touch(v, MotionEvent.ACTION_MOVE, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		frames(1);
		assertEquals(InteractiveActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		int w = p.width; // dragged off the left edge: it folds to half width
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_MOVE, x - p.x - 40, y);
		touch(v, MotionEvent.ACTION_UP, x - p.x - 40, y);
		frames(40);
		assertEquals(w / 2, p.width);
		SharedPreferences learnt = RuntimeEnvironment.getApplication().getSharedPreferences("key_notify", 0);
		assertTrue(learnt.getBoolean("long_learn", false) && learnt.getBoolean("hide_learn", false));
	}

	/** on the minute ticks the sprite goes to bed at night and eats at noon (Thursday 1 Jan 1970 by the clock Time reads) */
	@Test
	public void dailyRoutine() throws Exception {
		AppHarness.born();
		frames(3);
		FlashSprite sp = get(window(MainViewControl.class).getSpriteControl(), "curSprite");
		SystemClock.setCurrentTimeMillis(3600000L); // 01:00
		tick();
		assertEquals(24, sp.getCurActionIdx()); // to bed
		SystemClock.setCurrentTimeMillis(12 * 3600000L + 15 * 60000L); // 12:15
		tick();
		assertEquals(29, sp.getCurActionIdx()); // gets up
		standing(sp);
		tick();
		assertEquals(35, sp.getCurActionIdx()); // lunch
	}

	/** new messages take the message pose and sound (muted in a call); a tap plays them with next, close and reply */
	@Test
	public void newMessages() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CMainService s = AppHarness.born();
		File sd = new File(Environment.getExternalStorageDirectory(), "FlySprite");
		AppHarness.waitFor(() -> { // the resource checks (the update task's job) fetch the interaction
			ResTaskManager.getInstance().checkTask();
			return new File(sd, "Script/act/anim0.bin").isFile() && new File(sd, "Sprite/tt_hd_bwl.bin").isFile();
		});
		CBaseView v = window(MainViewControl.class);
		frames(3);
		FlashSprite sp = get(v.getSpriteControl(), "curSprite");
		List<?> played = get(shadowOf((SoundPool) get(s.sound, "soundPool")), "playedSounds");
		deliver("fp-1");
		assertEquals(64, sp.getCurActionIdx());
		deliver("fp-2");
		assertEquals(65, sp.getCurActionIdx()); // more than one
		assertEquals(2, played.size());

		WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
		tap(v, p.x + sp.getX(), p.y + sp.getY() - 10);
		CSpriteView flash = flash();
		playing(flash);
		tap(flash, flash, "rNext");
		assertEquals(1, (int) (Integer) get(flash, "pos"));
		playing(flash);
		tap(flash, flash, "r_close");
		assertNull(flash());

		((AudioManager) s.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		deliver("fp-3");
		assertEquals(64, sp.getCurActionIdx());
		assertEquals(2, played.size()); // no sound during the call
		tap(v, p.x + sp.getX(), p.y + sp.getY() - 10);
		flash = flash();
		playing(flash);
		tap(flash, flash, "rReply");
		Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InteractiveActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("friend", reply.getStringExtra("fromid"));
		assertNull(flash());
	}

	/** the phone is in Nanjing: the geocoder names the city of any place */
	@Implements(Geocoder.class)
	public static class NanjingGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("南京市");
			return Collections.singletonList(a);
		}
	}

	/**
	 * offline at the set time the fetch waits; when the network comes back the forecast comes and is kept
	 * for today, and the sprite shows today, tomorrow and the next days, a tap each
	 */
	@Test
	@Config(shadows = NanjingGeocoder.class)
	public void weather() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(32.06);
		here.setLongitude(118.8);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// the clock Time reads shows this time yesterday: the daily check (05:10) is due now, then not before tomorrow
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() - 24 * 3600000L);
		AppHarness.born();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		frames(3); // the daily check is due: offline, it is put off
		RMS rms = new RMS(app, "WEATHER");
		AppHarness.waitFor(() -> rms.getBooleanofRMS(2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a missed day's check runs too
		assertTrue(rms.getBooleanofRMS(2));

		shadowOf(cm).setActiveNetworkInfo(net);
		for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks())
			cb.onAvailable(ShadowNetwork.newInstance(1));
		CBaseView v = window(MainViewControl.class);
		FlashSprite sp = get(v.getSpriteControl(), "curSprite");
		Callable<Boolean> shown = () -> !drawn(v).isEmpty();
		AppHarness.waitFor(shown);
		Thread.sleep(300); // the forecast is taken on the request's thread, which sets the show going once more
		AppHarness.waitFor(shown);
		Calendar c = Calendar.getInstance();
		String today = c.get(Calendar.YEAR) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH);
		assertNotNull(app.getSharedPreferences("weatherinfo", 0).getString(today, null)); // kept for today
		String[] week = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		assertEquals(Arrays.asList("今天:" + week[c.get(Calendar.DAY_OF_WEEK) - 1], "局部多云", "3~12\u2103"), drawn(v));
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
		tap(v, p.x + sp.getX(), p.y + sp.getY() - 10);
		c.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(Arrays.asList("明天:" + week[c.get(Calendar.DAY_OF_WEEK) - 1], "晴", "2~11\u2103"), drawn(v));
		tap(v, p.x + sp.getX(), p.y + sp.getY() - 10);
		c.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(Arrays.asList(week[c.get(Calendar.DAY_OF_WEEK) - 1], "阵雨", "4~9\u2103"), drawn(v));
		for (int day = 3; day <= 5; day++) // past the last day the show ends
			tap(v, p.x + sp.getX(), p.y + sp.getY() - 10);
		AppHarness.waitFor(() -> { frames(1); return !MainState.hasFocusFlag(4); });
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON)); // the screen comes on: the forecast is shown again, once more counted
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, (int) (Integer) get(v.getSpriteControl(), "weatherShowCount"));
		AppHarness.waitFor(() -> { frames(1); return !drawn(v).isEmpty(); });
		assertEquals("今天:" + week[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], drawn(v).get(0));
	}

	/** the texts the window draws in one frame */
	private static List<String> drawn(View v) {
		List<String> texts = new ArrayList<String>();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** a message arrives as CSmackService takes it: stored, then announced */
	private static void deliver(String id) {
		FootprintData f = new FootprintData();
		f.setFootprintId(id);
		f.setFromUserId("friend");
		f.setFootprintType(0);
		f.setToUserMap(Collections.singletonMap(CUserData.getSingleUser().getUserID(), CUserData.getSingleUser().getFairyId()));
		MsgRecord r = new MsgRecord();
		r.setSendText("hi");
		f.setContent(new Gson().toJson(r));
		MsgHead msg = MsgReflect.toMsgHead(new Gson().toJson(f));
		new CFootprintDataTable().insertSpriteRecord(f);
		new CFootprintDataTable().insertSpriteTempRecord(f);
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.garnetia.new_msg_arrived_notify").setPackage(app.getPackageName()).putExtra("msg", msg));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the message playing window, null when none */
	private static CSpriteView flash() {
		shadowOf(Looper.getMainLooper()).idle();
		for (View v : AppHarness.windows())
			if (v instanceof CSpriteView)
				return (CSpriteView) v;
		return null;
	}

	/** waits until the overlay plays the current message's animation */
	private static void playing(CSpriteView flash) throws Exception {
		AppHarness.waitFor(() -> (Integer) get(flash, "state") == 2 && flash.getSpriteControl() != null);
	}

	private static void tick() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** waits until the sprite stands (between its random actions) */
	private static void standing(FlashSprite sp) throws Exception {
		AppHarness.waitFor(() -> sp.getCurActionIdx() == 0);
	}

	/** lets n update periods pass, drawing the app's windows as the system does after each */
	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			AppHarness.drawWindows();
		}
	}
}
