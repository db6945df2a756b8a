/*
 * A movable view placed through WindowManager.LayoutParams that turns touches into click-down,
 * click-up, move and long-press callbacks on an ITouchEventListener, and moves its window when
 * dragged. Views can be linked as parent and children so that a drag moves the linked views
 * together, and the move is refused when a linked view would leave the screen. With virtual move
 * on, a view may pass the screen edge, and the overshoot is kept as a drawing offset. Drawing and
 * updates go to an ISpriteControl, either from a self-rescheduling update loop or from one-off
 * needUpdate requests. Window changes and the update runnables go through a single Handler on the
 * main looper, so they run on the main thread.
 */
package com.garnetia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.garnetia.mode.event.CClickEvent;
import com.garnetia.mode.event.CLongEvent;
import com.garnetia.mode.event.CMoveEvent;
import com.garnetia.service.CMainService;
import com.garnetia.util.Trace;
import com.garnetia.viewlistener.ISpriteControl;
import com.garnetia.viewlistener.ITouchEventListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CBaseView extends View {

	/**
	 * Returns the position last recorded by synLinkedParetWidow or setLayoutParams, not a fresh
	 * reading from the screen.
	 */
	public int getLogicX() {
		return mLogicX;
	}

	public int getLogicY() {
		return mLogicY;
	}

	/**
	 * Overwrites the shared location array, which the move code also reads.
	 */
	public int getXOnSreen() {
		getLocationOnScreen(location);
		return location[0];
	}

	/**
	 * Subtracts the status bar height so the value matches the window layout coordinates. For
	 * example, a screen y of 100 with a 25-pixel bar gives 75.
	 */
	public int getYOnSreen() {
		getLocationOnScreen(location);
		return location[1] - mToolbarHeight;
	}

	/**
	 * Parent and child links are used only by the linked-move checks. setParent and addChild don't
	 * link back to each other, so the caller sets each direction.
	 */
	protected CBaseView mParent = null;

	protected ArrayList<CBaseView> mChild = null;

	public void setParent(CBaseView parent) {
		mParent = parent;
	}

	/**
	 * The list is created on first use, and a child that is already present is not added again.
	 */
	public void addChild(CBaseView child) {
		if (mChild == null) {
			mChild = new ArrayList<CBaseView>();
		}
		if (!mChild.contains(child)) {
			mChild.add(child);
		}
	}

	public boolean isUIAutoUpdate() {
		return mUIAutoUpdate;
	}

	public ArrayList<CBaseView> getChild() {
		return mChild;
	}

	/**
	 * Does nothing when there is no list or the child is absent.
	 */
	public void removeChild(CBaseView child) {
		if (null != mChild && mChild.contains(child)) {
			mChild.remove(child);
		}
	}

	private ISpriteControl mSpriteControl;

	private boolean misAtScreenLeft = false;

	private boolean misAtScreenRight = false;

	/**
	 * Both values are milliseconds: the stillness needed for a long press, and the base period of
	 * the update loop.
	 */
	private static final int DEFAULT_MIN_PRESS_TIME = 700;
	private static final int DEFAULT_UI_UPDATE_PERIOD = 50;

	private int mLogicX;
	private int mLogicY;

	/**
	 * 拖动视图时的X坐标
	 */
	private float mViewX_d;

	/**
	 * 拖动视图时的Y坐标
	 */
	private float mViewY_d;

	/**
	 * 拖动视图时的X屏坐标
	 */
	private float mScreenX_d;

	/**
	 * 拖动视图时的Y屏坐标
	 */
	private float mScreenY_d;

	/**
	 * 拖动视图时暂停位置的X屏坐标
	 */
	private float mLastScreenX_d;

	/**
	 * 拖动视图时暂停位置的Y屏坐标
	 */
	private float mLastScreenY_d;

	/**
	 * Screen width and height from the default display. They also bound mRect.
	 */
	private int mSW;

	private int mSH;

	private ITouchEventListener mTouchListener = null;

	/**
	 * Mirrors whether mTouchListener is non-null. The event objects exist only while this is true,
	 * and every use of them checks this flag or depends on it.
	 */
	private boolean misSetTouchListener = false;

	private boolean misSupportedDoubleClick = false;

	public boolean isSupportDoubleClick() {
		return misSupportedDoubleClick;
	}

	private boolean supportedLongPressed = true;

	public boolean isSupportedLongPressed() {
		return supportedLongPressed;
	}

	public void setSupportedLongPressed(boolean asupportedLongPressed) {
		this.supportedLongPressed = asupportedLongPressed;
	}

	/**
	 * Area that a non-virtual move must stay inside: the whole screen from (0,0).
	 */
	private RectF mRect;

	private CClickEvent mClickEvent_d = null;

	private CClickEvent mClickEvent_u = null;

	private CMoveEvent mMoveEvent = null;

	private CLongEvent mLongEvent = null;

	/**
	 * mTouchDownTime marks ACTION_DOWN. mLongTouchDownTime restarts on every real drag step, so a
	 * long press measures stillness. It is zero when no press is being tracked.
	 */
	private long mTouchDownTime = 0;
	private long mLongTouchDownTime = 0;

	private long mTouchUpTime = 0;

	/**
	 * Timestamps that limit click-up dispatch to one per CLICK_MIN_DISPATCHE_TIME.
	 */
	private long mClickDispatchedTime = 0;

	private long mupClickDispatchedTime = 0;

	/* 移动是否打开 */
	private boolean misCanMoved = true;

	/**
	 * Becomes true after the first drag step that passes the jitter threshold. It is cleared on
	 * down and on up.
	 */
	private boolean misMoving = false;

	private boolean misSupportVirsualMove = false;

	private VirsualMoveMode mSupportVirsualMode = VirsualMoveMode.MOVE_LEFT_RIGHT;

	/*
	 * 三种虚拟移动模式 MOVE_LEFT_RIGHT, MOVE_UP_DOWN, MOVE_ALL
	 */
	public enum VirsualMoveMode {
		MOVE_LEFT_RIGHT, MOVE_UP_DOWN, MOVE_ALL
	};

	/**
	 * Drawing offsets passed to the sprite's onDraw. They hold how far a virtual move has pushed
	 * the content past the screen edge.
	 */
	private float offDx = 0;
	private float offDy = 0;

	// 用来记录视图和工具条的位置
	private int[] location = new int[2];
	/**
	 * Static, so all instances share it. It stays 0 if the status bar lookup fails.
	 */
	public static int mToolbarHeight = 0;

	/**
	 * Zoom passed to the sprite's onDraw. Nothing here changes it from 1.
	 */
	private float mZoomX = 1.0f;
	private float mZoomY = 1.0f;

	/**
	 * Shared filter that turns on bitmap filtering and anti-aliasing for every canvas this class
	 * draws.
	 */
	protected static DrawFilter drfilter = new PaintFlagsDrawFilter(0,
			Paint.FILTER_BITMAP_FLAG
					| Paint.ANTI_ALIAS_FLAG);

	/**
	 * Invalidations requested by the loop that have not yet been drawn. The loop increments it and
	 * onDraw decrements it.
	 */
	private int mUIUpdateCount = 0;

	/**
	 * Window parameters. Reposition and resize messages do nothing while this is null.
	 */
	WindowManager.LayoutParams PARAMS = null;

	/**
	 * Period in milliseconds. Setting it doesn't restart a running loop; resumeUpdateLoop uses it.
	 */
	int mUIUpdatePeriod;
	boolean mUIAutoUpdate;

	public int getmUIUpdatePeriod() {
		return mUIUpdatePeriod;
	}

	public void setmUIUpdatePeriod(int period) {
		mUIUpdatePeriod = period;
	}

	public void setmUIUpdatePeriod() {
		setmUIUpdatePeriod(DEFAULT_UI_UPDATE_PERIOD);
	}

	Handler handler;
	// 定义一些消息常量
	private static final int MSG_WHAT_START_UI_LOOP = 1001;
	private static final int MSG_WHAT_NEED_UI_UPDATE = 1003;
	private static final int MSG_WHAT_VIEW_REPOSITION = 1004;
	private static final int MSG_WHAT_VIEW_RESIZE = 1005;
	private static final int MSG_WHAT_VIEW_WAITUPCLICK = 1007;

	/**
	 * The callback catches and prints any exception and always returns true, so the message counts
	 * as handled.
	 */
	private void createHandler() {
		final Handler.Callback cb = new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				try {
					final int what = msg.what;

					switch (what) {
					// Removing the runnable before posting it keeps a restart from leaving two
					// copies of the loop queued.
					case MSG_WHAT_START_UI_LOOP:
						if (updateloop != null) {
							handler.removeCallbacks(updateloop);
							handler.post(updateloop);
						}
						break;
					case MSG_WHAT_NEED_UI_UPDATE:
						if (update != null) {
							handler.post(update);
						}
						break;
					// arg1 and arg2 carry x and y, which are written into PARAMS and applied
					// through WindowManager.updateViewLayout.
					case MSG_WHAT_VIEW_REPOSITION:
						if (PARAMS != null) {
							PARAMS.x = msg.arg1;
							PARAMS.y = msg.arg2;
							WindowManager mWm = (WindowManager) getContext()
									.getApplicationContext().getSystemService(
											Context.WINDOW_SERVICE);
							mWm.updateViewLayout(CBaseView.this, PARAMS);
						}
						break;
					case MSG_WHAT_VIEW_RESIZE:
						if (PARAMS != null) {
							PARAMS.width = msg.arg1;
							PARAMS.height = msg.arg2;
							WindowManager mWm = (WindowManager) getContext()
									.getApplicationContext().getSystemService(
											Context.WINDOW_SERVICE);
							mWm.updateViewLayout(CBaseView.this, PARAMS);
						}
						break;
					// Runs only when a click-up event exists and is not a default double click. If
					// the press is still held and the long-press timer is over 300 ms old, it
					// retries every 200 ms unless the long event is the default one. Otherwise it
					// dispatches, except when the up came within 200 ms while the long-press timer
					// is still set.
					case MSG_WHAT_VIEW_WAITUPCLICK:
						// 等待抬起后再分发单击；仍在长按时稍后重试
						if (!(mClickEvent_u == null)
								&& !mClickEvent_u.isDefaultDoubleClick()) {
							if (!misMoving) {
								if (misSetTouchListener
										&& mLongTouchDownTime > 0
										&& System.currentTimeMillis()
												- mLongTouchDownTime > 300) {

									if (!mLongEvent
											.isDefalutLongTouchedEvnet()) {
										handler.sendEmptyMessageDelayed(
												MSG_WHAT_VIEW_WAITUPCLICK, 200);
									}
								} else {
									if (!(System.currentTimeMillis()
											- mTouchUpTime <= 200 && mLongTouchDownTime != 0))
										dispatchUpClickEvent();
								}

							}
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		};

		// The main looper is used whatever thread builds the view, so the handled messages touch
		// layout only on the main thread.
		handler = new Handler(Looper.getMainLooper(), cb);
	}

	public CBaseView(Context context) {
		super(context);
		createHandler();
		getHomeViewSize();

	}

	public CBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createHandler();
		getHomeViewSize();
	}

	/**
	 * Reads the screen size, resets mRect to match it, and gets the status bar height through
	 * reflection on the platform's internal dimen class. On failure it prints the trace and leaves
	 * mToolbarHeight unchanged.
	 */
	public void getHomeViewSize() {

		WindowManager mWm = (WindowManager) getContext()
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);

		mSW = mWm.getDefaultDisplay().getWidth();
		mSH = mWm.getDefaultDisplay().getHeight();

		if (mRect == null) {
			mRect = new RectF();
		}
		mRect.set(0, 0, mSW, mSH);

		try {

			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The field holds a resource id, which getDimensionPixelSize turns into pixels.
			int x = Integer.parseInt(field.get(obj).toString());

			mToolbarHeight = getResources().getDimensionPixelSize(x);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This overload takes the window parameter type and doesn't pass the params to View. It only
	 * keeps them and seeds the logical position.
	 */
	public void setLayoutParams(WindowManager.LayoutParams ap) {
		PARAMS = ap;
		mLogicX = ap.x;
		mLogicY = ap.y;
	}

	public void setSupportDoubleClick(boolean canDoubleClick) {
		misSupportedDoubleClick = canDoubleClick;
	}

	public void setIsCanMoved(boolean value) {
		misCanMoved = value;

	}

	/**
	 * Resets the mode to left-right on every call, so openVirsualMove must come after this to
	 * choose another mode.
	 */
	public void setIsCanVirsualMoved(boolean value) {
		misSupportVirsualMove = value;
		openVirsualMove(VirsualMoveMode.MOVE_LEFT_RIGHT);
	}

	public void openVirsualMove(VirsualMoveMode v) {
		mSupportVirsualMode = v;
	}

	/**
	 * 视图到达屏幕边缘时，记录绘制内容的偏移
	 * */
	private void virsulMoveAt(float dx, float dy) {

		// Steps under one pixel are truncated to 0 and ignored.
		if ((int) dx != 0) {
			// 左右移动
			if (mSupportVirsualMode == VirsualMoveMode.MOVE_LEFT_RIGHT
					|| mSupportVirsualMode == VirsualMoveMode.MOVE_ALL) {

				float x = location[0] + dx;

				if (x < 0) {// 负数
					offDx = x;
					if (offDx > -30 && dx < 0)
						offDx += dx;
				} else if (x > (mSW - this.getWidth())) {// 超宽
					offDx = x - mSW + this.getWidth();

				} else if (offDx < 0) {
					if (dx > 0) {
						offDx += dx;
						if (offDx > 0) {
							offDx = 0;
						}
					}
				} else if (offDx > 0) {
					if (dx < 0) {
						offDx += dx;
						if (offDx < 0) {
							offDx = 0;
						}
					}
				} else {
					offDx = 0;
				}

			}
		}
		if ((int) dy != 0) {
			// 上下移动
			if (mSupportVirsualMode == VirsualMoveMode.MOVE_UP_DOWN
					|| mSupportVirsualMode == VirsualMoveMode.MOVE_ALL) {

				float y = location[1] + dy - mToolbarHeight;

				if (y < 0) {
					offDy = y;
					if (offDy > -30 && dy < 0)
						offDy += dy;
				} else if (y > (mSH - this.getHeight())) {
					offDy = y - mSH + this.getHeight();
				} else if (offDy < 0) {
					if (dy > 0) {
						offDy += dy;
						if (offDy > 0) {
							offDy = 0;
						}
					}
				} else if (offDy > 0) {
					if (dy < 0) {
						offDy += dy;
						if (offDy < 0) {
							offDy = 0;
						}
					}
				} else {
					offDy = 0;
				}

			}
		}

	}

	/**
	 * x and y are the new top-left corner, with the status bar already removed from y. For
	 * example, location[1] 125, a 25-pixel bar and y 110 give dy 10.
	 */
	public void moveAt(float x, float y) {

		this.getLocationInScreen();
		float dx = (x - location[0]);
		float dy = (y - location[1]) + mToolbarHeight;
		// 粘性处理
		synLinkedParetWidow(null, dx, dy);

	}

	private void getLocationInScreen() {
		this.getLocationOnScreen(location);
	}

	/**
	 * Checks the tree recursively. sender is skipped so a check does not bounce back to the view
	 * that asked. Any linked view whose moved rectangle would leave mRect refuses, unless that
	 * view allows virtual move.
	 */
	private boolean canLinkedMove(CBaseView sender, float dx, float dy) {
		if (!misSupportVirsualMove) {
			getLocationInScreen();
			float x = location[0] + dx;
			float y = location[1] + dy - mToolbarHeight;
			// contains needs the whole rectangle inside, so a view may touch the screen edge but
			// not cross it.
			if (!mRect.contains(new RectF(x, y, x + getWidth(), y + getHeight()))) {
				return false;
			}
		}
		if (mParent != null && mParent != sender && !mParent.canLinkedMove(this, dx, dy)) {
			return false;
		}
		if (mChild != null) {
			for (int i = 0; i < mChild.size(); i++) {
				CBaseView c = mChild.get(i);
				if (c != sender && !c.canLinkedMove(this, dx, dy)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 处理view粘附父桌面
	 * */
	protected boolean synLinkedParetWidow(CBaseView sender, float dx, float dy) {

		// A null sender means this view started the move, so it runs the full tree check once.
		// Views reached by recursion skip that check but still test their own bounds below.
		boolean canMove = sender != null || canLinkedMove(null, dx, dy);
		getLocationInScreen();
		float x = location[0] + dx;
		float y = location[1] + dy - mToolbarHeight;

		if (!misSupportVirsualMove) {// 虚拟移动可以超出边界
			RectF rv = new RectF(x, y, x + this.getWidth(), y + this.getHeight());
			if (!mRect.contains(rv)) {
				return false;
			}
		}

		/* 处理父窗口 */
		// 只要有一个窗口不能移动， 整个树都不能移动,不能移动就退出
		if (canMove && mParent != null && mParent != sender) {
			canMove = mParent.synLinkedParetWidow(this, dx, dy);
		}

		if (mChild != null && canMove) {
			CBaseView c;
			// 循环通知子窗口
			for (int i = 0; i < mChild.size() && canMove; i++) {
				c = mChild.get(i);
				if (c != sender) { // 防止死循环
					canMove = c.synLinkedParetWidow(this, dx, dy);
				}
			}
		}

		// 可以移动，更新各自的位置
		if (canMove) {
			// The window is repositioned only when neither edge flag is set. The logical position
			// is updated either way.
			if (!misAtScreenLeft && !misAtScreenRight) {
				updateViewPosition((int) x, (int) y);
			}

			if (misSupportVirsualMove) {// 虚拟移动
				virsulMoveAt(dx, dy);
			}

			mLogicX = (int) x;
			mLogicY = (int) y;
		} else {

			// When the move is refused, the logical position falls back to where the view is on
			// screen now.
			mLogicX = location[0];
			mLogicY = location[1] - mToolbarHeight;
		}

		return canMove;
	}

	/**
	 * The move is applied later by the handler, so getLocationOnScreen may still report the old
	 * place until then.
	 */
	public void updateViewPosition(int x, int y) {
		sendMsg(MSG_WHAT_VIEW_REPOSITION, null, x, y);
	}

	public void updateViewSize(int width, int height) {
		sendMsg(MSG_WHAT_VIEW_RESIZE, null, width, height);
	}

	private void sendMsg(int what) {
		sendMsg(what, null);
	}

	private void sendMsg(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		Message.obtain(handler);
		handler.sendMessage(msg);
	}

	private void sendMsg(int what, Object obj, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		Message.obtain(handler);
		handler.sendMessage(msg);

	}

	public void startUpdateLoop() {

		startUpdateLoop(DEFAULT_UI_UPDATE_PERIOD);
	}

	public void resumeUpdateLoop() {

		startUpdateLoop(mUIUpdatePeriod);
	}

	/**
	 * stopUpdateLoop clears updateloop, so a restart always builds a new runnable. A period of
	 * zero or less becomes the default.
	 */
	public void startUpdateLoop(int period) {

		if (mUIAutoUpdate)
			stopUpdateLoop();

		mUIAutoUpdate = true;

		mUIUpdatePeriod = period;

		if (mUIUpdatePeriod <= 0) {
			mUIUpdatePeriod = DEFAULT_UI_UPDATE_PERIOD;
		}
		Trace.d(">>>>>", "startUpdateLoop mUIUpdatePeriod:" + mUIUpdatePeriod
				+ ",mUIUpdateCount=" + mUIUpdateCount);

		if (updateloop == null)
			updateloop = new Runnable() {
				public void run() {
					if (mUIAutoUpdate) {

						try {
							if (null != mSpriteControl) {
								mSpriteControl.onPreUpdate();
								mSpriteControl.onUpdate();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// 未完成的重绘过多时不再请求重绘，并拉长下次更新的间隔
						if (mUIUpdateCount <= 1) {
							postInvalidate();
							mUIUpdateCount++;
						}

						int t = mUIUpdatePeriod * mUIUpdateCount;
						handler.postDelayed(updateloop, t <= 0 ? mUIUpdatePeriod
								: t);
					}
				}
			};
		sendMsg(MSG_WHAT_START_UI_LOOP);
	}

	/**
	 * Clearing the flag first stops a run already in progress from rescheduling itself, and
	 * removeCallbacks drops the pending run.
	 */
	public void stopUpdateLoop() {
		mUIAutoUpdate = false;
		if (updateloop != null && handler != null) {
			handler.removeCallbacks(updateloop);
			updateloop = null;
		}
	}

	private Runnable updateloop = null;

	/**
	 * The one-off update only acts while the loop is off, since the loop already updates and
	 * redraws.
	 */
	public void needUpdate() {

		if (update == null)
			update = new Runnable() {
				public void run() {
					if (mUIAutoUpdate == false) {

						try {
							if (null != mSpriteControl) {
								mSpriteControl.onPreUpdate();
								mSpriteControl.onUpdate();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						postInvalidate();
					}
				}
			};
		sendMsg(MSG_WHAT_NEED_UI_UPDATE);

	}

	private Runnable update = null;

	/**
	 * Creates the event objects when a listener is set, drops them when none is, and resets the
	 * drag coordinates in both cases.
	 */
	private void initTouchEventMode() {
		if (misSetTouchListener) {
			if (mClickEvent_d == null)
				mClickEvent_d = new CClickEvent();
			if (mClickEvent_u == null)
				mClickEvent_u = new CClickEvent();
			if (mMoveEvent == null)
				mMoveEvent = new CMoveEvent();
			if (mLongEvent == null)
				mLongEvent = new CLongEvent();

		} else {
			mClickEvent_d = null;
			mClickEvent_u = null;
			mMoveEvent = null;
			mLongEvent = null;
		}

		mViewX_d = 0;
		mViewY_d = 0;
		mScreenX_d = 0;
		mScreenY_d = 0;
		mLastScreenX_d = 0;
		mLastScreenY_d = 0;

	}

	public void removeTouchEventListener() {
		setTouchEventListener(null);
	}

	public void setTouchEventListener(ITouchEventListener aListener) {
		mTouchListener = aListener;
		misSetTouchListener = aListener != null ? true : false;
		initTouchEventMode();
	}

	public void setSpriteControl(ISpriteControl aSpriteControl) {
		mSpriteControl = aSpriteControl;
	}

	public ISpriteControl getSpriteControl() {
		return mSpriteControl;
	}

	/**
	 * Gives the sprite its onDestroy before the reference is dropped.
	 */
	public void removeSpriteControl() {
		if (null != mSpriteControl) {
			mSpriteControl.onDestroy();
			mSpriteControl = null;
		}
	}

	/**
	 * 关于点击时间的限制会在这里消耗掉
	 * */
	private static final int CLICK_MIN_DISPATCHE_TIME = 100;
	private static final int CLICK_MIN_EVENT_TIME = 350;

	/**
	 * Only refreshes the timestamp; it makes no callback.
	 */
	private void dispatchDownClickEvent() {

		if (System.currentTimeMillis() - mClickDispatchedTime > CLICK_MIN_DISPATCHE_TIME) {
			mClickDispatchedTime = System.currentTimeMillis();

		}
	}

	/**
	 * A second click-up within 100 ms of the last one is dropped.
	 */
	private void dispatchUpClickEvent() {
		if (System.currentTimeMillis() - mupClickDispatchedTime > CLICK_MIN_DISPATCHE_TIME) {
			mupClickDispatchedTime = System.currentTimeMillis();

			mTouchListener.onClickUp(mClickEvent_u);
		}
	}

	/**
	 * Consumes every event while the view is shown and returns true even when an exception is
	 * caught. It returns false only when a long press is consumed.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		try {
			// 长按事件
			if (!isShown())
				return super.onTouchEvent(event);

			if (misSetTouchListener) {

				// Long press is checked at the start of whatever event comes next, so it fires
				// only when an event arrives after 700 ms of stillness. If the listener accepts
				// it, the timer is cleared and the rest of that event is skipped.
				if ((mLongTouchDownTime > 0
						&& (System.currentTimeMillis() - mLongTouchDownTime) > DEFAULT_MIN_PRESS_TIME
						&& isSupportedLongPressed() && mLongEvent.isValid())) {
					mLongEvent
							.setCurPressedTime(System.currentTimeMillis());
					if (mTouchListener.onLongPressed(mLongEvent)) {
						mLongTouchDownTime = 0;
						return false;
					}// 否则继续处理点击事件
				}
			}

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {

				misMoving = false;

				// Keeps the touch point inside the view and on screen, with the status bar
				// removed. Both timers start here.
				mViewX_d = event.getX();
				mViewY_d = event.getY();

				mScreenX_d = event.getRawX();
				mScreenY_d = (event.getRawY() - mToolbarHeight);
				mLastScreenX_d = mScreenX_d;
				mLastScreenY_d = mScreenY_d;

				mLongTouchDownTime = System.currentTimeMillis();
				mTouchDownTime = System.currentTimeMillis();

				if (misSetTouchListener) {

					mClickEvent_u.setViewPoint(mViewX_d, mViewY_d);
					mClickEvent_d.setNowDownPointAt(mScreenX_d, mScreenY_d);

					mTouchListener
							.onClickDown(mClickEvent_d);

					// The move event gets state 100 on down, 101 on move and 102 on up.
					mMoveEvent
							.setEventState(100);
					mMoveEvent.setTouchDownAt(mScreenX_d, mScreenY_d);
					mTouchListener.onMove(mMoveEvent);
					// 长按
					if (isSupportedLongPressed()) {
						mLongEvent.setDownPointAt(mScreenX_d, mScreenY_d);
					}

				}

				break;
			}

			case MotionEvent.ACTION_UP: {
				mTouchUpTime = System.currentTimeMillis();

				if (misSetTouchListener) {
					mClickEvent_u.setViewPoint(event.getX(), event.getY());
					mClickEvent_u.setSupportDoubleClick(isSupportDoubleClick());
					mMoveEvent.setEventState(102);
					mMoveEvent.setTouchMoveAt(event.getRawX(), event.getRawY()
							- mToolbarHeight);
					mTouchListener.onMove(mMoveEvent);

					if (misSupportedDoubleClick) {
						mClickEvent_u.setNowDownPointAt(event.getRawX(), event
								.getRawY()
								- mToolbarHeight);

						// With long press supported, only presses shorter than 350 ms give a
						// click-up. The timestamp is updated so the throttled path sees this
						// dispatch.
						if (!isSupportedLongPressed()
								|| (mTouchUpTime - mTouchDownTime) < CLICK_MIN_EVENT_TIME) // 长按时不触发单击事件
						{
							mupClickDispatchedTime = System.currentTimeMillis();
							mTouchListener
									.onClickUp(mClickEvent_u);
						}

					} else {
						mClickEvent_u.setNowDownPointAt(event.getRawX(), event
								.getRawY()
								- mToolbarHeight);

						if (!isSupportedLongPressed()
								|| (mTouchUpTime - mTouchDownTime) < CLICK_MIN_EVENT_TIME) {
							mupClickDispatchedTime = System.currentTimeMillis();
							mTouchListener
									.onClickUp(mClickEvent_u);
						}
					}

				}

				// Resets drag state for the next gesture. A zero long-press timer turns off the
				// long-press check until the next down.
				misMoving = false;
				mViewX_d = 0;
				mViewY_d = 0;
				mScreenX_d = 0;
				mScreenY_d = 0;
				mLongTouchDownTime = 0;
				mLastScreenX_d = 0;
				mLastScreenY_d = 0;
				break;
			}

			case MotionEvent.ACTION_MOVE: {

				if (misSetTouchListener) {
					mMoveEvent.setEventState(101);
					mMoveEvent.setTouchMoveAt(event.getRawX(), event.getRawY()
							- mToolbarHeight);
					mTouchListener.onMove(mMoveEvent);
				}

				// New window corner: the finger's screen position minus where it touched inside
				// the view.
				int screenx = (int) (event.getRawX() - mViewX_d);
				int screeny = (int) (event.getRawY() - mViewY_d - mToolbarHeight);

				// Jitter threshold of 7 times scale values read from CMainService. For example, a
				// factor of 1.5 gives 10.5 pixels.
				float dedx = CMainService.getInstance().mZoomX * 7;
				float dedy = CMainService.getInstance().mLayoutY * 7;

				// Both stored and raw y include the bar removal, so the comparison holds. Small
				// steps after a drag keep restarting the long-press timer, while small steps
				// before any drag leave it running.
				if ((Math.abs(mLastScreenX_d - event.getRawX()) < dedx && Math
						.abs(mLastScreenY_d - event.getRawY() + mToolbarHeight) < dedy)) {
					if (misMoving)
						mLongTouchDownTime = System.currentTimeMillis();

				} else {

					if (misSetTouchListener) {
						// track 长按
						if (isSupportedLongPressed())
							mLongEvent.setDownPointAt(mScreenX_d, mScreenY_d);
					}

					if (misCanMoved) {
						moveAt(screenx, screeny);
					}

					mLongTouchDownTime = System.currentTimeMillis();
					misMoving = true;
				}
				// The last point updates on every event, so the threshold compares consecutive
				// events, not the distance from down.
				mLastScreenX_d = event.getRawX();
				mLastScreenY_d = event.getRawY() - mToolbarHeight;
				break;
			}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Applies the shared filter, then lets the sprite draw with zoom and offsets. Every draw
	 * lowers the pending-update count, including draws the loop did not request.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drfilter != null) {
			canvas.setDrawFilter(drfilter);
		}
		if (mSpriteControl != null) {

			try {

				mSpriteControl.onPreDraw();

				mSpriteControl.onDraw(canvas, mZoomX, mZoomY, offDx, offDy);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		mUIUpdateCount--;
	}

	/**
	 * Releases the loop, listener, sprite, links and handler. Calls that post messages must not
	 * come after this, since handler is null.
	 */
	public void onDestroy() {

		try {

			this.stopUpdateLoop();

			this.removeTouchEventListener();
			this.removeSpriteControl();
			PARAMS = null;
			mRect = null;
			update = null;
			updateloop = null;
			mParent = null;

			if (mChild != null)
				mChild.clear();
			mChild = null;

			if (handler != null) {

				if (updateloop != null)
					handler.removeCallbacks(updateloop);

				if (update != null)
					handler.removeCallbacks(update);
				update = null;
				updateloop = null;
			}
			handler = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the drawing offset directly. The next virtual move starts from this value.
	 */
	public void setOffDx(float x) {
		offDx = x;
	}

	public void setOffDy(float y) {
		offDy = y;
	}

	public float getOffDx() {
		return offDx;
	}

	public float getOffDy() {
		return offDy;
	}

	public boolean isMoving() {
		return misMoving;
	}

	public int getScreenWidth() {
		return mSW;
	}

}
