/*
 * Runs the blessing-selection screen: it picks a row of blessing icons and texts for the current
 * half of the day, lets the user scroll the row, pick or edit a text and pick friends, and then
 * sends the blessing. onCreat loads bitmaps and lays out the boxes, and it fills parallel arrays
 * indexed by each blessing's position in the filtered code list. onLogic turns press, drag and
 * release events into selection, scrolling and sending, and its two auto-move helpers apply
 * inertia and snap-back each frame. onDraw paints from the same offsets and indexes. onShow
 * registers the weibo receiver and takes chosen friends from the bundle, and onHide unregisters
 * that receiver.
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

import com.garnetia.R;
import com.garnetia.Time.CTask;
import com.garnetia.Time.TimeControl;
import com.garnetia.helper.db.CGoodWordTable;
import com.garnetia.helper.db.UserManager;
import com.garnetia.helper.interactive.CActionData;
import com.garnetia.helper.interactive.GoodWordData;
import com.garnetia.helper.rms.RMS;
import com.garnetia.httpx.HttpSender;
import com.garnetia.httpx.IHttpSendListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.localInteract.Const;
import com.garnetia.memory.pool.SingleImage;
import com.garnetia.mode.msg.CSendMsg;
import com.garnetia.mode.msg.MsgReflect;
import com.garnetia.mode.ui.CUserDataBean;
import com.garnetia.mode.ui.CUserDataBeanList;
import com.garnetia.mode.user.CUserData;
import com.garnetia.resource.controller.ResTaskManager;
import com.garnetia.resource.provider.FileNotFoundException;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.SDCardInvalidException;
import com.garnetia.service.CMainService;
import com.garnetia.share.CShareControl;
import com.garnetia.share.CShareView;
import com.garnetia.sms.SmsConnection;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviFriendView;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.Config;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;
import com.garnetia.view.CSpriteView;
import com.garnetia.viewlistener.IInputListener;
import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.microclient.SendBlessingDataResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择祝福内容界面
 * 
 */
public class CModeBlessing extends CTemplateView implements SpriteConst {

	/**
	 * Screen position of the last press, plus the previous drag position used to work out the
	 * per-frame drag delta.
	 */
	private float p_downPointX, p_downPointY;// 响应点击按下时位置
	private float p_movePointX, p_movePointY;// 响应滑动时位置

	private Paint mTitlePaint1;// 标题paint1
	private Paint mTitlePaint2;// 标题paint2
	private Paint mRectBottomP;// 底部矩形paint
	private Paint mRectSelectP;// 选择祝福等矩形paint
	private Paint mGoPaint;// 进入的paint
	private Paint mActionNameP, mActionTextP;// 选择的祝福的图标paint

	private Bitmap img_TitleBottom;// 底部信息图标
	private Bitmap img_Title;// 抬头部分图标

	private Bitmap img_ButtonGo;// 进入图标
	private Bitmap img_ButtonGo1;// 进入图标

	private Bitmap img_ButtonWeibo0;// 微博未启动图标
	private Bitmap img_ButtonWeibo1;// 微博启动图标
	private Bitmap img_write;// 写祝福图标
	private Bitmap img_addFriend;// 添加好友图标
	private Bitmap img_jiaotou1, img_jiaotou2;// 列表左右箭头
	private Bitmap bmpChooseCancel;// 选择好友取消

	private RectF rBottom1, rBottom2, rBottom3, rBottom4;// 几个区域
	private RectF[] r_action;// 节日图标
	private RectF r_write;// 写祝福图标
	private RectF r_addFriend;// 添加好友图标
	private RectF[] rFriend;// 好友列表
	private RectF[] rCancel;// 好友列表选择取消
	private RectF r_ButtonGO;// 进入按钮
	private RectF r_Weibo;// 微博启动按钮
	/**
	 * Static, so it is kept across instances; the constructor zeroes it so the first onCreat of a
	 * new screen always rebuilds the icons.
	 */
	private static int mBlessNum = 0;
	/**
	 * Static and indexed like n_actionActiveIndex; [i][0] is the name drawn under icon i and
	 * [i][1] is the starting text for that blessing.
	 */
	private static String[][] s_action;// 祝福的%个节日名称
	/**
	 * Foot code of each blessing, passed as the message type when sending.
	 */
	private static int[] recordType;
	/**
	 * Action code of each blessing, used to load its icon, to build the SMS link and to choose the
	 * goodword refresh path.
	 */
	private static int[] recordActionId;
	/**
	 * Whether blessing i shows the pencil icon and accepts a press that opens the text input.
	 */
	private static boolean[] mEditAction;
	/**
	 * One icon per filtered blessing, released through releaseIcon before a rebuild and in
	 * onDestroy.
	 */
	private SingleImage[] img_icon;	// 节日图标
	/**
	 * Working copy of the texts that the user can edit, one per blessing; resetMassage refills it
	 * from s_action.
	 */
	private String[] s_Taction;// 节日祝福语
	private int n_selectIndex = -1;// 是否点击进入0,是否选择好友按钮1，是否启动微博按钮2，
									// 更新语句按钮4 -1默认都没有
	private int n_actionSelect = -1;// 选择滚动列表上的节日图标 -1 默认没有
	/**
	 * Blessing whose text is shown and sent; it must stay below mBlessNum because s_Taction and
	 * the arrays are indexed with it.
	 */
	private int n_actionIndex = 0;// 最终节日选择
	private String s_message = "";// 选择的信息内容
	private static final String s_Title = StrUtil.getStringXML(R.string.blessTitle);
	private static final String s_Tishi = StrUtil.getStringXML(R.string.blessTishi);
	private int iconW, iconH;// 图标宽高
	/**
	 * Horizontal offset added to every icon rect when drawing and subtracted from touch X when
	 * hit-testing; 0 means the first icon is at rest and negative values scroll left.
	 */
	private float f_selectActionX = 0f;// 节日图标向左滑动位置；
	/**
	 * Drag delta of the last frame, later decayed each frame by actionAutoMove while no finger is
	 * down.
	 */
	private float f_scrollSpeed = 0f;// 节日图标的惯性滑动
	/**
	 * True only between a press on the icon row (when the row is wider than its box) and the
	 * following release.
	 */
	private boolean b_canScroll = false;
	private static final String mGoStr = StrUtil.getStringXML(R.string.go);
	private static final String mGoAndShare = StrUtil.getStringXML(R.string.goandshare);
	private static final String mBlessStr = StrUtil.getStringXML(R.string.blessMessage);

	private int mSW, mSH;
	private IInputListener mInputListener;// 输入框监听
	private boolean mInputnew;// 是否为输入框

	private static final int INDEX_GO = 0;// 进入按钮
	private static final int INDEX_ADD = 1;// 添加好友
	private static final int INDEX_OPENWEIBO = 2;// 打开微博按钮
	private static final int INDEX_UPDATEWORD = 4;// 更新字库按钮

	/**
	 * txlName, txlPhone and txlUserId are parallel: index i in each refers to the same chosen
	 * friend, so entries are added and removed together.
	 */
	private ArrayList<String> txlName = new ArrayList<String>();// 通信录姓名
	private ArrayList<String> txlPhone = new ArrayList<String>();// 通信录电话
	private ArrayList<String> txlUserId = new ArrayList<String>();// 用户id
	private ArrayList<CUserDataBean> containUser = new ArrayList<CUserDataBean>();// 好友列表中存在与用戶列表的用戶
	private ArrayList<CUserDataBean> notContainUser = new ArrayList<CUserDataBean>();// 好友列表中不存在与用戶列表的用戶
	/**
	 * Index of the friend chip whose cancel mark was pressed, or -1; a release inside that same
	 * mark removes the friend.
	 */
	private int mFriendIndex = -1;// 删除好友编号
	/**
	 * Works like f_selectActionX, but for the row of chosen friend chips in rBottom4.
	 */
	private float mSelectFriendX = 0f;// 朋友列表向左滑动位置
	private float mMoveSpeed = 0f;// 惯性滑动速度
	private boolean mFriendMove = false;// 可否滑动好友列表
	private String blesskey;// 祝福短信KeyCode
	private boolean mOpenWeibo = false;// 是否打开微博
	/** 记录是否早上 */
	private boolean mIsMorning = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
	/**
	 * Keeps mOpenWeibo in step with share broadcasts; reset() registers it and onHide unregisters
	 * it.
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
	 * Whether blessing i shows the refresh button that replaces its text with a newer goodword.
	 */
	private static boolean[] b_updateWord;// 是否可以多条语句
	private RectF rUpdateWord;// 更新语句
	/**
	 * Static list of the blessing codes shown, after the a.m./p.m. filter applied in onCreat.
	 */
	private static ArrayList<String> n_actionActiveIndex;
	private Bitmap mUpdateWord;// 更新语句图片

	/**
	 * Zeroing mBlessNum forces onCreat on this instance to rebuild the icon arrays.
	 */
	public CModeBlessing() {
		mBlessNum = 0;
	}

	/**
	 * Builds paints, bitmaps and layout rects, then fills the per-blessing arrays and the icon
	 * row. Any exception is only printed, so fields set after the failing step stay null.
	 */
	@Override
	public void onCreat() {
		Trace.i("Zero", "CModeBlessing  onCreat .....");
		try {
			mOpenWeibo = false;
			// Every layout rect below is derived from these screen sizes and the title bitmap
			// height.
			this.mSW = CMainService.getInstance().mSW;
			this.mSH = CMainService.getInstance().mSH;
			// 抬头位置及图标等内容
			img_Title = BmpUtil.getLibBmpPool("image/hongdi_dwz02.png");
			img_TitleBottom = BmpUtil.getLibBmpPool("image/hongdi01.png");

			// 标题字
			mTitlePaint1 = new Paint();
			mTitlePaint1.setColor(0xff666666);
			mTitlePaint1.setStyle(Paint.Style.FILL);
			mTitlePaint1.setStrokeWidth(6f);
			mTitlePaint1.setTextSize(22f);
			mTitlePaint1.setTextAlign(Paint.Align.LEFT);
			mTitlePaint1.setAntiAlias(true);

			mTitlePaint2 = new Paint();
			mTitlePaint2.setColor(0xffaf2717);
			mTitlePaint2.setStyle(Paint.Style.FILL);
			mTitlePaint2.setStrokeWidth(6f);
			mTitlePaint2.setTextSize(22f);
			mTitlePaint2.setTextAlign(Paint.Align.LEFT);
			mTitlePaint2.setAntiAlias(true);

			mRectSelectP = new Paint();
			mRectSelectP.setColor(0xff797670);
			mRectSelectP.setStyle(Paint.Style.FILL);

			mRectBottomP = new Paint();
			mRectBottomP.setColor(0xffaea9a1);
			mRectBottomP.setStyle(Paint.Style.FILL);

			// 选择信息的区域
			rBottom1 = new RectF(30, img_Title.getHeight() + 30 + 150 - 25,
					mSW - 30, img_Title.getHeight() + 30 + 150 + 210 + 10 - 25);
			// The four boxes are stacked: rBottom1 is 210 px tall, and each next box overlaps the
			// previous one by 10 px. With a 100 px title, rBottom1 is 255..465, rBottom2 455..495,
			// rBottom3 530..620 and rBottom4 610..650.
			rBottom2 = new RectF(rBottom1.left, rBottom1.bottom - 10,
					rBottom1.right, rBottom1.bottom + 40f - 10);
			rBottom3 = new RectF(rBottom2.left, rBottom2.bottom + 25 - 5 + 15,
					rBottom2.right, rBottom2.bottom + 25 + 80 + 10 - 5 + 15);
			rBottom4 = new RectF(rBottom3.left, rBottom3.bottom - 10,
					rBottom3.right, rBottom3.bottom + 50 - 10);
			img_ButtonGo = BmpUtil.getLibBmpPool("image/queren01.png");
			img_ButtonGo1 = BmpUtil.getLibBmpPool("image/queren02.png");
			// The shift binds after the subtraction, so the button is centred: with mSW 480 and a
			// 200 px bitmap, left = 280 >> 1 = 140 and right = 680 >> 1 = 340.
			r_ButtonGO = new RectF(mSW - img_ButtonGo.getWidth() >> 1, rBottom4.bottom + 20, mSW + img_ButtonGo.getWidth() >> 1,
					rBottom4.bottom + 20 + img_ButtonGo.getHeight());

			img_ButtonWeibo0 = BmpUtil.getLibBmpPool("image/ui_weibo0.png");
			img_ButtonWeibo1 = BmpUtil.getLibBmpPool("image/ui_weibo1.png");
			// The weibo toggle sits inside the right end of the Go button, 13 px from its edge and
			// vertically centred on it.
			r_Weibo = new RectF(r_ButtonGO.right - img_ButtonWeibo0.getWidth() - 13, r_ButtonGO.centerY() - img_ButtonWeibo0.getHeight() / 2f,
					r_ButtonGO.right - 13, r_ButtonGO.centerY() + img_ButtonWeibo0.getHeight() / 2f);

			mGoPaint = new Paint();
			mGoPaint.setColor(0xffffffff);
			mGoPaint.setStyle(Paint.Style.FILL);
			mGoPaint.setStrokeWidth(8f);
			mGoPaint.setTextSize(22f);
			mGoPaint.setTextAlign(Paint.Align.CENTER);
			mGoPaint.setAntiAlias(true);

			// 列表左右箭头
			img_jiaotou1 = BmpUtil.getLibBmpPool("image/biaoji06.png");
			img_jiaotou2 = BmpUtil.getLibBmpPool("image/biaoji03.png");
			// The same a.m./p.m. test is made again here, so the filter and the icon rebuild check
			// use the current time.
			boolean AM = false;
			if(Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM){
				AM = true;
			}
			if(n_actionActiveIndex != null){
				n_actionActiveIndex.clear();
			}
			n_actionActiveIndex = new ArrayList<String>();
			// Code 10030 is shown only in the a.m. and 10031 only in the p.m. For example, [10030,
			// 10031, X] at 9 a.m. becomes [10030, X].
			for(String code : ResLoadUtil.getInstance().blessingList()){
				if((code.equals("10030") && !AM) || (code.equals("10031") && AM)){
					continue;
				}
				n_actionActiveIndex.add(code);
			}
			// All five arrays share one index with n_actionActiveIndex, so they have to be
			// reallocated together whenever that list is rebuilt.
			s_action = new String[n_actionActiveIndex.size()][2];
			recordType = new int[n_actionActiveIndex.size()];
			recordActionId = new int[n_actionActiveIndex.size()];
			mEditAction = new boolean[n_actionActiveIndex.size()];
			b_updateWord = new boolean[n_actionActiveIndex.size()];
			for (int i = 0; i < n_actionActiveIndex.size(); i++) {
				CActionData ad = ResLoadUtil.getInstance().actionDictionary
						.get(n_actionActiveIndex.get(i));
				s_action[i][0] = ad.getmName();
				// Codes 10030 and 10031 take their text from the goodword table, using byte count
				// 0 and 1 respectively; all other codes use the dictionary default.
				if(ad.getmCode() == 10030){
					//如果表中无记录
					GoodWordData gd = new CGoodWordTable().getFirstWordDataByteCount(0);
					// If the table is empty, task 1009 is queued once, and AutoCheckUpdateTask is
					// set to run now on a 30 s period so the table gets filled.
					if(gd == null && !ResTaskManager.getInstance().existsTask(1009)){
						ResTaskManager.getInstance().addTask(1009);
						CTask ct = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
						if (ct != null) {
							ct.setTaskPeroidTimeBySencond(30);
							ct.setTaskPeroidChangeValue(0);
							ct.setTaskStartNow();
						}
					}
					// Until a goodword row exists, the dictionary default text is shown.
					if(gd != null && gd.getWord() != null){
						s_action[i][1] = gd.getWord();
					}else{
						s_action[i][1] = ad.getmDefaultText();
					}
				}else if(ad.getmCode() == 10031){
					//如果表中无记录
					GoodWordData gd = new CGoodWordTable().getFirstWordDataByteCount(1);
					if(gd == null && !ResTaskManager.getInstance().existsTask(1010))
					{
						ResTaskManager.getInstance().addTask(1010);
						CTask ct = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
						if (ct != null) {
							ct.setTaskPeroidTimeBySencond(30);
							ct.setTaskPeroidChangeValue(0);
							ct.setTaskStartNow();
						}
					}
					if(gd != null && gd.getWord() != null){
						s_action[i][1] = gd.getWord();
					}else{
						s_action[i][1] = ad.getmDefaultText();
					}
				}else{
					s_action[i][1] = ad.getmDefaultText();
				}
				b_updateWord[i] = ad.isSupportMultiText();
				recordType[i] = ad.getFootCode();
				recordActionId[i] = ad.getmCode();
				mEditAction[i] = ad.getmCanEdit();
			}
			// 创建图标
			if(mBlessNum != n_actionActiveIndex.size() || mIsMorning != AM){
				// Runs only when the blessing count or the half of the day has changed since the
				// last build; otherwise the earlier icons and r_action are kept.
				mBlessNum = n_actionActiveIndex.size();
				if(mIsMorning != AM){
					mIsMorning = AM;
				}
				// Frees the old icons before the arrays are replaced. It also nulls s_Taction,
				// which is recreated just below.
				releaseIcon();
				img_icon = new SingleImage[mBlessNum];
				r_action = new RectF[mBlessNum];
				for (int i = 0; i < mBlessNum; i++) {
					// A failed load leaves the slot null, and the error image then fills it so
					// that drawing always has a bitmap.
					try {
						img_icon[i] = ResLoadUtil.getInstance().getActionIcon(recordActionId[i]);
					} catch (SDCardInvalidException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if (img_icon[i] == null) {
						img_icon[i] = BmpUtil
								.getSingleImage("image/daiconerror.png");
					}
					if (img_icon[i] != null) {
						// Each cell is the icon width plus 20 wide, with a step of the width plus
						// 25, so neighbours have a 5 px gap. With width 60 and left 30, cell 0 is
						// 48..128 and cell 1 is 133..213.
						r_action[i] = new RectF(
								rBottom1.left + 18
										+ (img_icon[i].getBitmap().getWidth() + 25)
										* i,
								rBottom1.top + 15, rBottom1.left + 18
										+ (img_icon[i].getBitmap().getWidth() + 20)
										* (i + 1) + i * 5, rBottom1.top + 15
										+ img_icon[i].getBitmap().getHeight()
										+ 50);
						// The width and height are taken from the first icon only and are used for
						// the visible-range maths in drawMassage.
						if (iconW == 0)
							iconW = img_icon[i].getBitmap().getWidth();
						if (iconH == 0)
							iconH = img_icon[i].getBitmap().getHeight();
					}
				}
			}

			// 选择信息
			s_Taction = new String[mBlessNum];
			// The editable texts start from the resolved texts in s_action.
			for (int i = 0; i < mBlessNum; i++) {
				s_Taction[i] = s_action[i][1];
			}
			// n_actionIndex is 0 after onDestroy, so a fresh screen starts with the first
			// blessing.
			s_message = s_Taction[n_actionIndex];

			img_write = BmpUtil.getLibBmpPool("image/biaoji01.png");
			// The pencil icon sits 20 px in from the right of rBottom2 and 15 px above its bottom.
			r_write = new RectF(rBottom2.right - 20 - img_write.getWidth(),
					rBottom2.bottom - 15 - img_write.getHeight(), rBottom2.right
							- 20, rBottom2.bottom - 15);
			img_addFriend = BmpUtil.getLibBmpPool("image/biaoji02.png");
			// The add-friend icon sits 20 px in from the right of rBottom3 and 17 px below its
			// top.
			r_addFriend = new RectF(rBottom3.right - 20 - img_addFriend.getWidth(), rBottom3.top + 17, rBottom3.right - 20, rBottom3.top + 17
					+ img_addFriend.getHeight());
			mActionNameP = new Paint();
			mActionNameP.setColor(0xffffffff);
			mActionNameP.setStyle(Paint.Style.FILL);
			mActionNameP.setStrokeWidth(6f);
			mActionNameP.setTextSize(18f);
			mActionNameP.setTextAlign(Paint.Align.CENTER);
			mActionNameP.setAntiAlias(true);

			mActionTextP = new Paint();
			mActionTextP.setColor(0xffffffff);
			mActionTextP.setStyle(Paint.Style.FILL);
			mActionTextP.setStrokeWidth(8f);
			mActionTextP.setTextSize(22f);
			mActionTextP.setTextAlign(Paint.Align.LEFT);
			mActionTextP.setAntiAlias(true);
			bmpChooseCancel = BmpUtil.getLibBmpPool("image/biaoji05.png");
			// Called when the text input closes. Empty input keeps the old text; otherwise the
			// input replaces the current blessing's text.
			mInputListener = new IInputListener() {
				@Override
				public void inputOver(String inputText) {
					if (inputText.length() > 0)
						s_Taction[n_actionIndex] = inputText;
					s_message = s_Taction[n_actionIndex];
				}
			};

			// 更新按钮的图标及位置
			mUpdateWord = BmpUtil.getLibBmpPool("image/anniu_shuaxin.png");
			// The refresh button is aligned with the pencil icon vertically but placed at the left
			// of the text line, which is why the text is shifted right when it is shown.
			rUpdateWord = new RectF(rBottom1.left + 20, rBottom2.bottom - 15 - img_write.getHeight(), rBottom1.left
					+ 20 + mUpdateWord.getWidth(), rBottom2.bottom - 15);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns pooled bitmaps, empties and nulls the friend lists, frees icons and nulls the rects
	 * and paints. onCreat has to run again before drawing.
	 */
	@Override
	public void onDestroy() {
		try {
			// Resetting the index here makes the next onCreat start on the first blessing.
			n_actionIndex = 0;
			img_Title = BmpUtil.releasBmpPool("image/hongdi_dwz02.png");
			img_TitleBottom = BmpUtil.releasBmpPool("image/hongdi01.png");
			img_ButtonGo = BmpUtil.releasBmpPool("image/queren01.png");
			img_ButtonGo1 = BmpUtil.releasBmpPool("image/queren02.png");
			img_ButtonWeibo0 = BmpUtil.releasBmpPool("image/ui_weibo0.png");
			img_ButtonWeibo1 = BmpUtil.releasBmpPool("image/ui_weibo1.png");
			img_write = BmpUtil.releasBmpPool("image/biaoji01.png");
			img_addFriend = BmpUtil.releasBmpPool("image/biaoji02.png");
			img_jiaotou1 = BmpUtil.releasBmpPool("image/biaoji06.png");
			img_jiaotou2 = BmpUtil.releasBmpPool("image/biaoji03.png");
			bmpChooseCancel = BmpUtil.releasBmpPool("image/biaoji05.png");
			mInputListener = null;
			// Passing true nulls the friend lists, so only onDestroy uses it.
			clearFriend(true);
			if (rFriend != null) {
				for (int i = rFriend.length - 1; i >= 0; i--) {
					rFriend[i] = null;
				}
				rFriend = null;
			}
			if (rCancel != null) {
				for (int i = rCancel.length - 1; i >= 0; i--) {
					rCancel[i] = null;
				}
				rCancel = null;
			}
			releaseIcon();
			mTitlePaint1 = null;
			mTitlePaint2 = null;
			mRectSelectP = null;
			mRectBottomP = null;
			rBottom1 = null;
			rBottom2 = null;
			rBottom3 = null;
			rBottom4 = null;
			r_ButtonGO = null;
			mGoPaint = null;
			mActionNameP = null;
			mActionTextP = null;
			r_write = null;
			if (r_action != null) {
				for (int i = r_action.length - 1; i >= 0; i--) {
					r_action[i] = null;
				}
				r_action = null;
			}
			r_addFriend = null;
			// 释放更新按钮的图标
			mUpdateWord = BmpUtil.releasBmpPool("image/anniu_shuaxin.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paints the background, the optional weibo area, the title with its two lines, then the
	 * blessing box and the Go button, in that order so later items overlay earlier ones.
	 */
	@Override
	public void onDraw(Canvas c) {
		// /// 背景
		c.drawColor(0xfff2eee8);

		if (Const.openWeiBo) {
			CShareView.getInstance().drawWeiBo_RoundRectfLB(c);
		}
		// ////底部背景
		GraphicsUtil.drawBmp(c, img_TitleBottom, 0, 0);
		// /// 标题背景
		GraphicsUtil.drawBmp(c, img_Title, 30, 30);
		GraphicsUtil.drawString(c, s_Title, img_Title.getWidth() + 50, img_Title.getHeight() + 30 + 52, mTitlePaint1);
		GraphicsUtil.drawString(c, s_Tishi, img_Title.getWidth() + 50, img_Title.getHeight() + 30 + 82, mTitlePaint2);
		drawMassage(c);
		drawButtonGo(c);
	}

	/**
	 * Draws the icon row, the current text with its buttons and the friend chips. Each row is
	 * clipped to its box and offset by its scroll value, and any exception is only printed.
	 */
	private void drawMassage(Canvas c) {
		try {
			// //////////////////选择祝福信息盒子
			GraphicsUtil.drawRoundRect(c, rBottom1, 20, 20, mRectBottomP);
			GraphicsUtil.drawRoundRect(c, rBottom2, 20, 20, mRectSelectP);
			GraphicsUtil.drawRect(c, rBottom2.left, rBottom1.bottom - 32,
					rBottom2.right, rBottom1.bottom + 10, mRectSelectP);
			GraphicsUtil.drawRoundRect(c, rBottom3, 20, 20, mRectSelectP);
			GraphicsUtil.drawRoundRect(c, rBottom4, 20, 20, mRectBottomP);
			GraphicsUtil.drawRect(c, rBottom3.left, rBottom3.bottom - 32,
					rBottom3.right, rBottom3.bottom + 10, mRectBottomP);
			////// 滚动框
			c.save();
			// The clip is 15 px inside the box sides, so icons that scroll past that edge are cut
			// off.
			GraphicsUtil.clipRect(c, rBottom1.left + 15, rBottom1.top,
					rBottom1.right - 15, rBottom1.bottom);
			// The selected icon gets a highlight drawn behind it, moved by the same scroll offset
			// as the icons.
			if (r_action[n_actionIndex] != null) {
				GraphicsUtil.drawRoundRect(c, r_action[n_actionIndex].left
						+ f_selectActionX, r_action[n_actionIndex].top,
						r_action[n_actionIndex].right + f_selectActionX,
						r_action[n_actionIndex].bottom, 15, 15, mRectSelectP);
			}
			if (iconW != 0) {
				int len = s_action.length;

				// The visible range comes from the scroll offset. An offset of -250 with iconW 60
				// gives start 250 / 85 = 2. On a 480 px screen, end = 6 + 2 + 1 = 9, which is
				// then clamped to the last index.
				int start = -(int) (f_selectActionX) / (iconW + 25);
				if (start < 0)
					start = 0;
				int end = mSW / (iconW + 20) + start + 1;
				if (end >= len)
					end = len - 1;
				// Only icons start..end are drawn, which skips icons scrolled out of view.
				for (int i = start; i <= end; i++) {
					GraphicsUtil.drawBmp(c, img_icon[i].getBitmap(),
							r_action[i].left + 10 + f_selectActionX, r_action[i].top + 10);
					GraphicsUtil.drawString(c, s_action[i][0], r_action[i].centerX() + f_selectActionX, r_action[i].bottom - 15,
							mActionNameP);
				}
			}
			// Restoring the saved canvas lifts the clip set for the scroll box before anything
			// outside it is drawn.
			c.restore();
			// The left arrow appears once the row has been scrolled left at all.
			if (f_selectActionX < 0) {
				GraphicsUtil.drawBmp(c, img_jiaotou1, rBottom1.left + 13 - img_jiaotou1.getWidth(), rBottom1.top + 50);
			}
			// The right arrow appears while the last cell still reaches past the box's inner right
			// edge at the current offset.
			if (r_action[r_action.length - 1].right > rBottom1.right - 18
					&& f_selectActionX > -(r_action[r_action.length - 1].right - (rBottom1.right - 18))) {
				GraphicsUtil.drawBmp(c, img_jiaotou2, rBottom1.right - 13, rBottom1.top + 50);
			}
			
			// 画信息
			if(b_updateWord[n_actionIndex]){
				// If the text fits in the space left of the pencil (less 60 px), it is drawn
				// whole; otherwise it is cut to 12 characters plus an ellipsis, or to 14 when
				// there is no refresh button taking space.
				if ((20 + mActionTextP.measureText(s_message) + rUpdateWord.width() + 15) < r_write.left - 60)
					GraphicsUtil.drawString(c, s_message, rBottom1.left + 20 + rUpdateWord.width() + 15,
							rBottom2.bottom - 20, mActionTextP);
				else if (s_message.length() > 12) {
					GraphicsUtil
							.drawString(c, s_message.substring(0, 12) + "...",
									rBottom1.left + 20 + rUpdateWord.width() + 15,
									rBottom2.bottom - 20, mActionTextP);
				}
				GraphicsUtil.drawBmp(c, mUpdateWord, rUpdateWord.left,
						rUpdateWord.top);
			}else{
				if (20 + mActionTextP.measureText(s_message) < r_write.left - 60)
					GraphicsUtil.drawString(c, s_message, rBottom1.left + 20,
							rBottom2.bottom - 20, mActionTextP);
				else if (s_message.length() > 14) {
					GraphicsUtil.drawString(c, s_message.substring(0, 14) + "...",
							rBottom1.left + 20,
							rBottom2.bottom - 20, mActionTextP);
				}
			}
			// The pencil is drawn only for editable blessings, which matches the press test in
			// onLogic.
			if (mEditAction[n_actionIndex]) {
				GraphicsUtil.drawBmp(c, img_write, r_write.left, r_write.top);
			}
			// The rBottom3 label shows either a prompt or "chosen N friends" from the size of
			// txlName.
			GraphicsUtil.drawBmp(c, img_addFriend, r_addFriend.left,
					r_addFriend.top);
			// 选择的朋友名字
			GraphicsUtil.drawString(
					c,
					(txlName.size() == 0) ? StrUtil
							.getStringXML(R.string.blessFriend)
							: StrUtil.getStringXML(R.string.choose)
									+ txlName.size()
									+ StrUtil
											.getStringXML(R.string.friend),
					rBottom3.left + 17, rBottom3.top + 22
							+ mActionTextP.getTextSize(), mActionTextP);
			// 滑动显示选择的姓名
			c.save();
			// The clip covers rBottom3's top down to rBottom4's bottom, so chips can overlap the
			// line between the two boxes.
			GraphicsUtil.clipRect(c, rBottom4.left + 15, rBottom3.top,
					rBottom4.right - 15, rBottom4.bottom);
			if (txlName != null && txlName.size() > 0) {
				// Chip i uses rFriend[i], which updateRfriend built for the same txlName index;
				// the cancel mark is anchored at the chip's bottom-right corner.
				for (int i = txlName.size() - 1; i >= 0; i--) {
					GraphicsUtil.drawRoundRect(c, rFriend[i].left
							+ mSelectFriendX, rFriend[i].top, rFriend[i].right
							+ mSelectFriendX, rFriend[i].bottom, 10f, 10f,
							mRectSelectP);
					GraphicsUtil.drawString(c, txlName.get(i), rFriend[i].left + 15 + mSelectFriendX,
							rFriend[i].top + 15 + mActionTextP.getTextSize(), mActionTextP);
					GraphicsUtil.drawBmp(c, bmpChooseCancel, rFriend[i].right + mSelectFriendX,
							rFriend[i].bottom, 3);
				}
			}
			c.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Go bitmap shows its pressed image while a press on it is pending, and the label switches
	 * to "go and share" when weibo is on.
	 */
	private void drawButtonGo(Canvas c) {
		GraphicsUtil.drawBmp(c, n_selectIndex == INDEX_GO ? img_ButtonGo1 : img_ButtonGo, r_ButtonGO.centerX(), r_ButtonGO.centerY(),
				3);
		GraphicsUtil.drawString(c, mOpenWeibo ? mGoAndShare : mGoStr, r_ButtonGO.centerX(),
				r_ButtonGO.centerY() + mGoPaint.getTextSize() / 2f, mGoPaint);
		GraphicsUtil.drawBmp(c, mOpenWeibo ? img_ButtonWeibo1 : img_ButtonWeibo0, r_Weibo.left, r_Weibo.centerY(),
				6);
	}

	/**
	 * Pairs with reset() in onShow so that the receiver is registered only while the screen is
	 * visible.
	 */
	@Override
	public void onHide(Bundle bundle) {
		Trace.i("Zero", "Blessing  onHide .........");
		if(mWeiboChange != null){
			CMainService.getInstance().unregisterReceiver(mWeiboChange);
		}
	}

	/**
	 * Called each frame. Key 2 goes back when no flash view is shown, then pointer press, drag and
	 * release are handled in order, and last the two rows get their inertia step. It returns true
	 * only when the key was handled.
	 */
	@Override
	public boolean onLogic() {
		// 8 is View.GONE, so the key is ignored while the flash view is visible.
		if (InteractiveActivity.start.mFlash.getVisibility() == 8) {
			if (KeyHandler.isKeyPressed(2)) {
				if (CStack.getInstance().getStackSize() > 1) {
					CStack.getInstance().back();
				} else {
					InteractiveActivity.gv.setRun(false);
					InteractiveActivity.start.finish();
				}
				return true;
			}
		}
		// The press branches are tested in order and the first match wins; the cancel-mark and
		// icon hit tests below run after them whatever branch matched.
		if (KeyHandler.isPointPressed()) {
			// 按下点
			p_downPointX = KeyHandler.downPoint.x;
			p_downPointY = KeyHandler.downPoint.y;

			if (Const.openWeiBo) {
				CShareView.getInstance().isPointPressed(p_downPointX,
						p_downPointY);
			}

			// The weibo toggle has a 10 px touch margin on each side.
			if ((p_downPointX > r_Weibo.left - 10)
					&& (p_downPointX < r_Weibo.right + 10)
					&& (p_downPointY > r_Weibo.top - 10)
					&& (p_downPointY < r_Weibo.bottom + 10)) {
				n_selectIndex = INDEX_OPENWEIBO;
			} else if (r_ButtonGO.contains(p_downPointX, p_downPointY)) {
				n_selectIndex = INDEX_GO;
			} else if (r_action[r_action.length - 1].right > rBottom1.right - 18
					&& p_downPointY > r_action[0].top - 5
					&& p_downPointY < r_action[0].bottom + 5) {
				// Row dragging is enabled only when the last icon goes past the box, and only for
				// presses within 5 px of the row's height.
				b_canScroll = true;
				p_movePointX = p_downPointX;
				p_movePointY = p_downPointY;
			} else if (b_updateWord[n_actionIndex]
					&& p_downPointX > rUpdateWord.left - 10 && p_downPointX < rUpdateWord.right + 10
					&& p_downPointY > rUpdateWord.top - 10 && p_downPointY < rUpdateWord.bottom + 10) {
				n_selectIndex = INDEX_UPDATEWORD;
			} else if (mEditAction[n_actionIndex]
					&& p_downPointY > r_write.top - 10
					&& p_downPointY < r_write.bottom + 15) {
				// The pencil press opens the input at once, and only Y is tested. The listener
				// writes back into s_Taction for the blessing current at that time.
				InteractiveActivity.gv.setInputListener(mInputListener);
				InteractiveActivity.gv.showInput(s_Taction[n_actionIndex]);
			} else if (p_downPointY > r_addFriend.top - 10
					&& p_downPointY < r_addFriend.bottom + 10) {
				// The add-friend band is tested by Y only, so a press anywhere across that height
				// counts.
				n_selectIndex = INDEX_ADD;
			} else if (txlName.size() > 0
					&& rFriend[rFriend.length - 1].right + bmpChooseCancel.getWidth() / 2 > rBottom4.right - 18
					&& p_downPointY > rFriend[0].top - 5
					&& p_downPointY < rFriend[0].bottom + 5) {
				// The chip row can be dragged only when its last chip plus half a cancel mark goes
				// past the box's inner edge.
				mFriendMove = true;
				p_movePointX = p_downPointX;
				p_movePointY = p_downPointY;
			}
			// Cancel marks are hit-tested only while the chip row is nearly still (speed under 3),
			// so a press that stops a fling does not delete a chip; X is shifted back by the
			// scroll offset.
			if (Math.abs(mMoveSpeed) < 3f) {
				if (rCancel != null) {
					for (int i = rCancel.length - 1; i >= 0; i--) {
						if ((p_downPointX > rBottom3.left + 15)
								&& (p_downPointX < rBottom3.right - 15)
								&& rCancel[i].contains(p_downPointX - mSelectFriendX,
										p_downPointY)) {
							mFriendIndex = i;
							break;
						}
					}
				}
			}
			// The icon press is mapped the same way: touch X minus f_selectActionX is tested
			// against the unscrolled cell rects.
			if (Math.abs(f_scrollSpeed) < 3) {
				for (int i = r_action.length - 1; i >= 0; i--) {
					if ((p_downPointX > rBottom1.left + 15)
							&& (p_downPointX < rBottom1.right - 15)
							&& r_action[i].contains(p_downPointX - f_selectActionX, p_downPointY)) {
						n_actionSelect = i;
						break;
					}
				}
			}
		}

		// Each drag frame turns the finger's movement since the last frame into that frame's speed
		// for whichever row is being dragged.
		if (KeyHandler.isPointDraged()) {
			float p_dragPointX = KeyHandler.movePoint.x;
			float p_dragPointY = KeyHandler.movePoint.y;

			if (Const.openWeiBo) {
				CShareView.getInstance().isPointDraged(
						Math.abs(p_dragPointX - p_downPointX),
						Math.abs(p_dragPointY - p_downPointY));
			}

			if (b_canScroll) {
				// A move of more than 3 px cancels the pending icon tap; a smaller one counts as
				// no movement, so a tap does not drift the row.
				f_scrollSpeed = p_dragPointX - p_movePointX;
				if (Math.abs(f_scrollSpeed) > 3)
					n_actionSelect = -1;
				else
					f_scrollSpeed = 0f;
				p_movePointX = p_dragPointX;
				// Past either end of the row the drag moves the row only half as far. The bound is
				// -(last.right - (rBottom1.right - 18)), the offset that lines the last cell up
				// with the inner edge.
				if (f_selectActionX > 0
						|| f_selectActionX < -(r_action[r_action.length - 1].right
								- (rBottom1.right - 18)))
					f_selectActionX += f_scrollSpeed / 2f;
				else
					f_selectActionX += f_scrollSpeed;
			}
			// Same scheme for the chip row, but the bound also includes half of the cancel mark's
			// width.
			if (mFriendMove) {
				mMoveSpeed = p_dragPointX - p_movePointX;
				if (Math.abs(mMoveSpeed) > 3)
					mFriendIndex = -1;
				else
					mMoveSpeed = 0f;
				p_movePointX = p_dragPointX;
				if (mSelectFriendX > 0
						|| mSelectFriendX < -(rFriend[rFriend.length - 1].right
								+ bmpChooseCancel.getWidth() / 2
								- (rBottom4.right - 18)))
					mSelectFriendX += mMoveSpeed / 2f;
				else
					mSelectFriendX += mMoveSpeed;
			}
		}

		// A release acts only if it lands on the same target recorded at press, and afterwards all
		// press state is cleared.
		if (KeyHandler.isPointReleased()) {
			float p_upPointX = KeyHandler.upPoint.x;
			float p_upPointY = KeyHandler.upPoint.y;

			if (Const.openWeiBo) {
				CShareView.getInstance().isPointReleased(p_upPointX, p_upPointY);
			}

			// The refresh button has the same 10 px margin used at press time.
			if (n_selectIndex == INDEX_UPDATEWORD &&
					(p_upPointX > rUpdateWord.left - 10 && p_upPointX < rUpdateWord.right + 10 && p_upPointY > rUpdateWord.top - 10 && p_upPointY < rUpdateWord.bottom + 10))
			{
				//更新字库
				if(recordActionId[n_actionIndex] == 10030)
				{
					//如果表中无记录
					CGoodWordTable cg = new CGoodWordTable();
					// A download is queued when the table has no row, or has fewer than 3 rows
					// counted by countRecordByMinNum, and the matching task is not already queued.
					GoodWordData gd = cg.getFirstWordDataByteCount(0);
					boolean needDown = false;
					if(gd != null)
					{
						if(cg.countRecordByMinNum(0) < 3)
						{
							needDown = true;
						}
					}
					else
					{
						needDown = true;
					}
					if(needDown)
					{
						if(!ResTaskManager.getInstance().existsTask(1009))
						{
							ResTaskManager.getInstance().addTask(1009);
							CTask ct = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
							if (ct != null) {
								ct.setTaskPeroidTimeBySencond(30);
								ct.setTaskPeroidChangeValue(0);
								ct.setTaskStartNow();
							}
						}
					}
					// The text is replaced only when a goodword exists; otherwise the current text
					// stays.
					if(gd != null && gd.getWord() != null)
					{
						s_Taction[n_actionIndex] = gd.getWord();
						s_message = s_Taction[n_actionIndex];
					}
				}else if(recordActionId[n_actionIndex] == 10031){
					//如果表中无记录
					CGoodWordTable cg = new CGoodWordTable();
					GoodWordData gd = cg.getFirstWordDataByteCount(1);
					boolean needDown = false;
					if(gd != null) {
						if(cg.countRecordByMinNum(1) < 3) {
							needDown = true;
						}
					} else{
						needDown = true;
					}
					if(needDown) {
						if(!ResTaskManager.getInstance().existsTask(1010))
						{
							ResTaskManager.getInstance().addTask(1010);
							CTask ct = TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
							if (ct != null) {
								ct.setTaskPeroidTimeBySencond(30);
								ct.setTaskPeroidChangeValue(0);
								ct.setTaskStartNow();
							}
						}
					}
					if(gd != null && gd.getWord() != null){
						s_Taction[n_actionIndex] = gd.getWord();
						s_message = s_Taction[n_actionIndex];
					}
				}
			}
			else if (n_selectIndex == INDEX_OPENWEIBO
					&& (p_upPointX > r_Weibo.left - 10)
					&& (p_upPointX < r_Weibo.right + 10)
					&& (p_upPointY > r_Weibo.top - 10)
					&& (p_upPointY < r_Weibo.bottom + 10)) {//打开微博
				// The stored flag decides the result: if it is set, the button toggles sharing; if
				// not, the weibo dialog is shown.
				RMS rms = new RMS(CMainService.getInstance().appContext, "FLYSPRITE@_OPEN_WEIBO_1.0");
				boolean haveWeibo =rms.getBooleanofRMS(9999);
				rms.closeRMS();
				if(haveWeibo){
					if(mOpenWeibo){
						mOpenWeibo = false;
					}else{
						mOpenWeibo = true;
					}
				}else{
					CShareView.getInstance().showWeiBoDialog();
				}
			} else if (n_actionSelect != -1
					&& r_action[n_actionSelect].contains(p_upPointX - f_selectActionX, p_upPointY)) {
				// Releasing on the icon that is already current sends it as a present to a blank
				// user; releasing on any other icon just makes it current and shows its text.
				if (n_actionSelect == n_actionIndex) {
					CUserData ud = new CUserData();
					ud.setNickName("");
					ud.setFairyFigureID(0);
					CSendMsg msg = new CSendMsg();
					msg.sendMsg(ud, s_message, recordType[n_actionIndex],
							recordActionId[n_actionIndex]);
					InteractiveActivity.start.showFlashView(
							MsgReflect.toMsgHead(msg.getSmackMsg()),
							CSpriteView.ShowType.SHOW_PRESENT, true);

				} else {
					n_actionIndex = n_actionSelect;
					s_message = s_Taction[n_actionIndex];
				}
				n_actionSelect = -1;

			} else if (n_selectIndex == INDEX_GO
					&& r_ButtonGO.contains(p_upPointX, p_upPointY)) {

				// Nothing is sent while offline, apart from the toast. With no friends chosen,
				// pressing Go does nothing.
				if (NetUtil
						.isNetworkAvailable(CMainService.getInstance())) {

					if (txlName != null && txlName.size() > 0) {
						sendMessage();
						if (Const.openWeiBo && mOpenWeibo) {
							Trace.d("Zero", "sendWeibo..........");
							// The share link is Config.WEIBO_RUL_PRE plus the blessing's sign plus
							// ".gif"; if the dictionary has no entry for the code, no share is
							// made.
							CActionData ca = ResLoadUtil.getInstance().actionDictionary.get(recordActionId[n_actionIndex] + "");
							if(ca != null){
								String sign = ca.getmSign();
								CShareControl.getInstance()
								.SendWeiBo(
										s_message,
										Config.WEIBO_RUL_PRE
										+ sign + ".gif");
							}
						}

					}
				} else {
					CMainService.getInstance()
							.showToast(
									StrUtil
											.getStringXML(R.string.netunvailable));
				}

				// The choice is cleared here, and again below for every release.
				n_selectIndex = -1;
			} else if (n_selectIndex == INDEX_ADD
					&& p_upPointY > r_addFriend.top - 10
					&& p_upPointY < r_addFriend.bottom + 10) {
				n_selectIndex = -1;
				CNaviFriendView cfv = new CNaviFriendView(true);
				Bundle bundle = null;
				// The current selection goes to the friend view as a serialized list under
				// "UserMessage"; the bundle is null when nothing is chosen.
				if (txlUserId.size() > 0) {
					bundle = new Bundle();
					CUserDataBeanList cul = new CUserDataBeanList();
					ArrayList<CUserDataBean> al = new ArrayList<CUserDataBean>();
					for (int intI = 0; intI < txlUserId.size(); intI++) {
						CUserDataBean cdb = new CUserDataBean();
						cdb.setS_Name(txlName.get(intI));
						cdb.setS_Phone(txlPhone.get(intI));
						cdb.setS_UserId(txlUserId.get(intI));
						al.add(cdb);
					}
					cul.setList_Data(al);
					bundle.putSerializable("UserMessage", cul);
				}
				CStack.getInstance().push(cfv, null, bundle);
			} else if (mFriendIndex != -1
					&& rCancel[mFriendIndex].contains(p_upPointX - mSelectFriendX,
							p_upPointY)) {
				// All three lists are trimmed at the same index to keep them parallel, then the
				// chip rects are rebuilt for the shorter list.
				txlName.remove(mFriendIndex);
				txlPhone.remove(mFriendIndex);
				txlUserId.remove(mFriendIndex);
				updateRfriend();
				mFriendIndex = -1;
			}
			// A fling of at least 3 px per frame is kept so that actionAutoMove can carry it on
			// after the finger lifts.
			if (Math.abs(f_scrollSpeed) < 3)
				f_scrollSpeed = 0f;
			// These resets end the gesture, so the next press starts with no target chosen.
			b_canScroll = false;
			mFriendMove = false;
			n_selectIndex = -1;
			n_actionSelect = -1;
			mFriendIndex = -1;
		}

		// Inertia and snap-back run every frame, even when there is no input.
		actionAutoMove();
		friendAutoMove();
		return false;
	}

	/**
	 * 祝福内容惯性滑动及取消
	 */
	private void actionAutoMove() {

		// If the row fits inside the box, no scroll state is changed.
		if (r_action[r_action.length - 1] == null
				|| r_action[r_action.length - 1].right < rBottom1.right - 18) {
			return;
		}

		// While the finger is down, the drag handler alone moves the row.
		if (!b_canScroll) {
			if (Math.abs(f_scrollSpeed) > 3) {
				if (f_selectActionX > 0
						|| f_selectActionX < -(r_action[r_action.length - 1].right
								- (rBottom1.right - 18))) {
					// A fling slows by half per frame past an end and by 5% per frame inside the
					// range.
					f_scrollSpeed *= 0.5f;
					f_selectActionX += f_scrollSpeed;
				} else {
					f_scrollSpeed *= 0.95f;
					f_selectActionX += f_scrollSpeed;
				}
			} else {
				// Once the speed is below 3, any overshoot eases back by a sixth per frame. For
				// example, an offset of 60 moves 10, then about 8.3, and so on, and snaps to 0
				// once it is within 1 px.
				if (f_selectActionX > 0f) {
					float speed = Math.abs(f_selectActionX - 0f)
							/ (8f - 2f);
					f_selectActionX -= speed;
					if (f_selectActionX <= 1f)
						f_selectActionX = 0f;
				} else if (f_selectActionX < -(r_action[r_action.length - 1].right
						- (rBottom1.right - 18))) {
					// At the right end the same easing moves the offset up toward the bound and
					// then clamps it to the bound exactly.
					float speed = Math
							.abs(f_selectActionX
									+ (r_action[r_action.length - 1].right - (rBottom1.right - 18)))
							/ (8f - 2f);
					f_selectActionX += speed;
					if (f_selectActionX >= -(r_action[r_action.length - 1].right - (rBottom1.right - 18)))
						f_selectActionX = -(r_action[r_action.length - 1].right - (rBottom1.right - 18));
				}
			}
		}
	}

	/**
	 * 滑动好友姓名惯性滑动及取消
	 */
	private void friendAutoMove() {

		// With no chips, rFriend may be stale or null, so it returns before using it.
		if (txlName.size() == 0)
			return;

		// When all chips fit, the offset is eased up by a sixth of its size each frame and set to
		// 0 once it reaches -1 or more.
		if (txlName.size() > 0
				&& (rFriend[rFriend.length - 1].right + bmpChooseCancel.getWidth() / 2 < rBottom3.right - 18)) {
			float speed = Math.abs(mSelectFriendX - 0f) / (8f - 2f);
			mSelectFriendX += speed;
			if (mSelectFriendX >= -1f)
				mSelectFriendX = 0f;
			return;
		}

		// Fling and snap-back work as in actionAutoMove, using rBottom3's right edge, which is the
		// same as rBottom4's.
		if (!mFriendMove) {
			if (Math.abs(mMoveSpeed) > 3) {
				if (mSelectFriendX > 0
						|| mSelectFriendX < -(rFriend[rFriend.length - 1].right
								+ bmpChooseCancel.getWidth() / 2 - (rBottom3.right - 18))) {
					mMoveSpeed *= 0.5f;
					mSelectFriendX += mMoveSpeed;
				} else {
					mMoveSpeed *= 0.95f;
					mSelectFriendX += mMoveSpeed;
				}
			} else {
				if (mSelectFriendX > 0f) {
					float speed = Math.abs(mSelectFriendX - 0f) / (8f - 2f);
					mSelectFriendX -= speed;
					if (mSelectFriendX <= 1f)
						mSelectFriendX = 0f;
				} else if (mSelectFriendX < -(rFriend[rFriend.length - 1].right
						+ bmpChooseCancel.getWidth() / 2 - (rBottom3.right - 18))) {
					float speed = Math
							.abs(mSelectFriendX
									+ (rFriend[rFriend.length - 1].right
											+ bmpChooseCancel.getWidth() / 2 - (rBottom3.right - 18)))
							/ (8f - 2f);
					mSelectFriendX += speed;
					if (mSelectFriendX >= -(rFriend[rFriend.length - 1].right
							+ bmpChooseCancel.getWidth() / 2 - (rBottom3.right - 18)))
						mSelectFriendX = -(rFriend[rFriend.length - 1].right
								+ bmpChooseCancel.getWidth() / 2 - (rBottom3.right - 18));
				}
			}
		}
	}

	/**
	 * 恢复到默认短信内容
	 */
	private void resetMassage() {
		// Drops the edits: every text goes back to what onCreat chose for the icons shown (the
		// a.m./p.m. filtered list, with the goodword or default text).
		s_Taction = new String[s_action.length];
		for (int i = 0; i < s_action.length; i++) {
			s_Taction[i] = s_action[i][1];
		}
		// n_actionIndex must already be valid for the rebuilt array.
		s_message = s_Taction[n_actionIndex];
	}

	/**
	 * Registers the weibo receiver, empties the chosen friends, then either loads a new friend
	 * selection from the bundle or, with no bundle, resets the texts.
	 */
	@Override
	public void onShow(Bundle bundle) {
		Trace.i("Zero", "Blessing onShow......");
		reset();
		// The old choices are dropped before the bundle's list is copied in, so the bundle
		// replaces the selection instead of adding to it.
		clearFriend(false);
		if (bundle != null) {
			// Only a bundle carrying mChooseFriend holds a friend list; any other bundle leaves
			// the lists empty.
			if (bundle.getBoolean("mChooseFriend")) {
				CUserDataBeanList cdb = (CUserDataBeanList) bundle
						.getSerializable("UserMessage");
				for (int intI = 0; intI < cdb.getList_Data().size(); intI++) {
					// Each friend also goes into containUser or notContainUser, depending on
					// whether UserManager knows the id.
					if(UserManager.getInstance().containUser(cdb.getList_Data().get(intI).getS_UserId())){
						containUser.add(cdb.getList_Data().get(intI));
					}else{
						notContainUser.add(cdb.getList_Data().get(intI));
					}
					txlName.add(cdb.getList_Data().get(intI).getS_Name());
					txlPhone.add(cdb.getList_Data().get(intI).getS_Phone());
					txlUserId.add(cdb.getList_Data().get(intI).getS_UserId());
				}
			}
			// Runs for any non-null bundle; with an empty list it only nulls rCancel.
			updateRfriend();
		} else {
			// With no bundle, edits made earlier are dropped and the text returns to the resolved
			// text.
			resetMassage();
		}
	}

	/**
	 * 清除好友信息
	 * @param release 是否释放List
	 */
	private void clearFriend(boolean release) {
		// rFriend is not cleared here; the code reading it checks txlName's size first.
		txlName.clear();
		txlPhone.clear();
		txlUserId.clear();
		containUser.clear();
		notContainUser.clear();
		rCancel = null;
		if(release){
			txlName = null;
			txlPhone = null;
			txlUserId = null;
			containUser = null;
			notContainUser = null;
		}
	}

	/**
	 * 发送短信
	 */
	private void sendMessage() {
		// Splits the chosen friends into users known to UserManager, who get an in-app message,
		// and others, who get an SMS with the text, a suffix and a blessing link. The friend list
		// is then emptied.
		ArrayList<String> mUserList = new ArrayList<String>();
		CUserData mToUserdata = null;
		Map<String, String> mapSms = new HashMap<String, String>();
		// Makes sure the blessing key is requested only once per send, on the first friend not in
		// UserManager.
		boolean getKey = false;
		blesskey = null;
		String k = "&k=";
		if (txlName != null && txlName.size() > 0) {
			int count = txlName.size();
			for (int i = 0; i < count; i++) {
				// mToUserdata only records that at least one known user was found; the message
				// itself goes to mUserList.
				if (UserManager.getInstance().containUser(txlUserId.get(i))) {
					mUserList.add(txlUserId.get(i));
					mToUserdata = UserManager.getInstance().getUser(txlUserId.get(i));
				} else {
					if(!getKey){
						getKey=true;
						HttpSender.RequestBlessKey(new IHttpSendListener() {

							@Override
							public void receiveSuccessResult(BaseResult json) {
								if(json instanceof SendBlessingDataResult){
									blesskey = ((SendBlessingDataResult)json).getKeyCode();
								}
							}

							@Override
							public void receiveFailResult(BaseResult json) {

							}

							@Override
							public void receiveException(Exception e) {

							}
						}, SendBlessingDataResult.class,s_message);
					}
					
					String url = "";
					try {
						// The link is BLESSING_URL plus the action code, with "&k=" and the key
						// added only if blesskey is non-null at this moment.
						url = Config.BLESSING_URL+recordActionId[n_actionIndex]+(blesskey != null ? (k+blesskey) : "");
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					String ms = s_message+mBlessStr;
					try {
						// The map is keyed by phone, so two friends with the same number give one
						// SMS.
						mapSms.put(txlPhone.get(i), ms+url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Known users get a single list message, sent through the service, with the send-play
		// flash; if there are none, a present to a blank user is shown instead.
		if (mToUserdata != null) {
			CSendMsg msg = new CSendMsg();
			msg.sendMsg(mUserList, s_message, recordType[n_actionIndex],recordActionId[n_actionIndex]);
			CMainService.getInstance().sendSmackMsg(msg);
			InteractiveActivity.start.showFlashView(
					MsgReflect.toMsgHead(msg.getSmackMsg()),
					CSpriteView.ShowType.SHOW_SENDPLAY, false);

		} else {
			CUserData ud = new CUserData();
			ud.setNickName("");
			ud.setFairyFigureID(0);
			CSendMsg msg = new CSendMsg();
			msg.sendMsg(ud, s_message, recordType[n_actionIndex],
					recordActionId[n_actionIndex]);
			InteractiveActivity.start.showFlashView(
					MsgReflect.toMsgHead(msg.getSmackMsg()),
					CSpriteView.ShowType.SHOW_PRESENT, false);

		}
		// The SMS batch is handed to the service as message 9011 even when the map is empty.
		SmsConnection sms = new SmsConnection(
				CMainService.getInstance().appContext);
		sms.setSmsBody(mapSms);
		CMainService.getInstance().sendMsg(
				9011, sms);
		// The list is cleared after sending, so pressing Go again does nothing until friends are
		// chosen again.
		clearFriend(false);
	}
	
	/**
	 * 更新选择名字后rect位置
	 */
	private void updateRfriend(){
		// Lays the chips out left to right, each 30 px plus its name width and 15 px apart. With
		// text size 22, a chip is 52 px tall, starting 22 px above rBottom3's bottom.
		if (txlName != null && txlName.size() > 0) {
			int count = txlName.size();
			rFriend = new RectF[count];
			rCancel = new RectF[count];
			for (int i = 0; i < count; i++) {
				// Each chip after the first begins 15 px right of the previous one and shares its
				// top and bottom.
				if (i > 0) {
					rFriend[i] = new RectF(rFriend[i - 1].right + 15,
							rFriend[i - 1].top, rFriend[i - 1].right + 15
									+ 30 + mActionTextP.measureText(txlName.get(i)),
							rFriend[i - 1].bottom);
				} else {
					rFriend[i] = new RectF(rBottom4.left + 17,
							rBottom3.bottom - 22, rBottom4.left + 17 + 30
									+ mActionTextP.measureText(txlName.get(i)),
							rBottom3.bottom + 30 + mActionTextP.getTextSize() - 22);
				}
				// The cancel hit area is twice the mark's size, centred on the chip's bottom-right
				// corner where the mark is drawn.
				rCancel[i] = new RectF(rFriend[i].right - bmpChooseCancel.getWidth()
						, rFriend[i].bottom - bmpChooseCancel.getHeight(),
						rFriend[i].right + bmpChooseCancel.getWidth(), rFriend[i].bottom
								+ bmpChooseCancel.getHeight());
			}
		} else {
			// rFriend is kept as it was; the draw and touch code test txlName's size before
			// reading it.
			rCancel = null;
		}
	}

	/**
	 * 重新注册打开关闭微博接受器
	 */
	public void reset(){
		Trace.i("Zero", "CModeBlessing reset......");
		try {
			// Listens for the open and close actions that mWeiboChange handles; registration
			// failures are only printed.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.garnetia.share.open_weibo");
			filter.addAction("com.garnetia.share.close_weibo");
			CMainService.getInstance().registerReceiver(mWeiboChange, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPreDraw(Canvas c) {
	}

	/**
	 * Matches onLogic's key handling, but on the last screen it also frees this screen's
	 * resources.
	 */
	@Override
	public void onBack() {
		if (CStack.getInstance().getStackSize() > 1) {
			CStack.getInstance().back();
		} else {
			InteractiveActivity.gv.setRun(false);
			InteractiveActivity.start.finish();
			onDestroy();
		}
	}
	
	/**
	 * 释放节日图标
	 */
	private void releaseIcon(){
		// Releases every icon and clears its slot, leaving the array itself so onCreat can reuse
		// the field; r_action and s_Taction are dropped along with it.
		if(img_icon != null){
			for(int i = img_icon.length - 1; i >= 0; i--){
				img_icon[i].release();
				img_icon[i] = null;
			}
		}
		r_action = null;
		s_Taction = null;
	}

}
