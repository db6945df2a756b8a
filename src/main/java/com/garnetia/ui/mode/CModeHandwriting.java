/*
 * Runs a full-screen handwritten-letter screen: strokes begun inside a frame area go to a
 * CHandwritting buffer, a row of six buttons edits or moves through that buffer, a receiver button
 * opens a friend picker, and a go button sends the letter. Touches arrive through onTouchEvent,
 * are scaled into layout coordinates and dispatched by hit-testing; a press records n_selectIndex
 * and the release fires the action only if it lands on the same target, while onLogic turns held
 * previous, next and delete presses into repeats. Sending writes the buffer to a PNG file and
 * uploads it through UploadSharePicFile with this object as listener. On success the returned path
 * is shared by chat message to known users and by SMS to the rest, optionally with a weibo post.
 * mReady gates drawing and input between init and onDestroy, and mIsBusy blocks input while an
 * upload runs.
 */
package com.garnetia.ui.mode;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;

import com.garnetia.R;
import com.garnetia.helper.db.UserManager;
import com.garnetia.helper.rms.RMS;
import com.garnetia.httpx.IHttpSendListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.httpx.UploadSharePicFile;
import com.garnetia.localInteract.Const;
import com.garnetia.mode.msg.CSendMsg;
import com.garnetia.mode.ui.CUserDataBean;
import com.garnetia.mode.ui.CUserDataBeanList;
import com.garnetia.service.CMainService;
import com.garnetia.share.CShareControl;
import com.garnetia.share.CShareView;
import com.garnetia.sms.SmsConnection;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.ui.AccelerateOnTouchListener;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.GameView;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviFriendView;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.Config;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;
import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.image.ImageUploadResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CModeHandwriting extends CTemplateView implements
		AccelerateOnTouchListener, IHttpSendListener {
	/**
	 * The handwriting engine that owns the strokes, the focus position and the bitmap that is
	 * saved and uploaded; set to null in onDestroy.
	 */
	private CHandwritting hw = null;
    private static final String TAG = CModeHandwriting.class.getSimpleName();
	/**
	 * Six button hit rectangles, indexed by the INDEX_HW_* values and laid out in init.
	 */
	private RectF[] mBtns;
	/**
	 * Button bitmaps in the same order as mBtnNames, taken from and returned to the shared bitmap
	 * pool.
	 */
	private Bitmap[] mBmpBtns;
	/**
	 * 默认长按间隔时间(毫秒)
	 */
	private static final int LONG_CLICK_TIME_MIN = 1000;
	/**
	 * 默认长按连续执行间隔时间(毫秒)
	 */
	private static final int LONG_CLICK_WAITE_TIME_MIN = 300;
	/**
	 * 删除键
	 */
	private static final int INDEX_HW_DELETE_WORD = 4;
	/**
	 * 清除键
	 */
	private static final int INDEX_HW_CLEAR = 5;
	/**
	 * 空格键
	 */
	private static final int INDEX_HW_BLANK = 0;
	/**
	 * 回车键
	 */
	private static final int INDEX_HW_ENTER = 1;
	/**
	 * Indices 0 to 5 address both mBtns and mBmpBtns; the values 7 to 10 only identify other touch
	 * targets held in n_selectIndex and must not be used to index those six-entry arrays.
	 */
	private static final int INDEX_HW_PRE_WORD = 2;
	private static final int INDEX_HW_NEXT_WORD = 3;
	private static final int INDEX_EDIT_RECEIVERS = 7;
	private static final int INDEX_OPENWEIBO_ON_BTN = 8;
	private static final int INDEX_GO = 9;
	private static final int INDEX_OPENWEIBO_BAR = 10;
	private static final int ID_BLANK = 0;
	private static final int ID_ENTER = 1;
	private static final int ID_PRE = 2;
	private static final int ID_NEXT = 3;
	private static final int ID_DELETE = 4;
	private static final int ID_CLEAR = 5;
	/**
	 * Number of entries in mBtns; the layout loop in init divides the screen width by it.
	 */
	private static final int HAND_WRITTING_BUTTONS = 6;

	private Paint mPaintBlackLight,mPaintFrame;
	private Paint mPaintBlackHeavy, mPaintAlert,mGoPaint,mPaintTitle,mPaintTitleLine;
	private String mBtnNames[] = { "letter02.png", "letter03.png",
			"letter07.png", "letter06.png", "letter04.png", "letter05.png" };

	/**
	 * Horizontal and vertical scale factors from CMainService; touch coordinates are divided by
	 * mZoomX and mLayoutY to map them into the layout units the rectangles use.
	 */
	private float mZoomX, mLayoutY, mBmpZoom;
	private RectF mRectTitle,mRectFrame,mRectWeiboBar;
	private Bitmap imgEditReceiver; 
	private Rect mButtonGoBg;
	private RectF mRectEditReceiver;
	private RectF r_ButtonGO,r_Weibo;
	private Bitmap img_Title,img_TitleBottom, img_ButtonGo, img_ButtonGo1,img_ButtonWeibo0 ,img_ButtonWeibo1;
	private static final String mGoStr = StrUtil.getStringXML(R.string.go);
	private static final String mGoAndShare = StrUtil.getStringXML(R.string.goandshare);

	/**
	 * Frame interval handed to GameView while this screen is shown; the previous value is kept in
	 * mOrgLoopTime and restored in onHide.
	 */
	private static int LOOPTIME = 100;

	private int mSW;
	
	/**
	 * Remaining frames for which the receiver edit button blinks; set to 20 when sending without
	 * receivers and decremented by each drawReceiver call.
	 */
	private int mAlertCount = 0;

	/**
	 * mDefaultTo is the placeholder label shown with no receivers; mToReceivers is the label
	 * actually drawn.
	 */
	private String mDefaultTo,mToReceivers;
	private AlertDialog mDlgClear;
	private Runnable mRunnableClear;
	private Runnable mRunnableExit;

	/**
	 * 当前按键的Index
	 */
	private int n_selectIndex = -1;

	/**
	 * Selected receivers: names of all of them, those UserManager knows (reached by chat message)
	 * and those it does not (reached by SMS). The three lists are filled together in onShow and
	 * emptied together by clearReceiver.
	 */
	private ArrayList<String> txlName = new ArrayList<String>();
	private ArrayList<CUserDataBean> containUser = new ArrayList<CUserDataBean>();
	private ArrayList<CUserDataBean> notContainUser = new ArrayList<CUserDataBean>();
	/**
	 * 目前长按的时间点
	 */
	private long mCurrentLongClick = 0,mCurrentWaite=0;
	/**
	 * 长按是否已经激活
	 */
	private boolean mLongClickActived = false;
	/**
	 * True from the end of init until onDestroy or a confirmed exit; onDraw, onTouchEvent and
	 * onBack do nothing while it is false.
	 */
	private boolean mReady = false;
	/**
	 * True while a letter is being saved and uploaded; blocks touches and logic, and the success
	 * callback acts only while it is still set.
	 */
	private boolean mIsBusy = false;
	/**
	 * Path of the PNG written by getLetterPicture, kept between attempts so an unchanged letter is
	 * not written again; cleared after a success result or reset.
	 */
	private String mLetterSavedPath = null;
	/**
	 * Loading animation drawn over the screen while busy; created on the first send and released
	 * in onDestroy.
	 */
	private FlashSprite mLoading;
	/**
	 * File handed to the upload; deleted when the back key cancels an upload and renamed after a
	 * successful one.
	 */
	private File curLetterFile;
	/**
	 * Starts true so the first send writes a file; set by every edit and cleared once
	 * getLetterPicture has written the bitmap.
	 */
	private boolean mIsLetterModified = true;
	private UploadSharePicFile uploadTh;
	/**
	 * GameView frame interval in effect before onShow replaced it.
	 */
	private long mOrgLoopTime = 50;
	/**
	 * Whether a send also posts the letter link to weibo; toggled by the weibo button and by the
	 * broadcasts handled in mWeiboChange.
	 */
	private boolean mOpenWeibo = false;
	private int mSH;

	public CModeHandwriting() {
		super();
		init();
	}

	
	/**
	 * Builds paints, loads pooled bitmaps and computes all rectangles from the screen size, then
	 * sets mReady; every bitmap name fetched here is released under the same name in onDestroy.
	 */
	private void init() {
		Paint mPaintFrame;
		hw = new CHandwritting();
		hw.setLetterPosition(10, 80);
		mPaintFrame = new Paint();
		mPaintFrame.setAntiAlias(true);
		mPaintFrame.setStyle(Paint.Style.STROKE);
		mPaintFrame.setStrokeWidth(2);
		mPaintFrame.setColor(0xAA555555);
		mPaintFrame.setPathEffect(new DashPathEffect(new float[]{8,8}, 0));
		this.mPaintFrame = mPaintFrame;
		// Writing area in layout units; a touch that starts inside it goes to the handwriting
		// engine instead of any button.
		mRectFrame = new RectF(10, 130, 470, 580);
		mSW = CMainService.getInstance().mSW;
		mSH = CMainService.getInstance().mSH;
		mOpenWeibo = false;
		img_TitleBottom = BmpUtil.getLibBmpPool("image/hongdi01.png");
		img_Title =  BmpUtil.getLibBmpPool("image/hongdi_dwz07.png");  
		img_ButtonGo = BmpUtil.getLibBmpPool("image/queren01.png");
		img_ButtonGo1 = BmpUtil.getLibBmpPool("image/queren02.png"); 
		// Bottom bar 95 units high across the full width; the go button is centred in it and the
		// six buttons sit just above it.
		mButtonGoBg = new Rect(0, mSH - 95, mSW, mSH);
		r_ButtonGO = new RectF(((mSW - img_ButtonGo.getWidth()) >> 1),
					mButtonGoBg.centerY() - img_ButtonGo.getHeight() / 2, ((mSW + img_ButtonGo.getWidth()) >> 1),
						mButtonGoBg.centerY() + img_ButtonGo.getHeight() / 2);
		img_ButtonWeibo0 = BmpUtil.getLibBmpPool("image/ui_weibo0.png"); 
		img_ButtonWeibo1 = BmpUtil.getLibBmpPool("image/ui_weibo1.png"); 
		// The weibo toggle sits inside the right end of the go button, inset by 13 units and
		// vertically centred on it.
		r_Weibo = new RectF(r_ButtonGO.right - img_ButtonWeibo0.getWidth() - 13, 
						r_ButtonGO.centerY() - img_ButtonWeibo0.getHeight() / 2.0f, 
						r_ButtonGO.right - 13, 
						r_ButtonGO.centerY() + img_ButtonWeibo0.getHeight() / 2.0f);  

		mGoPaint = new Paint();
		mGoPaint.setColor(0xFFFFFFFF);
		mGoPaint.setStyle(Paint.Style.FILL);
		mGoPaint.setStrokeWidth(8);
		mGoPaint.setTextSize(22);
		mGoPaint.setTextAlign(Paint.Align.CENTER);
		mGoPaint.setAntiAlias(true);

		mPaintBlackLight = new Paint();
		mPaintBlackLight.setStyle(Paint.Style.FILL);
		mPaintBlackLight.setColor(0xFF000000);
		mPaintBlackLight.setAlpha(0x33);

		mPaintBlackHeavy = new Paint(mPaintBlackLight);
		mPaintBlackHeavy.setAlpha(0x80);

		mPaintAlert = new Paint(mPaintBlackHeavy);
		mPaintAlert.setColor(0xFFFF0000);

		mPaintTitle = new Paint();
		mPaintTitle.setAntiAlias(true);
		mPaintTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mPaintTitle.setTextSize(24);
		mPaintTitle.setTextAlign(Paint.Align.LEFT);
		mPaintTitle.setColor(0xFF000000);
		mPaintTitleLine = new Paint();
		mPaintTitleLine.setAntiAlias(true);
		mPaintTitleLine.setStyle(Paint.Style.FILL);
		mPaintTitleLine.setStrokeWidth(2);
		mPaintTitleLine.setColor(0xFFD1D1D5);

		// 屏幕缩放
		mZoomX = CMainService.getInstance().mZoomX;
		mLayoutY = CMainService.getInstance().mLayoutY;
		mBmpZoom = CMainService.getInstance().mBmpZoom;
		// A zero factor from CMainService is replaced by 1 so the divisions in onTouchEvent and
		// the sprite position in sendLetter stay finite.
		if (mZoomX == 0f) {
			mZoomX = 1.0f;
		}
		if (mLayoutY == 0f) {
			mLayoutY = 1.0f;
		}
		if (mBmpZoom == 0f) {
			mBmpZoom = 1.0f;
		}
		Bitmap[] bmps = new Bitmap[6];
		for (int i = 5; i >= 0; i--) {
			bmps[i] = BmpUtil.getLibBmpPool("image/" + mBtnNames[i]);
		}
		mBmpBtns = bmps;
		// 定制UI手写区按键的大小布局
		float space = 2;
		// Each slot is (width + space) / 6 wide and each button is space narrower, so the last
		// right edge lands exactly on the screen edge; for a 480-wide screen stepW is 80.33,
		// buttons are 78.33 wide and the sixth ends at 5 * 80.33 + 78.33 = 480.
		float stepW = ((mSW + space) / HAND_WRITTING_BUTTONS);
		int h = 60;
		// The row ends space units above the bottom bar; on an 800-high screen the bar starts at
		// 705 and the buttons span 643 to 703.
		float startY = (mButtonGoBg.top - h) - space;
		RectF[] rects = new RectF[6];
		for (int i = 0; i < HAND_WRITTING_BUTTONS; i++) {
			if (i == 0) {
				rects[i] = new RectF(0, startY, stepW - space, h + startY);
			} else {
				// Each following button is a copy of the previous one shifted right by one slot.
				rects[i] = new RectF(rects[i - 1]);
				rects[i].offset(stepW, 0);
			}
		}
		mBtns = rects;
		//确定标题
		mRectWeiboBar = new RectF(img_TitleBottom.getWidth() + 20, 0, 
				mSW,CShareView.getInstance().getIconHeight()+20);
		// The weibo status bar spans from the right of the title background to the screen edge,
		// with its height taken from the share icon; the receiver title line is placed 20 units
		// below it and ends 100 units before the right edge.
		mRectTitle = new RectF(img_TitleBottom.getWidth() + 10,mRectWeiboBar.bottom + 20,
				mSW - 100,mRectWeiboBar.bottom + 20 + 40);
		//编辑按钮
		imgEditReceiver = BmpUtil.getLibBmpPool("image/biaoji02.png");
		// Edit button hit area: the icon at the right end of the title line, padded by 5 units on
		// every side.
		mRectEditReceiver = new RectF(mRectTitle.right - imgEditReceiver.getWidth() - 5,
				mRectTitle.centerY() - imgEditReceiver.getHeight() / 2 - 5,
				mRectTitle.right + 5,
				mRectTitle.centerY() + imgEditReceiver.getHeight() / 2 + 5);
		mDefaultTo = StrUtil.getStringXML(R.string.letter_default_to);
		mToReceivers = mDefaultTo;
		mLetterSavedPath = null;
		mIsBusy = false;
		mReady = true;
	}

	/**
	 * With more than one screen on CStack, an idle screen asks for confirmation if anything has
	 * been written and otherwise goes straight back; back presses during an upload are ignored
	 * here. With only this screen left, the game loop is stopped and the activity finished.
	 */
	@Override
	public void onBack() {
		if (!mReady)
			return;
		try {
			if (CStack.getInstance().getStackSize() > 1) {
				if(!mIsBusy) {
					//检查是否写了字,没有字则直接退出
					if(hw.hasWord()) {
						showExitAlert();
					}else {
						CStack.getInstance().back();
					}
				}
			} else {
				InteractiveActivity.gv.setRun(false);
				InteractiveActivity.start.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog is built inside a runnable posted to the activity; the runnable is created once
	 * and reused, and confirming clears mReady before popping the stack so no further frames or
	 * input reach this screen.
	 */
	private void showExitAlert(){
		if (mRunnableExit == null) {
			mRunnableExit = new Runnable() {
				@Override
				public void run() {
					AlertDialog  mDialogExit = new AlertDialog.Builder(InteractiveActivity.start)
					.setTitle(StrUtil.getStringXML(R.string.letter_dialog_title))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(StrUtil.getStringXML(R.string.letter_exit_dialog_message))
					.setPositiveButton(StrUtil.getStringXML(R.string.dialog_btn_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dlgInterface,
										int which) {
									mReady = false;
									CStack.getInstance().back();
								}

							})
							.setNegativeButton(StrUtil.getStringXML(R.string.dialog_btn_cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dlgInterface,
												int which) {
										}
									}).create();
					mDialogExit.show();
				}
			};
		}
		InteractiveActivity.start.postRunnable(mRunnableExit);
	}

	/**
	 * A pending clear-dialog runnable is removed and an open dialog dismissed before the
	 * references are dropped, so neither is left pointing at the handwriting engine that is
	 * destroyed next.
	 */
	@Override
	public void onDestroy() {
		mReady = false;
		if (mRunnableClear != null) {
			InteractiveActivity.start.removeRunnable(mRunnableClear);
		}
		if (mDlgClear != null && mDlgClear.isShowing()) {
			mDlgClear.dismiss();
		}
		mDlgClear = null;
		mRunnableClear = null;
		mRunnableExit = null;
		CSpriteManager.releaseSprite(mLoading);
		hw.onDestroy(true);
		hw = null;
		mBtns = null;
		mPaintFrame = null;
		mRectFrame = null;
		img_TitleBottom = BmpUtil.releasBmpPool("image/hongdi01.png"); 
		img_Title = BmpUtil.releasBmpPool("image/hongdi_dwz07.png");  
		img_ButtonGo = BmpUtil.releasBmpPool("image/queren01.png");
		img_ButtonGo1 = BmpUtil.releasBmpPool("image/queren02.png"); 
		img_ButtonWeibo0 = BmpUtil.releasBmpPool("image/ui_weibo0.png"); 
		img_ButtonWeibo1 = BmpUtil.releasBmpPool("image/ui_weibo1.png");  
		mRectTitle = null;
		mRectEditReceiver = null;
		mButtonGoBg = null;
		r_ButtonGO = null;
		mGoPaint = null;
		mPaintBlackHeavy = null;
		mPaintBlackLight = null;
		mPaintTitle = null;
		mPaintTitleLine = null;
		// Releases each pooled button bitmap under the name it was loaded with; the pool call's
		// return value replaces the array entry.
		for (int i = 5; i >= 0; i--) {
			mBmpBtns[i] = BmpUtil.releasBmpPool("image/" + mBtnNames[i]);
		}
		mBmpBtns = null;
		mBtnNames = null;
		// Passing true empties and then nulls the receiver lists, so nothing may touch them after
		// this call.
		clearReceiver(true);
	}
	
	/**
	 * With threadSafe false the lists are only emptied for reuse, as in onShow and reset; with
	 * true they are also dropped.
	 */
	private void clearReceiver(boolean threadSafe){
		txlName.clear();
		containUser.clear();
		notContainUser.clear();
		if(threadSafe) {
			txlName = null;
			containUser = null;
			notContainUser = null;
		}
	}

	/**
	 * The handwriting area is drawn first, then title, receiver line and go bar on top, and the
	 * loading overlay last so it covers everything while busy.
	 */
	@Override
	public void onDraw(Canvas c) {
		if (!mReady)
			return;
		drawHandwritting(c);
		drawTitle(c);
		drawReceiver(c);
		drawButtonGo(c);
		if(mIsBusy){
			drawLoading(c);
		}
	}

	private void drawHandwritting(Canvas c) {
		hw.onDraw(c);
		// The dashed frame with its centre cross lines appears only while a stroke is in progress.
		if(hw.isDrawing()){
			drawFrame(c);
		}
		drawHandwrittingButtons(c);
	}
	private void drawFrame(Canvas c) {
		RectF r = mRectFrame;
		GraphicsUtil.drawRect(c, r, mPaintFrame);
		GraphicsUtil.drawLine(c, r.left, r.centerY(), r.right,r.centerY(), mPaintFrame);
		GraphicsUtil.drawLine(c, r.centerX(), r.top, r.centerX(), r.bottom, mPaintFrame);
	}

	/**
	 * The pressed button, tracked in n_selectIndex, gets the darker fill.
	 */
	private void drawHandwrittingButtons(Canvas c) {
		int select = n_selectIndex;
		for (int i = 5; i >= 0; i--) {
			GraphicsUtil.drawRect(c, mBtns[i], select == i ? mPaintBlackHeavy : mPaintBlackLight);
			GraphicsUtil.drawBmp(c, mBmpBtns[i], mBtns[i].centerX(), mBtns[i].centerY(), 3);
		}
	}

	/**
	 * The weibo rounded rectangle is drawn only when Const.openWeiBo is set, and beneath the title
	 * images.
	 */
	private void drawTitle(Canvas c) {
		if(Const.openWeiBo) {
			CShareView.getInstance().drawWeiBo_RoundRectfLB(c);
		}
    	GraphicsUtil.drawBmp(c, img_TitleBottom, 0, 0);  
		GraphicsUtil.drawBmp(c, img_Title, 15, 30);
	}
	
	private void drawReceiver(Canvas c){
			GraphicsUtil.drawLine(c, mRectTitle.left, mRectTitle.bottom, mRectTitle.right, mRectTitle.bottom, mPaintTitleLine);
			GraphicsUtil.drawString(c, mToReceivers,mRectTitle.left + 5, mRectTitle.centerY() + mPaintTitle.getTextSize()/2.0f, mPaintTitle);
			if(mAlertCount > 0){
				// Each frame with a positive count decrements it and picks the fill from the value
				// before decrement: even counts use the dark paint and odd counts the red one, so
				// a count of 20 alternates over 20 frames starting dark.
				GraphicsUtil.drawRoundRect(c, mRectEditReceiver, 3,3, (mAlertCount--)%2 ==0?mPaintBlackHeavy:mPaintAlert);
			}else{
				GraphicsUtil.drawRoundRect(c, mRectEditReceiver, 3,3, mPaintBlackHeavy);
			}
			GraphicsUtil.drawBmp(c, imgEditReceiver, mRectEditReceiver.centerX(), mRectEditReceiver.centerY(), 3);
	}
	
	private void drawButtonGo(Canvas c) {
		GraphicsUtil.drawRect(c, mButtonGoBg,mPaintBlackLight);
		GraphicsUtil.drawBmp(c, n_selectIndex == INDEX_GO ? img_ButtonGo1
				: img_ButtonGo, r_ButtonGO.centerX(), r_ButtonGO.centerY(), 3);
		// The label switches to the go-and-share text when weibo posting is on.
		GraphicsUtil.drawString(c, mOpenWeibo?mGoAndShare:mGoStr,r_ButtonGO.centerX(), r_ButtonGO.centerY() + mGoPaint.getTextSize()/2.0f,mGoPaint);
		GraphicsUtil.drawBmp(c, mOpenWeibo ? img_ButtonWeibo1:img_ButtonWeibo0,
				r_Weibo.left, r_Weibo.centerY()
				, 6);
	}

	/**
	 * Dims the whole canvas and advances the loading animation by one step per frame.
	 */
	private void drawLoading(Canvas c){
		c.drawColor(0xAA000000);
		if(mLoading != null){
			mLoading.onDraw(c);
			mLoading.update();
		}
	}

	/**
	 * Undoes onShow: detaches the touch listener, restores the saved frame interval and
	 * unregisters the weibo receiver.
	 */
	@Override
	public void onHide(Bundle bundle) {
		if (GameView.getGameView() != null) {
			GameView.getGameView().removeAccelerateOnTouchListener();
			GameView.setLoopTime(mOrgLoopTime);
		}
		if(mWeiboChange!=null){
			CMainService.getInstance().unregisterReceiver(mWeiboChange);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While not ready or uploading, every touch is consumed and ignored; exceptions from the
		// handlers are swallowed.
		if (!mReady||mIsBusy)
			return true;
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Screen coordinates are divided by the scale factors so they compare with
				// rectangles defined in layout units.
				onTouchDown(event.getX() / mZoomX, event.getY() / mLayoutY);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp(event.getX() / mZoomX, event.getY() / mLayoutY);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event.getX() / mZoomX, event.getY() / mLayoutY);
				break;
			}
		} catch (Exception e) {
		}
		return true;
	}
	
	/**
	 * Picks one touch target by checking areas in a fixed order, so the writing frame wins over
	 * anything it overlaps; only previous, next and delete start the long-press timer.
	 */
	private void onTouchDown(float x, float y) {

		if(mRectFrame.contains(x,y)) {
			hw.onTouchDown(x,y);
		}else if (mBtns[INDEX_HW_PRE_WORD].contains(x, y)) {
			n_selectIndex = INDEX_HW_PRE_WORD;
			mCurrentLongClick = System.currentTimeMillis();
		} else if (mBtns[INDEX_HW_NEXT_WORD].contains(x, y)) {
			n_selectIndex = INDEX_HW_NEXT_WORD;
			mCurrentLongClick = System.currentTimeMillis();
		}else if (mBtns[INDEX_HW_BLANK].contains(x, y)) {
			n_selectIndex = INDEX_HW_BLANK;
		} else if (mBtns[INDEX_HW_ENTER].contains(x, y)) {
			n_selectIndex = INDEX_HW_ENTER;
		} else if (mBtns[INDEX_HW_DELETE_WORD].contains(x, y)) {
			n_selectIndex = INDEX_HW_DELETE_WORD;
			mCurrentLongClick = System.currentTimeMillis();
		} else if (mBtns[INDEX_HW_CLEAR].contains(x, y)) {
			n_selectIndex = INDEX_HW_CLEAR;
		}else if(mRectEditReceiver.contains(x, y)){
			n_selectIndex = INDEX_EDIT_RECEIVERS;
		}else if (mRectWeiboBar.contains(x, y)) {//微博
			n_selectIndex = INDEX_OPENWEIBO_BAR;
		}else if(x>r_Weibo.left-10 && x<r_Weibo.right+10 && y>r_Weibo.top-10 && y<r_Weibo.bottom+10){
			n_selectIndex = INDEX_OPENWEIBO_ON_BTN;
		}else if (r_ButtonGO.contains(x, y)) {
			n_selectIndex = INDEX_GO;
		}
	}

	/**
	 * While a stroke is in progress, moves extend it; otherwise a finger leaving an active
	 * repeating button stops the repetition and drops the selection.
	 */
	private void onTouchMove(float x, float y) {
		if(hw.isDrawing()){
			hw.onTouchMove(x,y);
		}else{
			if (mLongClickActived) {
				if (n_selectIndex == INDEX_HW_PRE_WORD) {
					if (!mBtns[INDEX_HW_PRE_WORD].contains(x, y)) {
						n_selectIndex = -1;
						mCurrentLongClick = 0;
						mLongClickActived = false;
						hw.setForceShowFocus(false);
					}
				} else if (n_selectIndex == INDEX_HW_NEXT_WORD) {
					if (!mBtns[INDEX_HW_NEXT_WORD].contains(x, y)) {
						n_selectIndex = -1;
						mCurrentLongClick = 0;
						mLongClickActived = false;
						hw.setForceShowFocus(false);
					}
				} else if (n_selectIndex == INDEX_HW_DELETE_WORD) {
					if (!mBtns[INDEX_HW_DELETE_WORD].contains(x, y)) {
						n_selectIndex = -1;
						mCurrentLongClick = 0;
						mLongClickActived = false;
						hw.setForceShowFocus(false);
					}
				}
			}
		}
	}

	/**
	 * Actions fire on release, and only when the release point is still inside the target chosen
	 * on press, so sliding off cancels; the long-press state is cleared afterwards in every case.
	 */
	private void onTouchUp(float x, float y) {

		if(hw.isDrawing()){
			hw.onTouchUp(x, y);
			mIsLetterModified = true;
		}else{
			if (n_selectIndex == INDEX_HW_BLANK) {
				if (mBtns[INDEX_HW_BLANK].contains(x, y)) {
					hw.insertBlank();
					mIsLetterModified = true;
				}
			} else if (n_selectIndex == INDEX_HW_ENTER) {
				if (mBtns[INDEX_HW_ENTER].contains(x, y)) {
					hw.insertEnter();
					mIsLetterModified = true;
				}
			} else if (n_selectIndex == INDEX_HW_PRE_WORD) {
				if (mBtns[INDEX_HW_PRE_WORD].contains(x, y)) {
					hw.moveFocus(false);
				}
			} else if (n_selectIndex == INDEX_HW_NEXT_WORD) {
				if (mBtns[INDEX_HW_NEXT_WORD].contains(x, y)) {
					hw.moveFocus(true);
				}
			} else if (n_selectIndex == INDEX_HW_DELETE_WORD) {
				if (mBtns[INDEX_HW_DELETE_WORD].contains(x, y)) {
					hw.deleteWord();
					mIsLetterModified = true;
				}
			} else if (n_selectIndex == INDEX_HW_CLEAR) {
				if (mBtns[INDEX_HW_CLEAR].contains(x, y)) {
					// Clearing an empty letter shows no dialog.
					if(hw.hasWord()){
						showClearAlert();
					}
				}
			} else if (n_selectIndex == INDEX_EDIT_RECEIVERS) {
				// Passes the current receivers, as fresh copies of name, phone and user id with
				// known users first, to the friend picker pushed on CStack; with no receivers only
				// the none-selected text is sent. The picker's result comes back through onShow.
				if (mRectEditReceiver.contains(x, y)) {
					CNaviFriendView cfv = new CNaviFriendView(true);
					cfv.setMessage(StrUtil.getStringXML(R.string.letter_select_receivers));
					Bundle bundle = new Bundle();
					bundle.putString("none_selected", StrUtil.getStringXML(R.string.letter_no_receiver));
					int containUserSize = containUser.size();
					int notContainUserSize = notContainUser.size();
					int sum = containUserSize + notContainUserSize;
					if (sum > 0) {
						CUserDataBeanList cul = new CUserDataBeanList();
						ArrayList<CUserDataBean> al = new ArrayList<CUserDataBean>();
						if(containUserSize >0){
							for(int i = 0;i<containUserSize;i++){
								CUserDataBean cdb = new CUserDataBean();
								cdb.setS_Name(containUser.get(i).getS_Name());
								cdb.setS_Phone(containUser.get(i).getS_Phone());
								cdb.setS_UserId(containUser.get(i).getS_UserId());
								al.add(cdb);
							}
						}
						if(notContainUserSize >0){
							for(int i = 0;i<notContainUserSize;i++){
								CUserDataBean cdb = new CUserDataBean();
								cdb.setS_Name(notContainUser.get(i).getS_Name());
								cdb.setS_Phone(notContainUser.get(i).getS_Phone());
								cdb.setS_UserId(notContainUser.get(i).getS_UserId());
								al.add(cdb);
							}
						}
						cul.setList_Data(al);
						bundle.putSerializable("UserMessage", cul);
					}
					CStack.getInstance().push(cfv, null, bundle);
				}
			} else if (n_selectIndex == INDEX_OPENWEIBO_BAR) {
				if (mRectWeiboBar.contains(x, y)) {
					CShareView.getInstance().showWeiBoDialog();
				}
			}else if (n_selectIndex == INDEX_OPENWEIBO_ON_BTN) {
				if(x>r_Weibo.left-10 && x<r_Weibo.right+10 && y>r_Weibo.top-10 && y<r_Weibo.bottom+10){
					// Reads a stored flag from the RMS store; when it is set the weibo option
					// toggles, otherwise the weibo dialog is shown instead.
					RMS rms = new RMS(CMainService.getInstance().appContext, "FLYSPRITE@_OPEN_WEIBO_1.0");
					final boolean haveWeibo = rms.getBooleanofRMS(9999);
					rms.closeRMS();
					if (haveWeibo) {
						mOpenWeibo = !mOpenWeibo;
					} else {
						CShareView.getInstance().showWeiBoDialog();
					}
				}
			} else if (n_selectIndex == INDEX_GO) {
				if (r_ButtonGO.contains(x, y)) {
					// Checks run in order: no receivers shows a notice and starts the edit button
					// blinking, an empty letter or no network shows a notice, and only then is the
					// letter sent.
					if(txlName.size() == 0) {
						CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.letter_no_receiver_notice));
						mAlertCount = 20;
					}else if(!hw.hasWord()){
						CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.letter_no_word));
					}else if(!NetUtil.isNetworkAvailable(CMainService.getInstance())){
						CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.netunvailable));
					}else{
						sendLetter();
					}
				}
			}
			
			// Only the button path resets the selection; a stroke never sets one.
			n_selectIndex = -1;
		}
		mCurrentLongClick = 0;
		mLongClickActived = false;
		hw.setForceShowFocus(false);
	}

	/**
	 * Uses the same cached, posted runnable as the exit dialog, but keeps the dialog in mDlgClear
	 * so onDestroy can dismiss it; confirming clears the engine and marks the letter modified.
	 */
	private void showClearAlert() {
		if (mRunnableClear == null) {
			mRunnableClear = new Runnable() {
				@Override
				public void run() {
					mDlgClear = new AlertDialog.Builder(InteractiveActivity.start)
					.setTitle(StrUtil.getStringXML(R.string.letter_dialog_title))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(StrUtil.getStringXML(R.string.letter_clear_dialog_message))
					.setPositiveButton(StrUtil.getStringXML(R.string.dialog_btn_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dlgInterface,
										int which) {
									hw.clear();
									mIsLetterModified = true;
								}

							})
							.setNegativeButton(StrUtil.getStringXML(R.string.dialog_btn_cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dlgInterface,
												int which) {
										}
									}).create();
					mDlgClear.show();
				}
			};
		}
		InteractiveActivity.start.postRunnable(mRunnableClear);
	}

	/**
	 * Called each frame. The back key is handled first, even while busy: during an upload it
	 * cancels the upload thread and deletes the file being sent, otherwise it runs onBack; either
	 * way the method returns true.
	 */
	@Override
	public boolean onLogic() {
		if(KeyHandler.isKeyPressed(2)){
			if(mIsBusy){
				mIsBusy = false;
				if(uploadTh != null){
					uploadTh.setCanceled(true);
				}
				// Deleting the file here makes the next sendLetter find it gone and write a new
				// one.
				if(curLetterFile!= null && curLetterFile.exists()){
					curLetterFile.delete();
					curLetterFile = null;
				}
			}else{
				onBack();
			}
			return true;
		}
		
		if (!mReady||mIsBusy) {
			return false;
		}

		// Once a press on previous, next or delete has been held 1000 ms, repeat mode starts and
		// forces the focus marker visible; then the action runs again every 300 ms until release
		// or slide-off. A delete held 1.9 s deletes at about 1.3 s and 1.6 s, then once more on
		// release.
		if (mLongClickActived) {// 长按激活后可快速连续执行
			if (System.currentTimeMillis() - mCurrentWaite >= LONG_CLICK_WAITE_TIME_MIN) {
				if (n_selectIndex == INDEX_HW_PRE_WORD) {
					hw.moveFocus(false);
				} else if (n_selectIndex == INDEX_HW_NEXT_WORD) {
					hw.moveFocus(true);
				} else if (n_selectIndex == INDEX_HW_DELETE_WORD) {
					hw.deleteWord();
				}
				mCurrentWaite = System.currentTimeMillis();
			}
		} else if (mCurrentLongClick > 0
				&& System.currentTimeMillis() - mCurrentLongClick >= LONG_CLICK_TIME_MIN) {
			mLongClickActived = true;
			hw.setForceShowFocus(true);
			mCurrentWaite = System.currentTimeMillis();
		}

		// The engine's own per-frame logic runs only when ready and not busy.
		hw.onLogic();

		return false;
	}
	
	/**
	 * Writes the handwriting bitmap as a PNG and returns its path, or null on any failure. A null
	 * path gets a new name in the letter folder built from the current time; an existing file is
	 * returned as is without rewriting.
	 */
	private String getLetterPicture(String path){
		if(path == null){
			path = Environment.getExternalStorageDirectory() + Config.SD_LETTER + System.currentTimeMillis() + ".png";
			Trace.i(TAG, "letter save path: " + path);
		}
		File file = new File(path);
		try{
			if(file.exists()){
				return path;
			}else{
				File dirFile = file.getParentFile();
				if(!dirFile.exists()){
					dirFile.mkdirs();
				}
				file.createNewFile();
			}
		}catch(Exception e){
			Trace.w(TAG, "getLetterPicture failed"+e.toString());
			return null;
		}
		Bitmap bitmap = hw.getBufferBmp();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			// Marks the saved file as matching the current letter so a later send can reuse it.
			mIsLetterModified = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			try{
				if(fos != null)fos.close();
			}catch(Exception ex){};
			try{
				if(file.exists())file.delete();
			}catch(Exception ex){};
			return null;
		}
		return path;
	}

	@Override
	public void onPreDraw(Canvas c) {
	}

	/**
	 * Resets press state, takes the touch listener, sets this screen's frame interval and
	 * registers the weibo broadcast receiver. A bundle with mChooseFriend set carries the picker's
	 * selection, which replaces the current receivers.
	 */
	@Override
	public void onShow(Bundle bundle) {
		mCurrentLongClick = 0;
		mLongClickActived = false;
		n_selectIndex = -1;
		mAlertCount = 0;
		if (GameView.getGameView() != null) {
			GameView.getGameView().setAccelerateOnTouchListener(this);
			mOrgLoopTime = GameView.getLoopTime();
			GameView.setLoopTime(LOOPTIME);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garnetia.share.open_weibo");
		filter.addAction("com.garnetia.share.close_weibo");
		CMainService.getInstance().registerReceiver(mWeiboChange, filter);
		if(bundle!=null){
			if(bundle.getBoolean("mChooseFriend")){
				clearReceiver(false);
				// Each chosen user goes to containUser or notContainUser depending on UserManager,
				// and every name goes to txlName.
				CUserDataBeanList cdb = (CUserDataBeanList) bundle.getSerializable("UserMessage");
				for (int intI = 0; intI < cdb.getList_Data().size(); intI++) {
					if (UserManager.getInstance().containUser(cdb.getList_Data().get(intI).getS_UserId())) {
						containUser.add(cdb.getList_Data().get(intI));
					}else {
						notContainUser.add(cdb.getList_Data().get(intI));
					}
					txlName.add(cdb.getList_Data().get(intI).getS_Name());
				}
				// The title shows "To:" plus the first name, with "..." appended when there are
				// more; three receivers give the first name followed by "...". An empty selection
				// restores the default label.
				int size = txlName.size();
				if(size > 0){
					mToReceivers = "To:" + txlName.get(0);
					if(size > 1){
						mToReceivers += "...";
					}
				}else{
					mToReceivers = mDefaultTo;
				}
			}
		}
	}

	/**
	 * Keeps mOpenWeibo in step with open and close broadcasts from the share module; registered in
	 * onShow and unregistered in onHide.
	 */
	BroadcastReceiver mWeiboChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.garnetia.share.close_weibo".equals(intent.getAction())) {
				mOpenWeibo = false;
			} else if ("com.garnetia.share.open_weibo".equals(intent.getAction())) {
				mOpenWeibo = true;
			}
		}
	};

	/**
	 * Does nothing while already busy. Ensures a PNG of the current letter exists, reusing the
	 * saved one only if the letter is unchanged and the file is still there, then starts the
	 * upload with this object as listener; if no file can be written it reports failure and clears
	 * mIsBusy.
	 */
	private void sendLetter(){
		if(!mIsBusy){
			mIsBusy = true;
			if(mLoading == null){
				FlashSprite load = CSpriteManager.loadUISprite(CMainService.getInstance(), 1026,true); 
				if(load != null){
					// The sprite is placed at the screen centre in unscaled pixels, so the layout
					// size is multiplied by the scale factors.
					load.setPostion((mSW*mZoomX)/2.0f, (mSH*mLayoutY)/2.0f);
					mLoading = load;
				}
			}
			if(mLetterSavedPath == null){
				mLetterSavedPath = getLetterPicture(null);
			}else{
				File file = new File(mLetterSavedPath);
				// A modified letter deletes the old file and is written again under a fresh name.
				if(mIsLetterModified){
					try{
						if(file.exists()){
							file.delete();
						}
					}catch(Exception e){}
					mLetterSavedPath = null;
					mLetterSavedPath = getLetterPicture(null);
				}else if(!file.exists()){
					mLetterSavedPath = null;
					mLetterSavedPath = getLetterPicture(null);
				}
			}
			if(mLetterSavedPath == null){
				CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.send_failed));
				mIsBusy = false;
			}else{
				curLetterFile = new File(mLetterSavedPath);
				// The upload helper is created once and reused for later sends.
				if(uploadTh == null){
					uploadTh = new UploadSharePicFile();
				}
				uploadTh.startThread(curLetterFile, this);
			}
		}
	}
	
	/**
	 * Acts only while busy, so a result arriving after the back key cancelled the send just clears
	 * mIsBusy. It counts as success only if it is an ImageUploadResult whose image path ends with
	 * ".png".
	 */
	@Override
	public synchronized void receiveSuccessResult(BaseResult json) {
		if(mIsBusy){
			try{
				boolean r = false;
				if(json instanceof ImageUploadResult){
					String mLetterUploadPath = ((ImageUploadResult)json).getImage();
					Trace.d("http", "upload path = " +mLetterUploadPath);
					if(mLetterUploadPath != null && mLetterUploadPath.endsWith(".png")) {
						// The path gets a leading slash so it joins cleanly to Config.mDownResUrl;
						// for example "img/a.png" becomes "/img/a.png".
						if(!mLetterUploadPath.startsWith("\\")&&!mLetterUploadPath.startsWith("/")){
							mLetterUploadPath = "/" + mLetterUploadPath;
						}
						sendMessage(mLetterUploadPath);
						r = true;
						//保存到本地时使用上传后的文件名
						int pos = mLetterUploadPath.lastIndexOf("/");
						// The local file is renamed to the uploaded name inside its own folder;
						// "/img/a.png" gives the name "a.png".
						if(pos > 0){
							String filename  = mLetterUploadPath.substring(pos+1);
							if(curLetterFile != null){
								pos = mLetterSavedPath.lastIndexOf("/");
								if(pos > 0){
									String path = mLetterSavedPath.substring(0, pos+1) + filename;
									File file = new File(path);
									curLetterFile.renameTo(file);
									if(mOpenWeibo){
										Trace.d("Zero", "sendWeibo..........");
										if(!mLetterUploadPath.startsWith("/")){
											mLetterUploadPath = "/" + mLetterUploadPath;
										}
										CShareControl.getInstance().SendWeiBo("",Config.mDownResUrl+mLetterUploadPath);
									}
								}
								// The letter and receivers are cleared only when this rename step
								// is reached; otherwise they stay for another attempt.
								reset();
							}
						}
					}
				}
				// After any handled result the toast reports the outcome and the file references
				// are dropped, so the next send writes a fresh file.
				CMainService.getInstance().showToast(StrUtil.getStringXML(r?R.string.send_success:R.string.send_failed));
				curLetterFile = null;
				mLetterSavedPath = null;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Cleared on every path, including when the result is ignored.
		mIsBusy = false;
	}

	/**
	 * A failure leaves mLetterSavedPath set, so a retry reuses the saved PNG if the letter is
	 * unchanged and the file still exists.
	 */
	@Override
	public synchronized void receiveFailResult(BaseResult json) {
		try{
			CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.send_failed));
			mIsBusy = false;
			curLetterFile = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Handled the same way as a failed result.
	 */
	@Override
	public synchronized void receiveException(Exception ex) {
		try{
			CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.send_failed));
			mIsBusy = false;
			curLetterFile = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shares the uploaded path with every receiver: known users get a chat share message, in one
	 * call with a user id list when there are several and with a single id otherwise, and the rest
	 * get one SMS each with the download link. SMS bodies are keyed by phone number, so receivers
	 * sharing a number get one message.
	 */
	private void sendMessage(String url){		   
		CSendMsg sendMsg = new CSendMsg();
		if(txlName != null && txlName.size() > 0 ){
			int containUserSize = containUser.size();
			int noContainUserSize = notContainUser.size();
			int total = containUserSize + noContainUserSize;
			if(total >1){
				if (containUserSize==0) {
				}else {//群发xmpp
					if(containUserSize>1){
						ArrayList<String> list_Uid = new ArrayList<String>();
						for(int intI=0;intI<containUser.size();intI++){
							list_Uid.add(containUser.get(intI).getS_UserId());
						}
						sendMsg.sendMsgShare(list_Uid, url, null, 13);
					}else{
						sendMsg.sendMsgShare(containUser.get(0).getS_UserId(), url, null, 13);
					}
					CMainService.getInstance().sendSmackMsg(sendMsg);
				}
				if (noContainUserSize==0) {
				}else {
					// The SMS text is the letter_sms string followed by Config.mDownResUrl and the
					// uploaded path.
					String s_message = StrUtil.getStringXML(R.string.letter_sms);
					Map<String,String> mapSms = new HashMap<String, String>();
					for(int intI=0;intI<notContainUser.size();intI++){
						mapSms.put(notContainUser.get(intI).getS_Phone(), s_message+Config.mDownResUrl+url);
					}
					SmsConnection sms = new SmsConnection(CMainService.getInstance().appContext);
					sms.setSmsBody(mapSms);
					CMainService.getInstance().sendMsg(9011, sms);
				}
			}else{
				if (containUserSize==0) {
				}else {
					sendMsg.sendMsgShare(containUser.get(0).getS_UserId(), url, null, 13);
					CMainService.getInstance().sendSmackMsg(sendMsg);
				}
				if (noContainUserSize==0) {
				}else {
					String s_message = StrUtil.getStringXML(R.string.letter_sms);
					Map<String,String> mapSms = new HashMap<String, String>();
					for(int intI=0;intI<notContainUser.size();intI++){
						mapSms.put(notContainUser.get(intI).getS_Phone(), s_message+Config.mDownResUrl+url);
					}
					SmsConnection sms = new SmsConnection(CMainService.getInstance().appContext);
					sms.setSmsBody(mapSms);
					CMainService.getInstance().sendMsg(9011, sms);
				}
			}
		}
	}
	
	/**
	 * Returns the screen to a fresh letter after a successful send: clears the handwriting, press
	 * state, saved file and receivers and restores the default title.
	 */
	private void reset(){
		hw.clear();
		mLetterSavedPath = null;
		curLetterFile = null;
		mIsBusy = false;
		mIsLetterModified = false;
		mCurrentLongClick = 0;
		mLongClickActived = false;
		n_selectIndex = -1;
		mToReceivers = mDefaultTo;
		mAlertCount = 0;
		clearReceiver(false);
	}
	
	/**
	 * Deletes every entry in the folder at path last modified before the time ms and returns the
	 * number of delete attempts; a null path, a missing folder or a plain file returns 0.
	 */
	@SuppressWarnings("unused")
	private int deleteInvalidFiles(String path,final long ms){
		if(path == null) return 0;
		int deleted = 0;
		try{
			File folder = new File(path);
			//文件夹不存在
			if(!folder.exists() || !folder.isDirectory()){
				Trace.i(TAG, "deleteInvalidFiles failed, " + path + " is not exist or not a folder!");
				return deleted;
			}
			// The filter selects entries only by modification time, so subfolders older than ms
			// are included too.
			String[] files = folder.list(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					boolean result = false;
					File f = new File(dir,filename);
					if(f.lastModified() < ms){
						result = true;
					}
					return result;
				}
			});
			if(files != null && files.length > 0){
				for(String fileName: files){
					File f = new File(path, fileName);
					Trace.i(TAG, "delete file : " + fileName);
					f.delete();
					deleted++;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return deleted;
	}

}
