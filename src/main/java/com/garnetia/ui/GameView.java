/*
 * Runs a game loop on its own thread and draws it on a SurfaceView. Each pass processes queued
 * input through KeyHandler, runs logic on the current navigation view from CStack, draws that
 * view, then waits until the loop interval has passed. Touch events are scaled and handed to
 * KeyHandler unless an accelerate listener takes them. onLayout compares the view bottom with the
 * usable screen height to tell when the soft keyboard opens or closes. While b_write is set, the
 * loop skips logic and dims the frame. Start() starts the thread, and stop() or surfaceDestroyed
 * clear mRun and join it.
 */
package com.garnetia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garnetia.service.CMainService;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.Trace;
import com.garnetia.viewlistener.IInputListener;

public class GameView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	/**
	 * Set by onLayout when the view bottom differs from SH. Cleared on the UI thread by
	 * showInput(false). The render thread reads it to skip logic and dim the frame.
	 */
	private boolean b_write = false;
	private boolean mPauseLogic = false;

	private IInputListener minputListener;

	static GameView gmview;

	// canvas draw flag
	DrawFilter drfilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Minimum milliseconds per loop pass. It is 0 until run() sets it to 50, and setLoopTime only
	 * accepts values from 20 to 1000.
	 */
	private static long loopTime;// game loop time
	// render thread
	public Thread mThread;
	// canvas drawer
	public static Paint paint;

	/**
	 * Read once per pass by run(). run() sets it true on entry, and stop() and surfaceDestroyed
	 * set it false.
	 */
	private boolean mRun;
	// surface holder
	public SurfaceHolder mHolder;

	private AccelerateOnTouchListener mAccelerateOnTouchListener;

	/*
	 * screen width and height
	 */
	private int SW, SH;

	public GameView(Context context) {
		super(context);
		createHolder();
	}

	/*
	 * create holder
	 */
	private void createHolder() {
		try {
			mHolder = this.getHolder();
			mHolder.addCallback(this);

			// These starting values are replaced in onLayout by the display metrics, with the
			// toolbar height taken off the height.
			SW = InteractiveActivity.SW;
			SH = InteractiveActivity.SH;
			b_write = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
		mRun = false;
		loopTime = 0L;
		// The most recently constructed view is the one getGameView() returns.
		gmview = this;
	}

	public GameView(Context context, AttributeSet attr) {
		super(context, attr);
		createHolder();
	}

	/*
	 * start GameView
	 */
	public void Start() {
		// Starts a thread only when none is held. stop() and surfaceDestroyed reset mThread to
		// null, so Start() can start the loop again afterwards.
		if (mThread == null) {
			Trace.i("========", "start a new Thread");
			// render
			mThread = new Thread(this);
			// start thread
			mThread.start();
		}
	}

	/*
	 * stop GameView
	 */
	public synchronized void stop() {
		mRun = false;
		this.paint = null;
		loopTime = 0L;
		try {
			if (mThread != null) {
				// Waits for run() to see mRun false and finish its current pass. Calling this from
				// the render thread itself would wait forever.
				mThread.join();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mThread = null;
	}

	/*
	 * Surface View Render Implement Method
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
	 * , int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			Trace.i("Zero", "surfaceCreated ......" + (mThread != null));
			// Restarts only a thread that has already finished. When mThread is null, as
			// surfaceDestroyed leaves it, nothing starts here and Start() is needed.
			if (mThread != null
					&& mThread.getState() == Thread.State.TERMINATED) {
				mThread = new Thread(this);
				mThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Trace.i("Zero", "surfaceDestroyed  ...........");
		try {
			boolean retry = true;
			setRun(false);
			// Repeats the join after an interrupt, so the surface is not released while the loop
			// may still draw.
			while (retry) {
				try {
					if (mThread != null) {
						mThread.join();
					}
					retry = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Trace.i("Zero", "surfaceDestroyed  End...........");
		mThread = null;
	}

	/*
	 * View Touch Listener
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// When an accelerate listener is set, it takes every event, and the KeyHandler path and
		// the 35 ms sleep below are skipped.
		if (mAccelerateOnTouchListener != null) {
			return mAccelerateOnTouchListener.onTouchEvent(event);
		}

		try {
			int action = event.getAction();
			// getAction() is not masked, so pointer down and up events match only when their
			// pointer index bits are zero.
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				// Forwards only when pointer id 0 sits at index 0. Coordinates are divided by the
				// service scale, for example x 540 with mZoomX 1.5 becomes 360.
				int i = event.findPointerIndex(0);
				if (i == 0) {
					KeyHandler.setTouchDown(event.getX()
							/ CMainService.getInstance().mZoomX,
							event.getY()
									/ CMainService.getInstance().mLayoutY);
				}
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				int i = event.findPointerIndex(0);
				if (i == 0) {
					KeyHandler.setTouchMove(event.getX()
							/ CMainService.getInstance().mZoomX,
							event.getY()
									/ CMainService.getInstance().mLayoutY);
				}

			}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				int i = event.findPointerIndex(0);
				if (i == 0) {
					KeyHandler.setTouchUp(event.getX()
							/ CMainService.getInstance().mZoomX,
							event.getY()
									/ CMainService.getInstance().mLayoutY);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Blocks the UI thread for 35 ms after every event that reaches this point.
			Thread.sleep(35);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		try {
			super.onLayout(changed, left, top, right, bottom);
			DisplayMetrics dm = new DisplayMetrics();
			InteractiveActivity.start.getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			SW = dm.widthPixels;
			SH = dm.heightPixels
					- InteractiveActivity.start.getmToolbarHeight();

			Trace.d("Zero", SH + "changed: " + changed + "|" + left + ","
					+ top + "," + right + "," + bottom);
			// With SH 1800, a bottom of 1100 means the keyboard shrank the view, so b_write is
			// set. A later bottom of 1800 hides the input and passes any visible text to the
			// listener.
			if (b_write && bottom == SH) {// Hide Input
				showInput(false, null);
				if(InteractiveActivity.laInput.getVisibility()==View.VISIBLE)
				minputListener.inputOver(InteractiveActivity.laInput.getText()
						+ "");
			} else if (bottom != SH) {
				b_write = true;// Show Input
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * game logic loop
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		long timeCur;//时间控制
		// A new Paint is made on each start, since stop() clears the static one.
		paint = new Paint();
		loopTime = 50L;
		mRun = true;
		while (mRun) {
			timeCur = System.currentTimeMillis();		
			KeyHandler.process();
			Canvas c = null;
			try {
				// lockCanvas returns null while the surface is not ready. The pass then waits 50
				// ms and retries, skipping logic and pacing.
				c = mHolder.lockCanvas(null);
				if (c == null) {
					try {
						Thread.sleep(50L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				c.setDrawFilter(drfilter);
				// Logic and drawing run under the holder lock, so code that synchronizes on
				// mHolder cannot run in the middle of a frame.
				synchronized (mHolder) {

					try {
						// 游戏循环主要
						if (!b_write && !mPauseLogic&& CStack.getInstance().getCurNavigationView() != null) {
							CStack.getInstance().getCurNavigationView()
									.onLogic();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {//处理显示OnDraw
						c.drawARGB(255, 0, 0, 0);
						if (CStack.getInstance().getCurNavigationView() != null) {
							CStack.getInstance().getCurNavigationView()
									.onDraw(c);
						}
						if (b_write) {
							// Alpha 100 of 255 lays roughly 39% black over the frame while input
							// is shown.
							c.drawARGB(100, 0, 0, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} finally
			{
				if (c != null) {
					// Inside finally, so the canvas is posted even if drawing throws.
					mHolder.unlockCanvasAndPost(c);
				
				}
			}
			
				// Yields until loopTime has passed since timeCur. With loopTime 50 and a 20 ms
				// pass it yields about 30 ms. The second test ends the wait if the clock moves
				// backwards.
				do
				{
					Thread.yield();
				}while(System.currentTimeMillis() < timeCur + GameView.getLoopTime() && System.currentTimeMillis() >= timeCur);
		}
	}

	public void setRun(boolean m) {
		this.mRun = m;
	}

	public void showInput(final String value) {
		showInput(true, value);
	}

	public void showInput(final boolean visible, final String value) {
		if (visible) {
			// Posted so that the render thread or any other thread can call this. toggleSoftInput
			// flips the keyboard state rather than forcing it open.
			InteractiveActivity.gv.post(new Runnable() {
				@Override
				public void run() {
					InteractiveActivity.relayout.setVisibility(View.VISIBLE);
					InteractiveActivity.laInput.setText(value);
					InteractiveActivity.laInput.setVisibility(View.VISIBLE);
					InteractiveActivity.laInput.setSelectAllOnFocus(true);
					InteractiveActivity.laInput.requestFocus();
					InputMethodManager m = (InputMethodManager) InteractiveActivity.start
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					Trace.d("Zero", "showInput=============");
				}

			});
		} else {
			InteractiveActivity.gv.post(new Runnable() {
				@Override
				public void run() {
					InteractiveActivity.laInput.setVisibility(View.GONE);
					InteractiveActivity.relayout.setVisibility(View.GONE);
					InteractiveActivity.laInput.setText("");
					// Cleared on the UI thread only after the input views are hidden.
					b_write = false;
				}
			});
		}
	}

	public void setInputListener(IInputListener input) {
		minputListener = input;
	}

	/**
	 * Pause game logic
	 * @param pause
	 */
	public void setPauseLogic(boolean pause) {
		Trace.d("Zero", "pause: " + pause);
		mPauseLogic = pause;
	}

	public boolean getPauseLogic() {
		return mPauseLogic;
	}

	/**
	 * set the AccelerateOnTouchListener
	 * @param l
	 */
	public void setAccelerateOnTouchListener(AccelerateOnTouchListener l) {
		mAccelerateOnTouchListener = l;
	}

	/**
	 * remove the AccelerateOnTouchListener
	 */
	public void removeAccelerateOnTouchListener() {
		mAccelerateOnTouchListener = null;
	}

	/*
	 * get GameView object
	 */
	public static GameView getGameView() {
		return gmview;
	}

	/*
	 * set game loop time
	 */
	public static void setLoopTime(long millionSeconds) {
		// Values outside 20 to 1000 are ignored, so a call with 10 keeps the previous interval.
		if (millionSeconds >= 20L && millionSeconds <= 1000L) {
			loopTime = millionSeconds;
		}
	}

	/*
	 * get game loop time
	 */
	public static long getLoopTime() {
		return loopTime;
	}
}
