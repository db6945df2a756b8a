/*
 * Runs the screen where the user picks an action, edits its message and picks a friend, then
 * previews or sends that action to the friend. init (through initRes) reads the screen size and
 * builds the fixed layout and paints, and must run before onShow, because reset places the action
 * icons inside r_actionBottom1. onShow (through reset) rebuilds the action arrays for the current
 * half of the day. Friend sprites are built off the draw thread, first by LoadSprite through
 * loadSprite, later by a worker that runs loadSortSprite whenever the user list is re-sorted.
 * Every frame, onLogic turns touches into selection, scroll speed and sends, and onDraw paints the
 * panels from the same shared offsets and index fields. onDestroy flags running loaders to stop
 * and returns pooled bitmaps and sprites.
 */
package com.garnetia.ui.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garnetia.R;
import com.garnetia.Time.CTask;
import com.garnetia.Time.TimeControl;
import com.garnetia.helper.db.CGoodWordTable;
import com.garnetia.helper.db.UserManager;
import com.garnetia.helper.interactive.CActionData;
import com.garnetia.helper.interactive.GoodWordData;
import com.garnetia.helper.rms.CVersionRms;
import com.garnetia.helper.rms.RMS;
import com.garnetia.httpx.DownApkTask;
import com.garnetia.httpx.NetUtil;
import com.garnetia.localInteract.Const;
import com.garnetia.memory.pool.SingleImage;
import com.garnetia.mode.msg.CSendMsg;
import com.garnetia.mode.msg.MsgReflect;
import com.garnetia.mode.user.CUserData;
import com.garnetia.resource.controller.ResTaskManager;
import com.garnetia.resource.provider.FileNotFoundException;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.SDCardInvalidException;
import com.garnetia.resource.provider.SpriteFileNotFoundException;
import com.garnetia.service.CMainService;
import com.garnetia.share.CShareControl;
import com.garnetia.share.CShareView;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.CUserSprite;
import com.garnetia.ui.Cloading;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviFriendView;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.Config;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.MyUtil;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;
import com.garnetia.view.CSpriteView;
import com.garnetia.viewlistener.IInputListener;
import com.garnetia.viewlistener.ILiveUserListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CModeInteractive extends CTemplateView implements SpriteConst
{
	/**
	 * Set by the constructor and again by init, and cleared in onDestroy, so it holds the most
	 * recently started instance and is null after that instance is destroyed.
	 */
	public static CModeInteractive interactive = null;
	// 标题
	private static final String s_Title = StrUtil.getStringXML(R.string.choosefriend);

	// 提示
	private static final String s_Tishi = StrUtil.getStringXML(R.string.preview);

	/**
	 * Label on the GO button; mGoAndShare replaces it while mOpenWeibo is true, so the button text
	 * tells whether a send will also share.
	 */
	private static final String mGoStr = StrUtil.getStringXML(R.string.go);
	private static final String mGoAndShare = StrUtil.getStringXML(R.string.goandshare);

	// 好友之间的距离
	private static final int SRPRITE_BETWEEN_DISTANCE = 100;
	/**
	 * Friend i stands at x = i * 100 + 70 before the scroll offset is added, so the third friend
	 * (i = 2) stands at 270.
	 */
	private static final int SPRITE_START_X = 70;
	/**
	 * Static, so once onLogic clears it the version check does not run again for later instances
	 * of this screen.
	 */
	public static boolean needchek = true;

	/**
	 * Starts at 0, so the first onLogic call already exceeds the 6000 ms gap and runs the version
	 * check at once.
	 */
	private long delaytime;

	private int mSW;
	private int mSH;

	/**
	 * The grey panel holding the scrollable action icons; r_actionBottom2 is the darker message
	 * bar that overlaps its lower edge.
	 */
	private RectF r_actionBottom1;
	private RectF r_actionBottom2;
	private Bitmap mUpdateWord;
	private RectF rUpdateWord;
	private RectF r_Weibo;
	private Bitmap img_ButtonWeibo0;
	private Bitmap img_ButtonWeibo1;
	private RectF r_bottom;

	/**
	 * One rectangle per action in unscrolled coordinates; drawing and hit tests add or subtract
	 * f_selectActionX to move between screen and strip space.
	 */
	private RectF[] r_action;
	private RectF[] r_Sprite;
	/**
	 * Column 0 holds the action name, column 1 the default message; s_Taction holds the editable
	 * copy that the user actually sends.
	 */
	private static String[][] s_action;
	private String[] s_Taction;
	/**
	 * recordType and recordActionId hold each action's foot code and action code, taken from
	 * CActionData and passed to CSendMsg when sending.
	 */
	private static int[] recordType;
	private static int[] recordActionId;
	private static boolean[] b_action;
	private static boolean[] mEditAction;
	/**
	 * Per action: whether the refresh-word button is shown, from isSupportMultiText.
	 */
	private static boolean[] b_updateWord;
	private RectF r_write;

	private RectF r_ButtonGO;
	private static final int INDEX_GO = 0;
	private static final int INDEX_OPENNET = 1;
	private static final int INDEX_INVITE = 2;
	private static final int INDEX_OPENWEIBO = 3;
	private static final int INDEX_UPDATEWORD = 4;
	/**
	 * Remembers which button the finger went down on; a release triggers that button only when it
	 * is still inside the same area, and every release sets this back to -1.
	 */
	private int n_selectIndex = -1;

	private Bitmap img_Title;
	private Bitmap img_TitleBottom;

	private Paint mTitlePaint1;
	private Paint mTitlePaint2;
	private Paint mActionNameP;
	private Paint mActionTextP;
	private Paint mActionSelectP;
	private Paint mActionBottomP;
	private Paint mUserNameP;
	private Paint mButtonBarP;
	private Paint mGoPaint;

	private boolean mIsMorning = false;
	private boolean mOpenWeibo = false;

	private SingleImage[] img_icon;

	/**
	 * Taken from the first icon loaded; 0 means no icon has been loaded yet, and drawMassage then
	 * skips drawing the icons.
	 */
	private int iconW;
	private int iconH;

	private Bitmap img_ButtonGo;
	private Bitmap img_ButtonGo1;


	private Bitmap img_write;

	// 按下的X
	private float p_downPointX;
	// 按下的Y
	private float p_downPointY;

	// 移动的X
	private float p_movePointX;
	// 移动的Y
	private float p_movePointY;

	// 选择的Action.
	private float f_selectActionX = 0;
	// 滑动的速度
	private float f_scrollSpeed = 0;
	// 是否可用滑动
	private boolean b_canScroll = false;
	/**
	 * Index of the action icon under the finger at touch down; a drag faster than 3 px per frame
	 * clears it so a scroll is not taken as a tap.
	 */
	private int n_actionSelect = -1;
	/**
	 * Pixel width budget for a friend's name under the sprite, used by getHoldWidthName.
	 */
	private static final int SPRITE_WIDTH = 86;

	/**
	 * Action keys that pass the time-of-day filter in reset, in the order given by
	 * interactiveList; index i here matches index i of every per-action array.
	 */
	private static ArrayList<String> n_actionActiveIndex;
	/**
	 * Static count of actions when the icons were last built; reset rebuilds icons and r_action
	 * only when this count or the half of the day changes, and initRes zeroes it to force a
	 * rebuild.
	 */
	private static int mActionNum = 0;
	/**
	 * Currently selected action; kept across onShow calls and reset to 0 only in onDestroy.
	 */
	private int n_actionIndex = 0;
	private static final String mLoadStr1 = StrUtil.getStringXML(R.string.loadStr1);
	private static final String mLoadStr2 = StrUtil.getStringXML(R.string.loadStr2);

	/**
	 * Text that GO sends and the message bar shows; it always mirrors s_Taction[n_actionIndex].
	 */
	private String s_message = "";

	// 精灵移动的X坐标偏移量
	private float f_offsetSpriteX = 0;
	// 精灵移动时所在的Y坐标.
	private float p_spStandY = 300;

	/**
	 * Keyed by user id; after orderSpritePosition its iteration order equals the user list order,
	 * so the i-th entry matches r_Sprite[i].
	 */
	private LinkedHashMap<String, CUserSprite> mUserSprites = null;

	// 好友是否可以滑动.
	private boolean b_spScroll = false;
	// 好友滑动的速度
	private float f_spSpeed = 0;

	/**
	 * True only after a load pass has positioned all sprites; drawing the friend row, the GO
	 * button and friend taps all require it.
	 */
	private boolean b_haveFriend = false;
	/**
	 * Friend index under the finger at touch down, or -1; n_spIndex is the friend actually
	 * selected as the receiver.
	 */
	private int n_spSelect = -1;
	private int n_spIndex = 0;
	private CUserData toUserData = null;
	private FlashSprite sp_sgy;
	private FlashSprite sp_dgh;
	/**
	 * Tells drawSprite whether the first sprite load has been started, so LoadSprite is created at
	 * most once per init.
	 */
	private boolean hasloadSpriteRes = false;
	/**
	 * True while any load pass runs; it hides the friend row, blocks GO and friend scrolling, and
	 * makes the sort worker wait.
	 */
	private boolean b_loadSprite = false;

	private Bitmap bmpButton1;
	private RectF rButton1;

	private IInputListener mInputListener;

	private LoadSprite mLoad = null;
	// 开启网络按钮
	private Bitmap bmpButton2;
	private RectF rButton2;

	private FlashSprite mHelp1;
	private FlashSprite mHelp2;
	private FlashSprite mHelp3;
	private FlashSprite mHelpChooseSprite;
	private FlashSprite mHelpChooseAction;
	private FlashSprite mHelpChooseGo;
	private FlashSprite mHelpChooseWrtie;
	private FlashSprite mHelpWriteWord;

	private Bitmap bmpLoadingBar;
	private Bitmap bmpLoadingyuan;
	private Bitmap bmpLoadingBottom;
	private UserManager mUserManager;

	/**
	 * Loading animation shown during a sort-triggered reload; it exists only while the worker runs
	 * a pass that created it.
	 */
	private FlashSprite mLoading = null;

	/**
	 * Inclusive index range of friends drawn this frame, derived from f_offsetSpriteX so
	 * off-screen sprites are neither updated nor drawn.
	 */
	private int n_spriteStart = 0;
	private int n_spriteEnd = 0;
	/**
	 * Pending sort requests; only its size matters, each listener call adds one empty entry and
	 * each reload pass clears it.
	 */
	Vector<String> queue = new Vector<String>();
	/**
	 * True while a sort worker thread is alive; read and written under sortLock except for the
	 * worker's own loop test and onDestroy.
	 */
	private boolean waitsort = false;
	private final Object sortLock = new Object();
	/**
	 * Set by onDestroy so that loadSortSprite and orderSpritePosition stop between users instead
	 * of filling a map that is being released.
	 */
	private boolean cancel = false;
	/**
	 * Selects the status-text variant of the waiting panel in drawSprite instead of the progress
	 * bar.
	 */
	private boolean isDeubugMode = false;

	/**
	 * Dim fill for the reload overlay; non-null only while the worker runs a pass, and drawLoading
	 * checks it before use.
	 */
	Paint paint;

	public CModeInteractive()
	{
		interactive = this;
	}

	// 加载资源
	private void initRes()
	{
		Trace.i("Zero", "CModeInteractive initRes .......");
		try
		{
			// Forces the next reset to rebuild the icons and r_action, because a fresh count can
			// never equal 0 when actions exist.
			mActionNum = 0;
			img_Title = BmpUtil.getLibBmpPool("image/hongdi_dwz01.png");
			img_TitleBottom = BmpUtil.getLibBmpPool("image/hongdi01.png");

			mTitlePaint1 = new Paint();
			mTitlePaint1.setColor(0xff666666);
			mTitlePaint1.setStyle(Paint.Style.FILL);
			mTitlePaint1.setStrokeWidth(6F);
			mTitlePaint1.setTextSize(22F);
			mTitlePaint1.setTextAlign(Paint.Align.LEFT);
			mTitlePaint1.setAntiAlias(true);

			mTitlePaint2 = new Paint();
			mTitlePaint2.setColor(0xffaf2717);
			mTitlePaint2.setStyle(Paint.Style.FILL);
			mTitlePaint2.setStrokeWidth(6F);
			mTitlePaint2.setTextSize(22F);
			mTitlePaint2.setTextAlign(Paint.Align.LEFT);
			mTitlePaint2.setAntiAlias(true);

			// With mSW 480 and mSH 800 the panel spans x 30 to 450 and y 385 to 550 (385 + 15 +
			// 140 + 10).
			r_actionBottom1 = new RectF(30F, (mSH >> 1) - 15, mSW - 30,
					(mSH >> 1) - 15 + 15 + 140 + 10);

			// Starts 30 px above the panel's bottom, so the bar overlaps it; with the numbers
			// above it spans y 520 to 575.
			r_actionBottom2 = new RectF(r_actionBottom1.left, r_actionBottom1.bottom - 20F - 10F, r_actionBottom1.right,
					r_actionBottom1.bottom + 35F - 10F);

			n_actionActiveIndex = new ArrayList<String>();

			// Same before-noon test that reset uses for isnight, so the two agree until the time
			// crosses noon or midnight, at which point reset sees a mismatch and rebuilds the
			// icons.
			int nDays = Calendar.getInstance().get(Calendar.AM_PM);
			if (nDays == Calendar.PM)
			{
				mIsMorning = false;
			}
			else
			{
				mIsMorning = true;
			}

			img_write = BmpUtil.getLibBmpPool("image/biaoji01.png");
			// Pencil icon right-aligned 20 px inside the message bar and 13 px below its top.
			r_write = new RectF(r_actionBottom2.right - 20F - img_write.getWidth(), r_actionBottom2.top + 13F, r_actionBottom2.right
					- 20F, r_actionBottom2.top + 13F + img_write.getHeight());

			mActionNameP = new Paint();
			mActionNameP.setColor(0xffffffff);
			mActionNameP.setStyle(Paint.Style.FILL);
			mActionNameP.setStrokeWidth(6F);
			mActionNameP.setTextSize(18F);
			mActionNameP.setTextAlign(Paint.Align.CENTER);
			mActionNameP.setAntiAlias(true);

			mActionTextP = new Paint();
			mActionTextP.setColor(0xffffffff);
			mActionTextP.setStyle(Paint.Style.FILL);
			mActionTextP.setStrokeWidth(8F);
			mActionTextP.setTextSize(22F);
			mActionTextP.setTextAlign(Paint.Align.LEFT);
			mActionTextP.setAntiAlias(true);

			mActionSelectP = new Paint();
			mActionSelectP.setColor(0xff797670);
			mActionSelectP.setStyle(Paint.Style.FILL);

			mActionBottomP = new Paint();
			mActionBottomP.setColor(0xffaea9a1);
			mActionBottomP.setStyle(Paint.Style.FILL);

			img_ButtonGo = BmpUtil.getLibBmpPool("image/queren01.png");
			img_ButtonGo1 = BmpUtil.getLibBmpPool("image/queren02.png");

			// GO button centred horizontally, 15 px below the message bar.
			r_ButtonGO = new RectF((mSW - img_ButtonGo.getWidth()) >> 1, r_actionBottom2.bottom + 15F, (mSW + img_ButtonGo.getWidth()) >> 1,
					r_actionBottom2.bottom + 15F + img_ButtonGo.getHeight());
			img_ButtonWeibo0 = BmpUtil.getLibBmpPool("image/ui_weibo0.png");
			img_ButtonWeibo1 = BmpUtil.getLibBmpPool("image/ui_weibo1.png");

			// Weibo toggle sits inside the GO button, 13 px from its right edge and vertically
			// centred on it.
			r_Weibo = new RectF(r_ButtonGO.right - img_ButtonWeibo0.getWidth() - 13F,
					r_ButtonGO.centerY() - img_ButtonWeibo0.getHeight() / 2f, r_ButtonGO.right - 13F,
					r_ButtonGO.centerY() + img_ButtonWeibo0.getHeight() / 2f);

			mGoPaint = new Paint();
			mGoPaint.setColor(0xffffffff);
			mGoPaint.setStyle(Paint.Style.FILL);
			mGoPaint.setStrokeWidth(8F);
			mGoPaint.setTextSize(22F);
			mGoPaint.setTextAlign(Paint.Align.CENTER);
			mGoPaint.setAntiAlias(true);

			mButtonBarP = new Paint();
			mButtonBarP.setColor(0x28000000);
			mButtonBarP.setStyle(Paint.Style.FILL);

			mUserNameP = new Paint();
			mUserNameP.setColor(0xff666666);
			mUserNameP.setStyle(Paint.Style.FILL);
			mUserNameP.setStrokeWidth(6F);
			mUserNameP.setTextSize(18F);
			mUserNameP.setTextAlign(Paint.Align.CENTER);
			mUserNameP.setAntiAlias(true);

			img_jiaotou1 = BmpUtil.getLibBmpPool("image/biaoji06.png");
			img_jiaotou2 = BmpUtil.getLibBmpPool("image/biaoji03.png");
			bmpButton1 = BmpUtil.getLibBmpPool("image/button1.png");// 邀请好友
			bmpButton2 = BmpUtil.getLibBmpPool("image/button2.png");// 开启网络按钮
			bmpLoadingBar = BmpUtil.getLibBmpPool("image/progressbar01.png");// 完成进度
			bmpLoadingyuan = BmpUtil.getLibBmpPool("image/progressbar02.png");// 圆点
			bmpLoadingBottom = BmpUtil.getLibBmpPool("image/progressbar.png");// 完成进度条

			// Places the invite button so that the prompt text and the button, side by side, are
			// centred together. With mSW 480, a 100 px button and 200 px of text, the right edge
			// is (480 + 100 + 200) / 2 = 390 and the left edge 290, and the text drawn before it
			// starts at 90.
			rButton1 = new RectF((mSW + bmpButton1.getWidth() + mActionTextP.measureText("神马！还没有好友？火速")) / 2 - bmpButton1.getWidth(), p_spStandY
					- 20F - bmpButton1.getHeight(), (mSW + bmpButton1.getWidth() + mActionTextP.measureText("神马！还没有好友？火速")) / 2, p_spStandY
					- 20F);

			// Open-network button centred, with its bottom on the sprite baseline p_spStandY.
			rButton2 = new RectF((mSW - bmpButton2.getWidth()) >> 1, p_spStandY - bmpButton2.getHeight(), (mSW + bmpButton2.getWidth()) >> 1, p_spStandY);

			// Two UI sprites drawn under and over the selected friend; they are loaded once here
			// and released in onDestroy.
			sp_sgy = CSpriteManager.loadUISprite(CMainService.getInstance(), 1003, false);
			sp_dgh = CSpriteManager.loadUISprite(CMainService.getInstance(), 1004, false);

			mUpdateWord = BmpUtil.getLibBmpPool("image/anniu_shuaxin.png");
			// Uses img_write's height so the refresh button and the pencil icon share the same
			// row.
			rUpdateWord = new RectF(r_actionBottom1.left + 20F, r_actionBottom2.top + 13F, r_actionBottom1.left
					+ 20F + mUpdateWord.getWidth(), r_actionBottom2.top + 13F + img_write.getHeight());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 初始化所有资源
	public void init()
	{
		Trace.i("Zero", "CInteractive init .... ");
		mSW = CMainService.getInstance().mSW;
		mSH = CMainService.getInstance().mSH;
		try
		{
			interactive = this;
			mUserManager = UserManager.getInstance();
			cancel = false;
			initRes();
			// Cleared before the check so drawSprite starts the load itself when the data is not
			// ready yet.
			hasloadSpriteRes = false;
			if (!UserManager.getInstance().isEmptyUser() && UserManager.getInstance().isReceivedOnceAllData())
			{
				hasloadSpriteRes = true;
				// Passes a null user id, so locateUserIndex keeps the current n_spIndex after
				// loading.
				mLoad = new LoadSprite(0, p_spStandY - 150F, mSW, p_spStandY + 20F, null);
				b_loadSprite = true;
			}
			// Each re-sort adds a token to queue, and at most one worker thread runs. The worker
			// reloads until no token arrived during its last pass, so three re-sorts during one
			// pass cause exactly one more pass.
			mUserManager.setILiveUserListener(new ILiveUserListener()
			{
				@Override
				public void onLiveUserSortChanged()
				{
					try
					{
						if (UserManager.getInstance().isReceivedOnceAllData())
						{

							boolean startWorker;
							synchronized (sortLock)
							{
								// onDestroy sets queue to null; a late callback recreates it so
								// the token can still be added.
								if (queue == null)
									queue = new Vector<String>();
								queue.add("");
								Trace.i("Zero", "onLiveUserSortChanged " + System.currentTimeMillis() + ",waitsort " + waitsort);
								// Decided under the lock, so two callbacks at once cannot both
								// start a worker; the second one only adds its token.
								startWorker = waitsort == false;
								if (startWorker)
									waitsort = true;
							}
							if (startWorker)
							{
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										// onDestroy sets waitsort to false, which ends this loop
										// at the next check.
										while (waitsort == true)
										{
											Trace.i("Zero", "loadSortSprite ---- " + System.currentTimeMillis() + ",b_loadSprite " + b_loadSprite);
											// Waits in 50 ms steps while LoadSprite's first load
											// or another pass holds b_loadSprite.
											if (b_loadSprite == false)
											{
												// A null queue means onDestroy ran, so the worker
												// exits instead of reloading into released state.
												Vector<String> pending = queue;
												if (pending == null)
													break;
												// Cleared before loading; tokens added during the
												// pass stay in the queue and trigger one more pass.
												pending.clear();
												// Hides the friend row and blocks taps on it, and
												// makes paint call drawLoading for this pass.
												b_loadSprite = true;
												r_bottom = new RectF(0, p_spStandY - 150F - 10F, mSW, p_spStandY
														+ 30F);
												paint = new Paint();
												paint.setColor(0x55000000);
												paint.setStyle(Paint.Style.FILL);
												// Remembers whether this pass created the loading
												// sprite, so it releases only a sprite it made
												// itself.
												boolean createLoading = mLoading == null;
												if (createLoading)
												{
													mLoading = CSpriteManager.loadUISprite(CMainService.getInstance(), 1026, true);
													mLoading.setPostion(r_bottom.centerX() * CMainService.getInstance().mZoomX, r_bottom.centerY()
															* CMainService.getInstance().mLayoutY);
												}
												mLoading.setActionID(0);
												// Passes the current receiver so the same friend
												// stays selected after the order changes.
												loadSortSprite(toUserData == null ? null : toUserData.getUserID());
												b_loadSprite = false;
												if (createLoading)
												{
													CSpriteManager.releaseSprite(mLoading);
													mLoading = null;
												}
												paint = null;
												r_bottom = null;
												synchronized (sortLock)
												{
													Vector<String> remaining = queue;
													// Recomputed under the lock, so a callback that
													// found waitsort true knows its token will be picked
													// up by this worker.
													waitsort = remaining == null ? false : remaining.size() > 0 ? true : false;
												}
											}
											else
											{
												try
												{
													Thread.sleep(50);
													Thread.yield();
												}
												catch (InterruptedException e)
												{
													e.printStackTrace();
												}
											}
										}
									}
								}).start();
							}

						}


					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			// An empty entry keeps the previous text; either way s_message is refreshed from
			// s_Taction for the action selected when input finishes.
			mInputListener = new IInputListener()
			{
				@Override
				public void inputOver(String s)
				{
					if (s.length() > 0)
						s_Taction[n_actionIndex] = s;
					s_message = s_Taction[n_actionIndex];
				}
			};

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Dims the friend area and animates the loading sprite while a sort-triggered reload runs.
	 */
	private void drawLoading(Canvas c)
	{
		if (r_bottom != null && paint != null)
			GraphicsUtil.drawRect(c, r_bottom, paint);
		if (mLoading != null)
		{
			mLoading.update();
			mLoading.onDraw(c);
		}
	}

	// 每次切换到该页面之前先刷新 . 获得好友列表.
	private void reset()
	{
		Trace.i("Zero", "CInteractive reset......");
		try
		{
			if (b_haveFriend)
			{

			}

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.garnetia.share.open_weibo");
			filter.addAction("com.garnetia.share.close_weibo");
			CMainService.getInstance().registerReceiver(mWeiboChange, filter);

			mOpenWeibo = false;
			// 所有的精灵滑动速度设置为0
			f_spSpeed = 0;
			// 所有action滑动速度设置为0
			f_scrollSpeed = 0;

			// isnight is true before noon: action "5" is kept only then, and action "6" only from
			// noon on.
			int nDays = Calendar.getInstance().get(Calendar.AM_PM);
			boolean isnight = false;
			if (nDays == Calendar.PM)
			{
				isnight = false;
			}
			else
			{
				isnight = true;
			}

			if (n_actionActiveIndex != null)
				n_actionActiveIndex.clear();
			n_actionActiveIndex = new ArrayList<String>();
			ArrayList<String> list = ResLoadUtil.getInstance().interactiveList();
			for (String s : list)
			{
				if (s.equals("5") && !isnight || s.equals("6") && isnight)
				{
					continue;
				}
				else
					n_actionActiveIndex.add(s);
			}
			// All per-action arrays are sized to the filtered list, so the same index refers to
			// the same action in each of them.
			s_action = new String[n_actionActiveIndex.size()][2];
			recordType = new int[s_action.length];
			recordActionId = new int[s_action.length];
			mEditAction = new boolean[s_action.length];
			b_updateWord = new boolean[s_action.length];
			for (int i = 0; i < s_action.length; i++)
			{
				CActionData ad = ResLoadUtil.getInstance().actionDictionary.get(n_actionActiveIndex.get(i));
				s_action[i][0] = ad.getmName();
				// Actions 5, 6 and 15 read their text from CGoodWordTable with arguments 0, 1 and
				// 2. When no word is stored, resource tasks 1009, 1010 or 1011 are queued once,
				// AutoCheckUpdateTask is set to a 30 s period and started now, and the default
				// text is used meanwhile.
				if (ad.getmCode() == 5)
				{
					CGoodWordTable cg = new CGoodWordTable();
					GoodWordData gd = cg.getFirstWordDataByteCount(0);
					if (gd == null && !ResTaskManager.getInstance().existsTask(1009))
					{
						ResTaskManager.getInstance().addTask(1009);
						CTask ct = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
						if (ct != null)
						{
							ct.setTaskPeroidTimeBySencond(30);
							ct.setTaskPeroidChangeValue(0L);
							ct.setTaskStartNow();
						}
					}
					if (gd != null && gd.getWord() != null)
						s_action[i][1] = gd.getWord();
					else
						s_action[i][1] = ad.getmDefaultText();
				}
				else if (ad.getmCode() == 6)
				{
					CGoodWordTable cg = new CGoodWordTable();
					GoodWordData gd = cg.getFirstWordDataByteCount(1);
					if (gd == null && !ResTaskManager.getInstance().existsTask(1010))
					{
						ResTaskManager.getInstance().addTask(1010);
						CTask ct = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
						if (ct != null)
						{
							ct.setTaskPeroidTimeBySencond(30);
							ct.setTaskPeroidChangeValue(0L);
							ct.setTaskStartNow();
						}
					}
					if (gd != null && gd.getWord() != null)
						s_action[i][1] = gd.getWord();
					else
						s_action[i][1] = ad.getmDefaultText();
				}
				else if (ad.getmCode() == 15)
				{
					CGoodWordTable cg = new CGoodWordTable();
					GoodWordData gd = cg.getFirstWordDataByteCount(2);
					if (gd == null && !ResTaskManager.getInstance().existsTask(1011))
					{
						ResTaskManager.getInstance().addTask(1011);
						CTask ct = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
						if (ct != null)
						{
							ct.setTaskPeroidTimeBySencond(30);
							ct.setTaskPeroidChangeValue(0L);
							ct.setTaskStartNow();
						}
					}
					if (gd != null && gd.getWord() != null)
						s_action[i][1] = gd.getWord();
					else
						s_action[i][1] = ad.getmDefaultText();
				}
				else
					s_action[i][1] = ad.getmDefaultText();
				b_updateWord[i] = ad.isSupportMultiText();
				recordType[i] = ad.getFootCode();
				recordActionId[i] = ad.getmCode();
				mEditAction[i] = ad.getmCanEdit();
			}
			// Icons and rectangles are rebuilt only when the action count or the half of the day
			// changed, which keeps already loaded icons across repeated shows.
			if (mActionNum != s_action.length || mIsMorning != isnight)
			{
				mActionNum = s_action.length;
				if (mIsMorning != isnight)
				{
					mIsMorning = isnight;
				}
				// 初始化图标

				releaseIcon();

				img_icon = new SingleImage[s_action.length];

				// 初始化文字地方信息
				r_action = new RectF[s_action.length];
				for (int i = 0; i < s_action.length; i++)
				{
					try
					{
						img_icon[i] = ResLoadUtil.getInstance().getActionIcon(recordActionId[i]);
					}
					catch (SDCardInvalidException e)
					{
						e.printStackTrace();
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					// Any action whose icon could not be read gets the shared error icon, so every
					// slot has a bitmap.
					if (img_icon[i] == null)
					{
						img_icon[i] = BmpUtil.getSingleImage("image/iconerror.png");
					}
					if (img_icon[i] != null)
					{
						// 初始化图标
						r_action[i] = new RectF(r_actionBottom1.left + 18F + (img_icon[i].getBitmap().getWidth() + 25)
								* i, r_actionBottom1.top + 10F, r_actionBottom1.left + 18F
								+ (img_icon[i].getBitmap().getWidth() + 20) * (i + 1) + i * 5, r_actionBottom1.top
								+ 10F + img_icon[i].getBitmap().getHeight() + 40F);
						// Set only while still 0, so the first icon's size stands for every slot
						// in the visible-range sums of drawMassage.
						if (iconW == 0)
							iconW = img_icon[i].getBitmap().getWidth();
						if (iconH == 0)
							iconH = img_icon[i].getBitmap().getHeight();
					}
				}
			}

			// Rebuilt from the defaults on every show, so text the user entered does not survive
			// leaving the screen.
			s_Taction = new String[s_action.length];
			for (int i = 0; i < s_action.length; i++)
			{
				s_Taction[i] = s_action[i][1];
			}

			s_message = s_Taction[n_actionIndex];
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 这里，我们认定第几个LiveUser 就等于 第几个动物精灵
	 */
	private synchronized void loadSortSprite(String userid)
	{

		try
		{
			// Cleared for the whole pass; it becomes true again only after the sprites are
			// re-ordered.
			b_haveFriend = false;
			int friendLen = 0;
			if (mUserManager.getUserList() != null)
				friendLen = mUserManager.getUserList().size();

			if (friendLen == 0)
			{
				b_haveFriend = false;
			}
			else
			{
				// Snapshot without nulls, so positions and map order come from one fixed list even
				// if the user list changes during the pass.
				List<CUserData> list = new ArrayList<CUserData>();
				for (CUserData u : mUserManager.getUserList())
				{
					if (u != null)
						list.add(u);
				}
				if (mUserSprites == null)
				{
					mUserSprites = new LinkedHashMap<String, CUserSprite>();
				}

				for (CUserData u : list)
				{
					try
					{
						// Returning here leaves b_haveFriend false, so nothing is drawn from a
						// half-built map after onDestroy.
						if (cancel)
							return;
						boolean newSprite = false;
						CUserSprite cu = null;
						if (mUserSprites.containsKey(u.getUserID()))
						{
							cu = mUserSprites.get(u.getUserID());
						}
						else
						{
							newSprite = true;
							cu = new CUserSprite();
							cu.setmUserId(u.getUserID());
							mUserSprites.put(u.getUserID(), cu);
						}
						if (TextUtils.isEmpty(u.getNickName()))
						{
							UserManager.getInstance().checkUserName(u);
						}
						cu.setmName(getHoldWidthName(u.getNickName()));
						FlashSprite sp_Friend = null;
						if (newSprite)
						{
							// A user whose figure is not found falls back to figure 0.
							sp_Friend = ResLoadUtil.getInstance().getSprite(u.getFairyFigureID(), 9988, u.convertMapToArray(), true);
							if (sp_Friend == null)
							{
								sp_Friend = ResLoadUtil.getInstance().getSprite(0, 9988, u.convertMapToArray(), true);
							}
							cu.setmSp(sp_Friend);
						}
						else
						{
							sp_Friend = cu.getmSp();
							// The flag is cleared first, then the new sprite is installed and the
							// old one released.
							if (u.isResourcesChanged())
							{
								u.setResourcesChanged(false);
								Trace.d("Zero", "isResourcesChanged....");
								FlashSprite sp_Friend2 = ResLoadUtil.getInstance().getSprite(u.getFairyFigureID(), 9988, u.convertMapToArray(), true);
								if (sp_Friend2 == null)
								{
									sp_Friend2 = ResLoadUtil.getInstance().getSprite(0, 9988, u.convertMapToArray(), true);
								}
								cu.setmSp(sp_Friend2);
								if (sp_Friend != null)
									CSpriteManager.releaseSprite(sp_Friend);
								sp_Friend = sp_Friend2;
							}
						}
						if (u.getIsOnLine())
							CSpriteManager.setSpriteStand(sp_Friend);
						else
							CSpriteManager.setSpriteUnOnLine(sp_Friend);
						try
						{
							Thread.yield();
							// wait releases this object's monitor for 20 ms, unlike sleep, so the
							// synchronized drawSprite can run between users during a long pass.
							wait(20);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					catch (SDCardInvalidException e)
					{
						e.printStackTrace();
					}
					catch (SpriteFileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// Must run after every user has a CUserSprite. orderSpritePosition rebuilds the
				// map in list order, which drawSprite and the tap handling rely on to index
				// r_Sprite by position. The friend picked meanwhile (onShow with an "ID") wins
				// over the one picked when the reload started.
				orderSpritePosition(list);
				locateUserIndex(toUserData == null ? userid : toUserData.getUserID());
				// Set only after orderSpritePosition, so drawSprite never indexes r_Sprite with
				// entries from an older order.
				b_haveFriend = true;
				list.clear();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			b_haveFriend = false;
			Trace.d("Zero", "loadException: " + e);
		}
	}

	/**
	 * 这里，我们认定第几个LiveUser 就等于 第几个动物精灵
	 */
	private synchronized void loadSprite(String userid)
	{
		try
		{
			b_haveFriend = false;
			int friendLen = 0;
			if (mUserManager.getUserList() != null)
				friendLen = mUserManager.getUserList().size();

			if (friendLen == 0)
			{
				b_haveFriend = false;
			}
			else
			{
				List<CUserData> list = new ArrayList<CUserData>();
				for (CUserData u : mUserManager.getUserList())
				{
					if (u != null)
						list.add(u);
				}
				if (mUserSprites == null)
				{
					mUserSprites = new LinkedHashMap<String, CUserSprite>();
				}
				for (CUserData u : list)
				{
					boolean isexist = false;
					try
					{
						CUserSprite cu = null;
						if (mUserSprites.containsKey(u.getUserID()))
						{
							isexist = true;
							cu = mUserSprites.get(u.getUserID());
						}
						else
						{
							cu = new CUserSprite();
							cu.setmUserId(u.getUserID());
							mUserSprites.put(u.getUserID(), cu);
						}
						if (TextUtils.isEmpty(u.getNickName()))
						{
							UserManager.getInstance().checkUserName(u);
						}
						cu.setmName(getHoldWidthName(u.getNickName()));
						FlashSprite sp_Friend = null;
						if (!isexist)
						{
							sp_Friend = ResLoadUtil.getInstance().getSprite(u.getFairyFigureID(), 9988, u.convertMapToArray(), true);
							u.setResourcesChanged(false);
						}
						else
							sp_Friend = cu.getmSp();
						// The figure-0 fallback also covers an existing entry whose sprite is
						// null.
						if (sp_Friend == null)
						{
							sp_Friend = ResLoadUtil.getInstance().getSprite(0, 9988, u.convertMapToArray(), true);
						}
						if (u.getIsOnLine())
							CSpriteManager.setSpriteStand(sp_Friend);
						else
							CSpriteManager.setSpriteUnOnLine(sp_Friend);
						cu.setmSp(sp_Friend);
					}
					catch (SDCardInvalidException e)
					{
						e.printStackTrace();
					}
					catch (SpriteFileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						Thread.yield();
						wait(20);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				orderSpritePosition(list);
				// A null id keeps n_spIndex, so the previous selection survives the first load.
				locateUserIndex(userid);
				list.clear();
				b_haveFriend = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			b_haveFriend = false;
			Trace.d("Zero", "loadException: " + e);
		}
	}

	/**
	 * 排顺序精灵位置
	 * 
	 * @param list
	 */
	private synchronized void orderSpritePosition(List<CUserData> list)
	{
		try
		{
			LinkedHashMap<String, CUserSprite> tmpSprites = new LinkedHashMap<String, CUserSprite>();
			RectF[] r_tmpSprite = new RectF[list.size()];
			int i = 0;
			for (CUserData u : list)
			{
				// Leaving on cancel keeps the previous map and rectangles unchanged.
				if (cancel)
					return;
				CUserSprite cu = mUserSprites.get(u.getUserID());
				if (cu != null)
				{
					FlashSprite sp_Friend = cu.getmSp();
					sp_Friend.setPostion(i * SRPRITE_BETWEEN_DISTANCE + SPRITE_START_X, p_spStandY);
					r_tmpSprite[i] = new RectF(sp_Friend.getX() - 43F, sp_Friend.getFrameTopPos(), sp_Friend.getX() + 43F, sp_Friend
							.getFrameBottomPos() + mActionNameP.getTextSize());
					tmpSprites.put(u.getUserID(), cu);
				}
				// Incremented even when no sprite exists for a user, so positions always follow
				// list indexes.
				i++;
			}
			if (r_Sprite != null)
			{
				for (i = 0; i < r_Sprite.length; i++)
				{
					r_Sprite[i] = null;
				}
				r_Sprite = null;
			}
			r_Sprite = r_tmpSprite;
			try
			{
				// Only the old map's entries are cleared; the CUserSprite objects move into the
				// new map.
				mUserSprites.clear();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			mUserSprites = tmpSprites;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 根据宽度得到名称
	 * 
	 * @param name
	 */
	private String getHoldWidthName(String name)
	{
		if (TextUtils.isEmpty(name))
		{
			name = "";
		}
		else
		{
			if (name.length() > 4)
			{
				String[] tp = MyUtil.splitStringByWidth(name, SPRITE_WIDTH, mUserNameP);
				if (tp != null)
					name = tp[0];
				else
					name = name.substring(0, 4);
			}
		}
		return name;
	}

	// 清除所有好友精灵
	private void clearSpFriend(CUserSprite[] userSprite)
	{
		try
		{
			if (userSprite != null && userSprite.length != 0)
			{
				for (int i = userSprite.length - 1; i >= 0; i--)
				{
					if (userSprite[i] != null && userSprite[i].getmSp() != null)
					{
						userSprite[i].getmSp().onDestroy();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 移动精灵.
	private void spAutoMove()
	{
		try
		{
			// 判断最后一个精灵是否超出可视区域，超出时才自动滑动
			if (r_Sprite != null && !b_loadSprite && b_haveFriend)
			{
				if (!(r_Sprite[mUserSprites.size() - 1].right < mSW - 20))
				{
					if (b_haveFriend && !b_spScroll)
					{
						if (Math.abs((f_spSpeed)) > 1)
						{
							if (!(f_offsetSpriteX > 0) && !(f_offsetSpriteX < -(r_Sprite[mUserSprites.size() - 1].right - (mSW - 10))))
							{
								f_spSpeed *= 0.95f;
								f_offsetSpriteX += f_spSpeed;
							}
							else
							{
								f_spSpeed *= 0.5f;
								f_offsetSpriteX += f_spSpeed;
							}
						}
						else
						{
							if (f_offsetSpriteX > 0)
							{
								float speed = Math.abs(f_offsetSpriteX - 0) / 6;
								f_offsetSpriteX -= speed;

								if (f_offsetSpriteX <= 1)
								{
									f_offsetSpriteX = 0;
								}
							}
							else if (f_offsetSpriteX < -(r_Sprite[mUserSprites.size() - 1].right - (mSW - 10)))
							{
								float speed = Math.abs(f_offsetSpriteX + (r_Sprite[mUserSprites.size() - 1].right - (mSW - 10))) / 6;
								f_offsetSpriteX += speed;

								if (f_offsetSpriteX >= -(r_Sprite[mUserSprites.size() - 1].right - (mSW - 10)))
								{
									f_offsetSpriteX = -(r_Sprite[mUserSprites.size() - 1].right - (mSW - 10));
								}
							}
						}
						int len = mUserSprites.size();
						// Visible window from the offset: with offset -250 and mSW 480, the start
						// is 2 and the end 2 + 4 + 1 = 7, clamped to the last friend.
						n_spriteStart = (-(int) (f_offsetSpriteX / SRPRITE_BETWEEN_DISTANCE));
						if (n_spriteStart < 0)
							n_spriteStart = 0;
						n_spriteEnd = n_spriteStart + (mSW / SRPRITE_BETWEEN_DISTANCE) + 1;
						if (n_spriteEnd >= len)
							n_spriteEnd = len - 1;
					}
				}
			}
		}
		catch (Exception e)
		{
			Trace.e(e + "");
			e.printStackTrace();
		}
	}

	// 移动action
	private void actionAutoMove()
	{
		if (r_action[r_action.length - 1] != null)
		{
			if (!(r_action[r_action.length - 1].right < r_actionBottom1.right - 18F))
			{
				if (!b_canScroll)
				{
					if (Math.abs((f_scrollSpeed)) > 3)
					{
						if (!(f_selectActionX > 0)
								&& !(f_selectActionX < -(r_action[r_action.length - 1].right - (r_actionBottom1.right - 18F))))
						{
							f_scrollSpeed *= 0.95f;
							f_selectActionX += f_scrollSpeed;
						}
						else
						{
							f_scrollSpeed *= 0.5f;
							f_selectActionX += f_scrollSpeed;
						}
					}
					else
					{
						if (f_selectActionX > 0)
						{
							float speed = Math.abs(f_selectActionX - 0) / 6;
							f_selectActionX -= speed;

							if (f_selectActionX <= 1)
							{
								f_selectActionX = 0;
							}
						}
						else if (f_selectActionX < -(r_action[r_action.length - 1].right - (r_actionBottom1.right - 18F)))
						{
							float speed = Math.abs(f_selectActionX + (r_action[r_action.length - 1].right - (r_actionBottom1.right - 18F))) / 6;
							f_selectActionX += speed;
							if (f_selectActionX >= -(r_action[r_action.length - 1].right - (r_actionBottom1.right - 18F)))
							{
								f_selectActionX = -(r_action[r_action.length - 1].right - (r_actionBottom1.right - 18F));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Left and right arrows drawn outside the clipped strip to show that more icons lie in that
	 * direction.
	 */
	private Bitmap img_jiaotou1;
	private Bitmap img_jiaotou2;

	/**
	 * Draws in layers: background, title, action panel, friend area, weibo overlay, and the
	 * loading overlay last so it covers the friend row.
	 */
	public void paint(Canvas c)
	{
		c.drawColor(0xfff2eee8);
		try
		{
			GraphicsUtil.drawBmp(c, img_TitleBottom, 0F, 0F);
			// 标题
			if (img_Title != null)
			{
				GraphicsUtil.drawBmp(c, img_Title, 30F, 30F);
				GraphicsUtil.drawString(c, s_Title, 30 + img_Title.getWidth() + 20, 30 + img_Title.getHeight()
						+ 32, mTitlePaint1);
				GraphicsUtil.drawString(c, s_Tishi, 30 + img_Title.getWidth() + 20, 30 + img_Title.getHeight()
						+ 62, mTitlePaint2);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		drawMassage(c);
		drawSprite(c);
		try
		{
			if (Const.openWeiBo)
				CShareView.getInstance().drawWeiBo_RoundRectfLB(c);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		try
		{
			// LoadSprite's own overlay takes precedence; the sort overlay is drawn only when no
			// first load is running.
			if (mLoad != null)
				mLoad.drawLoading(c);
			else if (b_loadSprite)
			{
				drawLoading(c);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 画精灵
	private synchronized void drawSprite(Canvas c)
	{
		try
		{
			if (!UserManager.getInstance().isReceivedOnceAllData() && !NetUtil.isNetworkAvailable(CMainService.getInstance().appContext))
			{
				Paint paint = new Paint();
				paint.setColor(0x55000000);
				paint.setStyle(Paint.Style.FILL);
				GraphicsUtil.drawRoundRect(c, 30F, p_spStandY - 150F, mSW - 30, p_spStandY
						+ 40F, 20F, 20F, paint);

				Paint p = new Paint();
				p.setColor(0xffffffff);
				p.setStyle(Paint.Style.FILL);
				p.setStrokeWidth(6F);
				p.setTextSize(20F);
				p.setTextAlign(Paint.Align.CENTER);
				p.setAntiAlias(true);
				GraphicsUtil.drawString(c, StrUtil.getStringXML(R.string.openNet), mSW >> 1, rButton2.top - 20F, p);

				GraphicsUtil.drawBmp(c, bmpButton2, rButton2.left, rButton2.top);
				GraphicsUtil.drawString(c, StrUtil.getStringXML(R.string.opneNetButton), rButton2.centerX(), rButton2.bottom - 25F, p);
			}
			else if (!UserManager.getInstance().isReceivedOnceAllData())
			{
				if (isDeubugMode)
				{
					Paint paint = new Paint();
					paint.setColor(0x55000000);
					paint.setStyle(Paint.Style.FILL);
					GraphicsUtil.drawRoundRect(c, 30F, p_spStandY - 150F, mSW - 30, p_spStandY
							+ 40F, 20F, 20F, paint);

					Paint p = new Paint();
					p.setColor(0xffffffff);
					p.setStyle(Paint.Style.FILL);
					p.setStrokeWidth(6F);
					p.setTextSize(20F);
					p.setTextAlign(Paint.Align.CENTER);
					p.setAntiAlias(true);
					GraphicsUtil.drawString(c, CMainService.getInstance().getProcessStatusInfo(), mSW >> 1, p_spStandY - 20F, p);
					GraphicsUtil.drawString(c, StrUtil.getStringXML(R.string.wait), mSW >> 1, p_spStandY + 20F, p);
				}
				else
				{
					Paint paint = new Paint();
					paint.setColor(0x55000000);
					paint.setStyle(Paint.Style.FILL);
					GraphicsUtil.drawRoundRect(c, 30F, p_spStandY - 150F, mSW - 30, p_spStandY
							+ 40F, 20F, 20F, paint);

					Paint p = new Paint();
					p.setColor(0xffffffff);
					p.setStyle(Paint.Style.FILL);
					p.setStrokeWidth(6F);
					p.setTextSize(20F);
					p.setTextAlign(Paint.Align.CENTER);
					p.setAntiAlias(true);

					// 锚点 17：水平居中、顶部对齐
					GraphicsUtil.drawBmp(c, bmpLoadingBottom, mSW >> 1, p_spStandY - 45F, 17);
					// The clip reveals the filled bar up to the dot. For example, a 300 px bar, a
					// 20 px dot and 50% progress give 13 + 0.5 * 267 = 146.5 px. The dot is drawn
					// at the same x. Restoring the saved canvas afterwards lifts the clip for later
					// drawing.
					c.save();
					GraphicsUtil.clipRect(c, (mSW - bmpLoadingBottom.getWidth()) >> 1, 0F, ((mSW - bmpLoadingBottom.getWidth()) >> 1) + 13
							+ (CMainService.getInstance().getProcessPercent() / 100f)
							* (bmpLoadingBottom.getWidth() - bmpLoadingyuan.getWidth() - 13), mSH);
					GraphicsUtil.drawBmp(c, bmpLoadingBar, mSW >> 1, p_spStandY - 45F, 17);
					c.restore();
					GraphicsUtil.drawBmp(c, bmpLoadingyuan, ((mSW - bmpLoadingBottom.getWidth()) >> 1) + 13
							+ (CMainService.getInstance().getProcessPercent() / 100f)
							* (bmpLoadingBottom.getWidth() - bmpLoadingyuan.getWidth() - 13), p_spStandY - 45F);
					GraphicsUtil.drawString(c, mLoadStr1, mSW >> 1, p_spStandY - 90F, p);
					GraphicsUtil.drawString(c, mLoadStr2, mSW >> 1, p_spStandY - 60F, p);
				}
			}
			else if (UserManager.getInstance().isEmptyUser())
			{
				Paint paint = new Paint();
				paint.setColor(0x55000000);
				paint.setStyle(Paint.Style.FILL);

				GraphicsUtil.drawRoundRect(c, 30F, p_spStandY - 150F, mSW - 30, p_spStandY
						+ 40F, 20F, 20F, paint);
				GraphicsUtil.drawString(c, StrUtil.getStringXML(R.string.invite),
						rButton1.left - mActionTextP.measureText(StrUtil.getStringXML(R.string.invite)) - 4F, rButton1.bottom - 25F,
						mActionTextP);
				GraphicsUtil.drawBmp(c, bmpButton1, rButton1.left, rButton1.top);
				GraphicsUtil.drawString(c, StrUtil.getStringXML(R.string.inviteButton), rButton1.left + 15F, rButton1.bottom - 25F,
						mActionTextP);
			}
			else
			{
				// First frame that finds users: starts the first load from the draw path when init
				// could not start it.
				if (!hasloadSpriteRes)
				{
					mLoad = new LoadSprite(0, p_spStandY - 150F, mSW, p_spStandY + 20F, null);
					b_loadSprite = true;
					hasloadSpriteRes = true;
				}
				else
				{
					// Every guard is needed, since a load pass may leave r_Sprite null or shorter
					// than n_spIndex requires.
					if (r_Sprite != null && mUserSprites != null && !b_loadSprite && b_haveFriend && sp_dgh != null && n_spIndex >= 0 && n_spIndex < mUserSprites.size())
					{
						sp_dgh.update();
						// Sprite positions are multiplied by mZoomX and mLayoutY while names use
						// unscaled coordinates, so the two spaces differ on scaled layouts.
						sp_dgh.onDraw(c, (r_Sprite[n_spIndex].centerX() + f_offsetSpriteX) * CMainService.getInstance().mZoomX, p_spStandY * CMainService.getInstance().mLayoutY);
						int i = 0;
						mUserSprites.values();
						for (Map.Entry<String, CUserSprite> e : mUserSprites.entrySet())
						{
							// Map order is left to right after orderSpritePosition, so once past
							// n_spriteEnd the loop can stop.
							if (e != null && i >= n_spriteStart && i <= n_spriteEnd)
							{
								e.getValue().getmSp().update();
								e.getValue().getmSp().onDraw(c, (r_Sprite[i].centerX() + f_offsetSpriteX) * CMainService.getInstance().mZoomX,
										p_spStandY * CMainService.getInstance().mLayoutY);
								GraphicsUtil.drawString(c, e.getValue().getmName(), f_offsetSpriteX + r_Sprite[i].centerX(), e.getValue().getmSp().getY() + 30F,
										mUserNameP);
							}
							else
							{
								if (i > n_spriteEnd)// 已经超过可视屏之后。因为顺序是从左到右的排序
									break;
							}
							i++;
						}
						sp_sgy.update();
						sp_sgy.onDraw(c, (r_Sprite[n_spIndex].centerX() + f_offsetSpriteX) * CMainService.getInstance().mZoomX, p_spStandY * CMainService.getInstance().mLayoutY);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void drawButton(Canvas c)
	{

	}

	// 画消息内容
	private void drawMassage(Canvas c)
	{

		try
		{
			GraphicsUtil.drawRoundRect(c, r_actionBottom1, 20F, 20F, mActionBottomP);
			GraphicsUtil.drawRoundRect(c, r_actionBottom2, 20F, 20F, mActionSelectP);
			GraphicsUtil.drawRect(c, r_actionBottom2.left, r_actionBottom2.top, r_actionBottom2.right, r_actionBottom2.top + 25F, mActionSelectP);

			// 锚点 3：水平、垂直居中；锚点 6：左对齐、垂直居中
			GraphicsUtil.drawBmp(c, n_selectIndex == INDEX_GO ? img_ButtonGo1 : img_ButtonGo, r_ButtonGO.centerX(), r_ButtonGO.centerY(), 3);
			GraphicsUtil.drawString(c, mOpenWeibo ? mGoAndShare : mGoStr, r_ButtonGO.centerX(), r_ButtonGO.centerY() + mGoPaint.getTextSize() / 2, mGoPaint);

			GraphicsUtil.drawBmp(c, (mOpenWeibo ? img_ButtonWeibo1 : img_ButtonWeibo0), r_Weibo.left, r_Weibo.centerY(), 6);

			// 裁剪
			c.save();
			GraphicsUtil.clipRect(c, r_actionBottom1.left + 15F, r_actionBottom1.top, r_actionBottom1.right - 15F, r_actionBottom1.bottom);
			// The selection highlight is drawn in scrolled coordinates, inside the clip, so it
			// moves with its icon.
			if (r_action[n_actionIndex] != null)
			{

				GraphicsUtil.drawRoundRect(c, r_action[n_actionIndex].left + f_selectActionX, r_action[n_actionIndex].top, r_action[n_actionIndex].right + f_selectActionX,
						r_action[n_actionIndex].bottom, 15F, 15F, mActionSelectP);
			}
			if (iconW == 0)// 还没初始化
			{

			}
			else
			{
				int len = s_action.length;
				// Visible icons with one extra column on the left. With iconW 60 and offset -200,
				// the start is 2 - 1 = 1 and the end 1 + 480 / 80 + 1 = 8, clamped to the last
				// action.
				int actionStart = (-(int) (f_selectActionX / (iconW + 20))) - 1;
				if (actionStart < 0)
					actionStart = 0;
				int actionEnd = actionStart + (mSW / (iconW + 20)) + 1;
				if (actionEnd >= len)
					actionEnd = len - 1;
				for (int i = actionStart; i <= actionEnd; i++)
				{
					if (img_icon[i] != null)
					{
						GraphicsUtil.drawBmp(c, img_icon[i].getBitmap(), r_action[i].left + 10F + f_selectActionX, r_action[i].top + 10F);
						GraphicsUtil.drawString(c, s_action[i][0], r_action[i].centerX() + f_selectActionX, r_action[i].bottom - 8F, mActionNameP);

					}
				}
			}

			// 恢复画布，清除裁剪
			c.restore();
			if (f_selectActionX < 0)
			{
				GraphicsUtil.drawBmp(c, img_jiaotou1, r_actionBottom1.left + 13F - img_jiaotou1.getWidth(), r_actionBottom1.top + 50F);
			}
			if (r_action[r_action.length - 1] != null && r_action[r_action.length - 1].right > r_actionBottom1.right - 18F)
			{
				if (f_selectActionX > -(r_action[r_action.length - 1].right - (r_actionBottom1.right - 18F)))
				{
					GraphicsUtil.drawBmp(c, img_jiaotou2, r_actionBottom1.right - 13F, r_actionBottom1.top + 50F);
				}
			}

			if (b_updateWord[n_actionIndex])
			{
				// Text that fits left of the pencil with 60 px to spare is drawn whole; otherwise
				// only text longer than 12 characters is drawn, cut to 12 plus "...", and a
				// shorter text that does not fit is not drawn.
				if (20F + mActionTextP.measureText(s_message) + rUpdateWord.width() + 15F < r_write.left - 60F)
				{
					GraphicsUtil.drawString(c, s_message, r_actionBottom1.left + 20F + rUpdateWord.width() + 15F,
							r_actionBottom2.bottom - 20F, mActionTextP);
				}
				else
				{
					if (s_message.length() > 12)
					{
						GraphicsUtil.drawString(c, s_message.substring(0, 12) + "...", r_actionBottom1.left + 20F + rUpdateWord.width() + 15F,
								r_actionBottom2.bottom - 20F, mActionTextP);
					}
				}
				GraphicsUtil.drawBmp(c, mUpdateWord, rUpdateWord.left, rUpdateWord.top);
			}
			else
			{
				if (20F + mActionTextP.measureText(s_message) < r_write.left - 60F)
				{
					GraphicsUtil.drawString(c, s_message, r_actionBottom1.left + 20F, r_actionBottom2.bottom - 20F, mActionTextP);
				}
				else
				{
					// Without the refresh button the bar holds 14 characters before "..." is
					// added.
					if (s_message.length() > 14)
					{
						GraphicsUtil.drawString(c, s_message.substring(0, 14) + "...", r_actionBottom1.left + 20F, r_actionBottom2.bottom - 20F,
								mActionTextP);
					}
				}
			}
			// The pencil icon shows only for editable actions, matching the write-area tap test in
			// onLogic.
			if (mEditAction[n_actionIndex])
				GraphicsUtil.drawBmp(c, img_write, r_write.left, r_write.top);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 释放资源
	@Override
	public void onDestroy()
	{
		try
		{
			Trace.i("Zero", "CInteractive onDestroy start...");
			hasloadSpriteRes = false;
			cancel = true;
			interactive = null;
			bmpButton1 = BmpUtil.releasBmpPool("image/button1.png");// 邀请好友
			bmpButton2 = BmpUtil.releasBmpPool("image/button2.png");// 开启网络按钮
			bmpLoadingBar = BmpUtil.releasBmpPool("image/progressbar01.png");// 完成进度
			bmpLoadingyuan = BmpUtil.releasBmpPool("image/progressbar02.png");// 圆点
			bmpLoadingBottom = BmpUtil.releasBmpPool("image/progressbar.png");// 完成进度条
			waitsort = false;
			if (queue != null)
			{
				queue.clear();
				queue = null;
			}
			r_ButtonGO = null;
			n_actionIndex = 0;
			n_spIndex = 0;
			toUserData = null;
			// 离开当前界面,可能有线程还没结束.
			b_loadSprite = false;
			mGoPaint = null;
			toUserData = null;
			s_action = null;
			recordType = null;
			recordActionId = null;
			mEditAction = null;
			n_actionActiveIndex = null;
			releaseIcon();
			mGoPaint = null;
			mActionNameP = null;
			mActionTextP = null;
			mActionSelectP = null;
			mActionBottomP = null;
			mUserNameP = null;
			r_action = null;
			s_message = null;
			img_write = null;
			r_write = null;
			if (r_Sprite != null)
			{
				for (int i = 0; i < r_Sprite.length; i++)
				{
					r_Sprite[i] = null;
				}
				r_Sprite = null;
			}
			if (mUserSprites != null)
			{
				try
				{
					Iterator<CUserSprite> ir = mUserSprites.values().iterator();
					while (ir != null && ir.hasNext())
					{
						CUserSprite cu = ir.next();
						if (cu != null)
						{
							CSpriteManager.releaseSprite(cu.getmSp());
							cu.onDestroy();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				mUserSprites.clear();
				mUserSprites = null;
			}
			img_jiaotou1 = BmpUtil.releasBmpPool("image/biaoji06.png");
			img_jiaotou2 = BmpUtil.releasBmpPool("image/biaoji03.png");
			img_Title = BmpUtil.releasBmpPool("image/hongdi_dwz01.png");
			img_TitleBottom = BmpUtil.releasBmpPool("image/hongdi01.png");

			img_write = BmpUtil.releasBmpPool("image/biaoji01.png");

			img_ButtonGo = BmpUtil.releasBmpPool("image/queren01.png");
			img_ButtonGo1 = BmpUtil.releasBmpPool("image/queren02.png");

			img_ButtonWeibo0 = BmpUtil.releasBmpPool("image/ui_weibo0.png");
			img_ButtonWeibo1 = BmpUtil.releasBmpPool("image/ui_weibo1.png");

			// Detaching the listener stops further sort changes from starting new workers.
			mUserManager.setILiveUserListener(null);
			if (sp_sgy != null)
			{
				CSpriteManager.releaseSprite(sp_sgy);
			}
			if (sp_dgh != null)
			{
				CSpriteManager.releaseSprite(sp_dgh);
			}
			if (mUpdateWord != null)
			{
				mUpdateWord = BmpUtil.releasBmpPool("image/anniu_shuaxin.png");
			}
			sp_sgy = null;
			sp_dgh = null;

			mInputListener = null;
			if (mLoad != null)
			{
				// onFinish joins the loader thread, so this call can block until a first load in
				// progress finishes.
				mLoad.onFinish();
				mLoad = null;
			}
			Trace.i("Zero", "CInteractive onDestroy end...");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// 绘制
	@Override
	public void onDraw(Canvas c)
	{
		paint(c);
		if (!Config.isDebugVersion)
			return;

		GraphicsUtil.drawRect(c, 0F, 0F, 150F, 32F, mActionSelectP);
		GraphicsUtil.drawString(c, "测试版:" + CMainService.getInstance().getString(R.string.testVersion), 70F,
				28F, mGoPaint);
	}

	// 关闭此界面处理什么操作
	@Override
	public void onHide(Bundle bundle)
	{
		Trace.i("Zero", "CInteractive onHide .... ");
		if (mWeiboChange != null)
			CMainService.getInstance().unregisterReceiver(mWeiboChange);
	}

	// 触摸点.
	@Override
	public boolean onLogic()
	{
		try
		{
			if (needchek && (System.currentTimeMillis() - delaytime) > 6000)
			{
				needchek = false;
				delaytime = System.currentTimeMillis();
				CVersionRms rms2 = new CVersionRms(CMainService.getInstance().appContext);
				if (rms2.getIsNewVersion())
				{
					// Message 999 is sent when no update notice was given and no download runs, or
					// when the update is forced, not agreed to and not downloading. A forced
					// update also switches navigation to view 3.
					if (rms2.getIsNoticeUpdate() || DownApkTask.getInstance().getApkDowning())
					{
						if (!rms2.getIsForceUpdate() || rms2.getIsAgreeDown() || DownApkTask.getInstance().getApkDowning())
							;
						else
							InteractiveActivity.start.sendMessage(999);
					}
					else
						InteractiveActivity.start.sendMessage(999);
					if (rms2.getIsForceUpdate())
						getNavigation().setCurView(3);
				}
				rms2.close();
			}

			// The back key counts only while the flash view is hidden; it pops the stack, or stops
			// the game loop and finishes the activity when this screen is the only entry.
			if (InteractiveActivity.start != null && InteractiveActivity.start.mFlash != null && InteractiveActivity.start.mFlash.getVisibility() == View.GONE && KeyHandler.isKeyPressed(2))
			{
				if (CStack.getInstance().getStackSize() > 1)
					CStack.getInstance().back();
				else
				{
					InteractiveActivity.gv.setRun(false);
					InteractiveActivity.start.finish();
				}
				return true;
			}

			// 如果点击了屏幕
			if (KeyHandler.isPointPressed())
			{
				// 取出按下的X
				p_downPointX = KeyHandler.downPoint.x;
				// 取出按下的Y
				p_downPointY = KeyHandler.downPoint.y;
				if (Const.openWeiBo)
					CShareView.getInstance().isPointPressed(p_downPointX, p_downPointY);

				// Touch down checks the regions in a fixed order and the first match wins: refresh
				// word, weibo, GO, action strip, write area, friend row, open network, invite. The
				// first two regions are padded by 10 px.
				if (p_downPointX > rUpdateWord.left - 10 && p_downPointX < rUpdateWord.right + 10 && p_downPointY > rUpdateWord.top - 10 && p_downPointY < rUpdateWord.bottom + 10)
				{
					n_selectIndex = INDEX_UPDATEWORD;
				}
				else if (p_downPointX > r_Weibo.left - 10 && p_downPointX < r_Weibo.right + 10 && p_downPointY > r_Weibo.top - 10 && p_downPointY < r_Weibo.bottom + 10)
				{
					n_selectIndex = INDEX_OPENWEIBO;
				}
				else if (r_ButtonGO.contains(p_downPointX, p_downPointY) && !b_loadSprite && b_haveFriend)
				{
					n_selectIndex = INDEX_GO;
				}
				else if (r_action[r_action.length - 1].right > r_actionBottom1.right - 18F && p_downPointY > r_action[0].top - 5
						&& p_downPointY < r_action[0].bottom + 5)
				{
					// 如果action可以滚动
					b_canScroll = true;
					p_movePointX = p_downPointX;
					p_movePointY = p_downPointY;
				}
				else if (mEditAction[n_actionIndex] && p_downPointY > r_write.top - 10 && p_downPointY < r_write.bottom + 15 && p_downPointX > rUpdateWord.right + 10)
				{
					InteractiveActivity.gv.setInputListener(mInputListener);
					InteractiveActivity.gv.showInput(s_Taction[n_actionIndex]);
				}
				else if (!b_loadSprite && b_haveFriend && r_Sprite[mUserSprites.size() - 1].right > mSW - 20 && p_downPointY < p_spStandY + 20F
						&& p_downPointY > r_Sprite[0].top - 10F)
				{
					// 精灵可以滚动
					b_spScroll = true;
					p_movePointX = p_downPointX;
					p_movePointY = p_downPointY;
				}
				else if (!UserManager.getInstance().isReceivedOnceAllData() && !NetUtil.isNetworkAvailable(CMainService.getInstance().appContext) && rButton2.contains(p_downPointX, p_downPointY))
				{
					n_selectIndex = INDEX_OPENNET;
				}
				else if (UserManager.getInstance().isReceivedOnceAllData() && NetUtil.isNetworkAvailable(CMainService.getInstance().appContext) && UserManager.getInstance().isEmptyUser()
						&& rButton1.contains(p_downPointX, p_downPointY))
				{
					n_selectIndex = INDEX_INVITE;
				}

				// 如果action滑动速度已经慢到我们可以点击了.
				if (Math.abs(f_scrollSpeed) < 3)
				{
					for (int i = r_action.length - 1; i >= 0; i--)
					{
						if (p_downPointX > r_actionBottom1.left + 15F && p_downPointX < r_actionBottom1.right - 15F
								&& r_action[i].contains(p_downPointX - f_selectActionX, p_downPointY))
						{
							n_actionSelect = i;
							break;
						}
					}
				}

				// 如果精灵滑动已经慢到我们可以点击了.
				if (b_haveFriend && Math.abs(f_spSpeed) < 5)
				{
					// Friends accept taps below 5 px per frame; the test subtracts the scroll
					// offset to compare in unscrolled space.
					for (int i = mUserSprites.size() - 1; i >= 0; i--)
					{
						if (r_Sprite[i].contains(p_downPointX - f_offsetSpriteX, p_downPointY))
						{
							n_spSelect = i;
							break;
						}
					}
				}
			}

			// Speed is this frame's finger movement. Movements of 3 px or less count as zero and
			// keep a pending tap; larger ones cancel it. Past an end the row moves half as far:
			// from 10, a further 10 px drag moves it only 5.
			if (KeyHandler.isPointDraged())
			{
				// 取出点击此刻的X
				float moveX = KeyHandler.movePoint.x;
				// 取出点击此刻的Y
				float moveY = KeyHandler.movePoint.y;
				if (Const.openWeiBo)
					CShareView.getInstance().isPointDraged(Math.abs(moveX - p_downPointX), Math.abs(moveY - p_downPointY));
				// 如果可以滚动Action
				if (b_canScroll)
				{
					// 计算滑动速度
					f_scrollSpeed = moveX - p_movePointX;
					if (Math.abs(f_scrollSpeed) > 3)
					{
						n_actionSelect = -1;
					}
					else
					{
						f_scrollSpeed = 0;
					}
					p_movePointX = moveX;
					if (!(f_selectActionX > 0) && !(f_selectActionX < -(r_action[r_action.length - 1].right - (r_actionBottom1.right - 18F))))
					{
						f_selectActionX = f_selectActionX + f_scrollSpeed;
					}
					else
					{
						// 差值的一半的移动
						f_selectActionX = f_selectActionX + f_scrollSpeed / 2;
					}
				}
				else if (b_spScroll)
				{
					f_spSpeed = moveX - p_movePointX;
					if (Math.abs(f_spSpeed) > 3)
					{
						n_spSelect = -1;
					}
					else
					{
						f_spSpeed = 0;
					}
					p_movePointX = moveX;
					if (!(f_offsetSpriteX > 0) && !(f_offsetSpriteX < -(r_Sprite[mUserSprites.size() - 1].right - (mSW - 10))))
					{
						f_offsetSpriteX = f_offsetSpriteX + f_spSpeed;
					}
					else
					{
						f_offsetSpriteX = f_offsetSpriteX + f_spSpeed / 2;
					}
					int len = mUserSprites.size();
					n_spriteStart = (-(int) (f_offsetSpriteX / SRPRITE_BETWEEN_DISTANCE));
					if (n_spriteStart < 0)
						n_spriteStart = 0;
					n_spriteEnd = n_spriteStart + (mSW / SRPRITE_BETWEEN_DISTANCE) + 1;
					if (n_spriteEnd >= len)
						n_spriteEnd = len - 1;
				}
			}

			// 如果松开了屏幕
			if (KeyHandler.isPointReleased())
			{
				// 取出点击此刻的X
				float upX = KeyHandler.upPoint.x;
				// 取出点击此刻的Y
				float upY = KeyHandler.upPoint.y;
				if (Const.openWeiBo)
					CShareView.getInstance().isPointReleased(upX, upY);

				// Refresh word: shows the first stored word for actions 5, 6 or 15, and queues a
				// download task when none is stored or countRecordByMinNum reports fewer than 3.
				if (n_selectIndex == INDEX_UPDATEWORD && (upX > rUpdateWord.left - 10 && upX < rUpdateWord.right + 10 && upY > rUpdateWord.top - 10 && upY < rUpdateWord.bottom + 10))
				{
					if (recordActionId[n_actionIndex] == 5)
					{
						CGoodWordTable cg = new CGoodWordTable();
						GoodWordData gd = cg.getFirstWordDataByteCount(0);
						boolean needDown = false;
						if (gd == null)
						{
							needDown = true;
						}
						else
						{
							if (cg.countRecordByMinNum(0) < 3)
								needDown = true;
						}
						if (needDown)
						{
							if (!ResTaskManager.getInstance().existsTask(1009))
							{
								ResTaskManager.getInstance().addTask(1009);
								CTask ct = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
								if (ct != null)
								{
									ct.setTaskPeroidTimeBySencond(30);
									ct.setTaskPeroidChangeValue(0L);
									ct.setTaskStartNow();
								}
							}
						}
						if (gd != null && gd.getWord() != null)
						{
							s_Taction[n_actionIndex] = gd.getWord();
							s_message = s_Taction[n_actionIndex];
						}
					}
					else if (recordActionId[n_actionIndex] == 6)
					{
						CGoodWordTable cg = new CGoodWordTable();
						GoodWordData gd = cg.getFirstWordDataByteCount(1);
						boolean needDown = false;
						if (gd == null)
						{
							needDown = true;
						}
						else
						{
							if (cg.countRecordByMinNum(1) < 3)
								needDown = true;
						}
						if (needDown)
						{
							if (!ResTaskManager.getInstance().existsTask(1010))
							{
								ResTaskManager.getInstance().addTask(1010);
								CTask ct = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
								if (ct != null)
								{
									ct.setTaskPeroidTimeBySencond(30);
									ct.setTaskPeroidChangeValue(0L);
									ct.setTaskStartNow();
								}
							}
						}
						if (gd != null && gd.getWord() != null)
						{
							s_Taction[n_actionIndex] = gd.getWord();
							s_message = s_Taction[n_actionIndex];
						}
					}
					else if (recordActionId[n_actionIndex] == 15)
					{
						CGoodWordTable cg = new CGoodWordTable();
						GoodWordData gd = cg.getFirstWordDataByteCount(2);
						boolean needDown = false;
						if (gd == null)
						{
							needDown = true;
						}
						else
						{
							if (cg.countRecordByMinNum(2) < 3)
								needDown = true;
						}
						if (needDown)
						{
							if (!ResTaskManager.getInstance().existsTask(1011))
							{
								ResTaskManager.getInstance().addTask(1011);
								CTask ct = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
								if (ct != null)
								{
									ct.setTaskPeroidTimeBySencond(30);
									ct.setTaskPeroidChangeValue(0L);
									ct.setTaskStartNow();
								}
							}
						}
						if (gd != null && gd.getWord() != null)
						{
							s_Taction[n_actionIndex] = gd.getWord();
							s_message = s_Taction[n_actionIndex];
						}
					}
				}
				else if (n_selectIndex == INDEX_OPENWEIBO && (upX > r_Weibo.left - 10 && upX < r_Weibo.right + 10 && upY > r_Weibo.top - 10 && upY < r_Weibo.bottom + 10))
				{
					// A stored flag tells whether weibo is set up: if it is, the toggle flips,
					// otherwise the setup dialog opens.
					RMS rms = new RMS(CMainService.getInstance().appContext, "FLYSPRITE@_OPEN_WEIBO_1.0");
					boolean haveWeibo = rms.getBooleanofRMS(9999);
					rms.closeRMS();
					if (haveWeibo)
					{
						if (mOpenWeibo)
							mOpenWeibo = false;
						else
							mOpenWeibo = true;
					}
					else
					{
						CShareView.getInstance().showWeiBoDialog();
					}

				}
				else if (n_actionSelect != -1 && r_action[n_actionSelect].contains(upX - f_selectActionX, upY))
				{
					// 如果action菜单可以点击
					if (n_actionSelect == n_actionIndex)
					{
						if (b_haveFriend)
						{
							CSendMsg msg = new CSendMsg();
							msg.sendMsg(toUserData, s_message, recordType[n_actionIndex], recordActionId[n_actionIndex]);

							InteractiveActivity.start.showFlashView(MsgReflect.toMsgHead(msg.getSmackMsg()), CSpriteView.ShowType.SHOW_PRESENT, true);
						}
						else
						{
							CUserData ud = new CUserData();
							ud.setNickName("");
							ud.setFairyFigureID(0);
							CSendMsg msg = new CSendMsg();
							msg.sendMsg(ud, s_message, recordType[n_actionIndex], recordActionId[n_actionIndex]);
							InteractiveActivity.start.showFlashView(MsgReflect.toMsgHead(msg.getSmackMsg()), CSpriteView.ShowType.SHOW_PRESENT, true);
						}
					}
					else
					{
						n_actionIndex = n_actionSelect;
						s_message = s_Taction[n_actionIndex];
					}
					n_actionSelect = -1;
				}
				else if (n_spSelect != -1 && r_Sprite[n_spSelect].contains(upX - f_offsetSpriteX, upY))
				{
					// 如果精灵菜单可以点击
					n_spIndex = n_spSelect;
					// Reads the receiver from the user list by index, which relies on r_Sprite
					// following the list order.
					toUserData = (CUserData) mUserManager.getUserList().get(n_spIndex);
					n_spSelect = -1;
				}
				else if (n_selectIndex == INDEX_GO && r_ButtonGO.contains(upX, upY))
				{
					// 发送消息
					if (NetUtil.isNetworkAvailable(CMainService.getInstance()))
					{
						CSendMsg msg = new CSendMsg();
						msg.sendMsg(toUserData, s_message, recordType[n_actionIndex], recordActionId[n_actionIndex]);
						CMainService.getInstance().sendSmackMsg(msg);
						InteractiveActivity.start.showFlashView(MsgReflect.toMsgHead(msg.getSmackMsg()), CSpriteView.ShowType.SHOW_SENDPLAY, false);
						if (Const.openWeiBo && mOpenWeibo)
						{
							CActionData ca = ResLoadUtil.getInstance().actionDictionary.get("" + recordActionId[n_actionIndex]);
							if (ca != null)
							{
								String sign = ca.getmSign();
								CShareControl.getInstance().SendWeiBo(s_message, Config.WEIBO_RUL_PRE + sign + ".gif");
							}
						}
					}
					else
					{
						CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.netunvailable));
					}
					n_selectIndex = -1;
				}
				else if (n_selectIndex == INDEX_OPENNET && rButton2.contains(upX, upY))
				{
					InteractiveActivity.start.openNet();
					n_selectIndex = -1;
				}
				else if (n_selectIndex == INDEX_INVITE && rButton1.contains(upX, upY))
				{
					CNaviFriendView cfv = new CNaviFriendView(false);
					CStack.getInstance().push(cfv, null, null);
					n_selectIndex = -1;
				}

				// Small leftover speeds are zeroed; larger ones keep the row gliding through
				// actionAutoMove and spAutoMove.
				if (Math.abs(f_scrollSpeed) < 3)
				{
					f_scrollSpeed = 0;
				}
				if (Math.abs(f_spSpeed) < 3)
				{
					f_spSpeed = 0;
				}
				// Every release ends all drags and pending taps, whether or not a button fired.
				b_spScroll = false;
				b_canScroll = false;
				// 我们初始为-1
				n_selectIndex = -1;
				n_spSelect = -1;
				n_actionSelect = -1;
			}

			// Runs every frame, after input, so inertia continues without touches.
			actionAutoMove();
			spAutoMove();
		}
		catch (Exception e)
		{
			Trace.e(e + "");
		}

		return false;
	}

	// 显示此界面处理什么操作.
	@Override
	public void onShow(Bundle bundle)
	{
		try
		{
			Trace.i("Zero", "CInteractive onShow .... ");
			reset();
			if (bundle != null)
			{
				locateUserIndex(bundle.getString("ID"));
			}
			else
			{
				f_offsetSpriteX = -n_spIndex * SRPRITE_BETWEEN_DISTANCE;
				n_spriteStart = (-(int) (f_offsetSpriteX / SRPRITE_BETWEEN_DISTANCE));
				n_spriteEnd = n_spriteStart + (mSW / SRPRITE_BETWEEN_DISTANCE) + 1;
			}
		}
		catch (Exception e)
		{
			Trace.e(e + "");
			e.printStackTrace();
		}
	}

	/**
	 * @param userid
	 */
	private void locateUserIndex(String userid)
	{
		try
		{
			if (TextUtils.isEmpty(userid))
			{
				if (n_spIndex < 0)
					n_spIndex = 0;

				toUserData = mUserManager.getUser(n_spIndex);
			}
			else
			{
				toUserData = mUserManager.getUser(userid);
				if (toUserData == null)
				{
					n_spIndex = 0;
					toUserData = mUserManager.getUser(n_spIndex);
				}
				else
				{
					n_spIndex = mUserManager.getIndex(toUserData);
				}
			}
			float offsetSpriteX = -n_spIndex * SRPRITE_BETWEEN_DISTANCE;
			int len = mUserSprites.size();
			int spriteStart = (-(int) (offsetSpriteX / SRPRITE_BETWEEN_DISTANCE));
			if (spriteStart < 0)
				spriteStart = 0;
			int spriteEnd = spriteStart + (mSW / SRPRITE_BETWEEN_DISTANCE) + 1;
			if (spriteEnd >= len)
				spriteEnd = len - 1;
			if (spriteStart <= n_spriteStart || spriteStart >= n_spriteEnd)
			{
				f_offsetSpriteX = -n_spIndex * SRPRITE_BETWEEN_DISTANCE;
				n_spriteStart = (-(int) (f_offsetSpriteX / SRPRITE_BETWEEN_DISTANCE));
				n_spriteEnd = n_spriteStart + (mSW / SRPRITE_BETWEEN_DISTANCE) + 1;
			}
		}
		catch (Exception e)
		{
			Trace.e(e + "");
			e.printStackTrace();
		}
	}

	@Override
	public void onPreDraw(Canvas c)
	{
	}

	@Override
	public void onBack()
	{

	}

	/**
	 * Keeps the GO label and toggle image in step with weibo state changes sent as broadcasts.
	 */
	BroadcastReceiver mWeiboChange = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("com.garnetia.share.close_weibo".equals(intent.getAction()))
			{
				mOpenWeibo = false;
			}
			else if ("com.garnetia.share.open_weibo".equals(intent.getAction()))
			{
				mOpenWeibo = true;
			}
		}
	};

	/**
	 * Releases icons in reverse and nulls the icon array and s_Taction together, so callers must
	 * rebuild s_Taction before drawing, as reset does.
	 */
	private void releaseIcon()
	{
		if (img_icon != null)
		{
			for (int i = img_icon.length - 1; i >= 0; i--)
			{
				if (img_icon[i] != null)
					img_icon[i].release();
				img_icon[i] = null;
			}
		}
		img_icon = null;
		s_Taction = null;
	}

	/**
	 * Loading panel whose load step runs loadSprite for curuserid. onFinish clears mLoad and
	 * b_loadSprite, then joins and drops the inherited innerThread.
	 */
	class LoadSprite extends Cloading
	{
		/**
		 * Null in every LoadSprite created here, so the first load keeps the current selection.
		 */
		String curuserid;

		LoadSprite(float left, float top, float right, float bottom, String userid)
		{
			super(left, top, right, bottom);
			curuserid = userid;
		}

		@Override
		public void load()
		{
			loadSprite(curuserid);
		}

		@Override
		public void onFinish()
		{
			mLoad = null;
			b_loadSprite = false;
			try
			{
				if (innerThread != null)
					innerThread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			innerThread = null;
		}
	}
}
