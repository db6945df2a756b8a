/*
 * Collects touch events and a key bit mask from input callbacks and turns them into per-frame edge
 * flags. The touch setters record points and raise pending flags. process, run once per frame,
 * latches those flags into pressed, dragged and released, clears them, then calls updateKey to
 * derive newly pressed and released key bits from the live mask g_nFastCurrentKey. Queries made
 * between two process calls therefore see a stable snapshot.
 */
package com.garnetia.util;

import android.graphics.PointF;

/**
 * 虚拟按键处理类
 */
public final class KeyHandler {
	/**
	 * Each key is a distinct power of two, so several can be held at once in one int mask.
	 */
	public static final int GK_MENU = 0x00000001;
	public static final int GK_BACK = 0x00000002;
	public static final int GK_DPAD_UP = 0x00000004;
	public static final int GK_DPAD_DOWN = 0x00000008;
	public static final int GK_DPAD_LEFT = 0x00000010;
	public static final int GK_DPAD_RIGHT = 0x00000020;
	public static final int GK_DPAD_CENTER = 0x00000040;
	public static float pointX = 0.0f;
	public static float pointY = 0.0f;
	public static PointF downPoint = new PointF();
	public static PointF oldPoint = new PointF();
	public static PointF movePoint = new PointF();
	public static PointF upPoint = new PointF();
	/**
	 * Per-frame results set by process; they stay valid until the next process call.
	 */
	private static boolean pressed;
	private static boolean draged;
	private static boolean released;
	/**
	 * Pending flags raised by the setters and consumed by process, so a touch that arrives between
	 * frames is reported exactly once.
	 */
	private static boolean touchDown = false;
	private static boolean touchMove = false;
	private static boolean touchUp = false;

	public synchronized static void pointInit() {
		pressed = false;
		released = false;
		draged = false;
		touchDown = false;
		touchMove = false;
		touchUp = false;
	}

	public synchronized static boolean isPointPressed() {
		return pressed;
	}

	public synchronized static boolean isPointReleased() {
		return released;
	}

	public synchronized static boolean isPointDraged() {
		return draged;
	}

	/**
	 * 设置按下点
	 */
	public synchronized static void setTouchDown(float x, float y) {
		downPoint.set(x, y);
		// movePoint starts at the down point, so the first setTouchMove leaves oldPoint equal to
		// where the touch began.
		movePoint.set(x, y);
		touchDown = true;
		pointX = x;
		pointY = y;
	}

	/**
	 * 设置移动点
	 */
	public synchronized static void setTouchMove(float x, float y) {
		// oldPoint keeps the previous move position, so the drag step is movePoint minus oldPoint.
		oldPoint.set(movePoint);
		movePoint.set(x, y);
		touchMove = true;
	}

	/**
	 * 设置放开点
	 */
	public synchronized static void setTouchUp(float x, float y) {
		upPoint.set(x, y);
		touchUp = true;
	}

	public synchronized static void process() {
		pressed = false;
		draged = false;
		released = false;
		// A down and an up that both arrive before one process call are reported in the same
		// frame, with pressed and released both true.
		if (touchDown) {
			pressed = true;
			touchDown = false;
		}
		if (touchUp) {
			released = true;
			touchUp = false;
		}
		if (touchMove) {
			draged = true;
			touchMove = false;
		}
		updateKey();
	}

	/**
	 * A second press of the same key within this many updates counts as a repeat; see updateKey.
	 */
	public static int DBL_PRESS_INTERVAL = 6;
	/**
	 * g_nFastCurrentKey is the live held-key mask and g_nCurrentKey its value at the last update;
	 * bits common to g_nKeyA and g_nKeyB count as both pressed and released in one update.
	 */
	public static int g_nCurrentKey = 0;
	public static int g_nFastCurrentKey = 0;
	public static int g_nLastPressed = 0;
	public static int g_nKeyTick = 0;
	public static int g_nPressedKey = 0;
	public static int g_nReleasedKey = 0;
	public static int g_nKeyA;
	public static int g_nKeyB;

	public synchronized static void updateKey() {
		// With g_nCurrentKey 0 and g_nFastCurrentKey GK_DPAD_UP (4), g_nPressedKey is 4; on the
		// next update, with the key still held, it is 0, and once the live mask drops to 0,
		// g_nReleasedKey is 4.
		g_nPressedKey = ((~g_nCurrentKey & g_nFastCurrentKey) | (g_nKeyA & g_nKeyB));
		g_nReleasedKey = ((g_nCurrentKey & ~g_nFastCurrentKey) | (g_nKeyA & g_nKeyB));
		g_nCurrentKey = g_nFastCurrentKey;
		g_nKeyB = g_nKeyA = 0;
		++g_nKeyTick;
		// The same mask pressed within DBL_PRESS_INTERVAL updates of the last recorded press
		// clears g_nLastPressed; otherwise the tick counter restarts and the press is recorded.
		if (g_nPressedKey != 0) {
			if (g_nLastPressed == 0 || g_nKeyTick >= DBL_PRESS_INTERVAL
					|| g_nLastPressed != g_nPressedKey) {
				g_nKeyTick = 0;
				g_nLastPressed = g_nPressedKey;
			} else
				g_nLastPressed = 0;
		}
	}

	public synchronized static boolean isAnyKeyPressed() {
		if (g_nPressedKey != 0)
			return true;
		return false;
	}

	public synchronized static boolean isKeyHold(int key) {
		return (g_nCurrentKey & key) != 0;
	}

	public synchronized static boolean isKeyPressed(int key) {
		return (g_nPressedKey & key) != 0;
	}

	public synchronized static boolean isKeyReleased(int key) {
		return (g_nReleasedKey & key) != 0;
	}

	private static void keyInit() {
		g_nKeyTick = 0;
		g_nLastPressed = 0;
		g_nReleasedKey = 0;
		g_nPressedKey = 0;
		g_nFastCurrentKey = 0;
		g_nCurrentKey = 0;
	}

	public synchronized static int getKey(int key) {
		// Negative codes are treated as their absolute value; unlisted codes map to 0.
		int k = key < 0 ? -key : key;
		switch (k) {
		case 0x4:
			return GK_BACK;
		case 0x13:
			return GK_DPAD_UP;
		case 0x14:
			return GK_DPAD_DOWN;
		case 0x15:
			return GK_DPAD_LEFT;
		case 0x16:
			return GK_DPAD_RIGHT;
		case 0x17:
			return GK_DPAD_CENTER;
		case 0x52:
			return GK_MENU;
		}
		return 0;
	}
}
