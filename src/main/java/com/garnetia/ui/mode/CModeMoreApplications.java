/*
 * Shows a scrollable list of applications fetched from a server, drawing each as a rounded card
 * with an icon, a name and a wrapped description; tapping a card opens its URL through an
 * ACTION_VIEW intent. onCreat runs init once, which builds paints and bitmaps, lays out constants
 * in reset and submits a DownloadApplication job on an AsyncQueue. asyncJobForResult turns each
 * ApplicationData into a CMoveApplicationBean with a RectF in list coordinates, then starts a
 * DownFileTask for icons not yet in the activity's image map. onLogic, run each frame, handles the
 * back key and touch: a press selects a card, a drag shifts p_PaintListY, and a release either
 * starts a fling or posts a URL to the main-thread Handler. n_StateStatus keeps at most one
 * request pending and chooses between the loading and empty-list text.
 */
package com.garnetia.ui.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.widget.Toast;

import com.garnetia.R;
import com.garnetia.asyncjob.AsyncQueue;
import com.garnetia.asyncjob.BaseJob;
import com.garnetia.asyncjob.JobCallback;
import com.garnetia.http.DownloadApplication;
import com.garnetia.httpx.DownFileTask;
import com.garnetia.httpx.IDownFileListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.mode.ui.CMoveApplicationBean;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.Config;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;
import com.briterix.dtd.json.ApplicationData;
import com.briterix.dtd.json.ApplicationQueryResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查看全部顯示列表
 */
public class CModeMoreApplications extends CTemplateView implements JobCallback, IDownFileListener,SpriteConst {
	/**
	 * Static handle to the current instance; onDestroy sets it back to null.
	 */
	public static CModeMoreApplications cModeMoreApplications = null;

	public void CModeMoreApplications() {
		cModeMoreApplications = this;
	}

	/**
	 * Resolved once when the class loads, then used by drawMessageList as the loading and
	 * empty-list texts.
	 */
	private static final String S_LOADING = StrUtil.getStringXML(R.string.wait);
	private static final String S_NOMESSAGE = StrUtil
			.getStringXML(R.string.notMessage);
	/**
	 * Static, so every instance shares it; onDestroy releases it and init reloads it on the next
	 * create.
	 */
	private static FlashSprite fs_Loading = null;
	private Bitmap img_TitleBG = null;
	private Bitmap img_Title = null;
	private float p_TitleX;
	private float p_TitleY;
	/**
	 * 设置移动坐标
	 */
	private float p_ShowListX;
	/**
	 * Screen y of the first card's top; createCmessage also uses it to work out how much of the
	 * screen the list can fill.
	 */
	private float p_ShowListY;
	private float p_MessageListX;
	/**
	 * Vertical scroll offset added to every card rect when drawing and subtracted from touch y
	 * when hit testing; drag and fling keep it within [-n_MoveHeight, 0], with 0 meaning the list
	 * top.
	 */
	private float p_PaintListY;
	/**
	 * Inclusive index window into al_PaintList that is drawn and hit tested; updateShow recomputes
	 * it around n_NowShow.
	 */
	private int n_BeginShow = 0;
	private int n_EndShow = 0;

	private ArrayList<CMoveApplicationBean> al_PaintList = null;

	/**
	 * 索引当前显示
	 */
	private int n_NowShow = 0;
	/**
	 * Number of cards kept on each side of n_NowShow in the draw window.
	 */
	private final int SHOW_LIST = 6;
	private final float LR_SETOFF = 20;

	/**
	 * Either STATE_NONE or STATE_DOWNLOAD; while STATE_DOWNLOAD, getServiceListMessage submits
	 * nothing new.
	 */
	private int n_StateStatus = 0;
	/**
	 * 设置画笔颜色 选中
	 */
	private Paint paint = null;
	private Paint paint_BG = null;
	private int n_ColorSelect = 0x82000000;
	private int n_ColorDf = 0x72000000;
	private boolean bl_ShowListBg = false;
	private Paint paint_ListBg = null;

	/**
	 * 动画名称相对坐标常量
	 */
	private float LR_MESSAGE_OFFSET = 20;

	/**
	 * Sent as the "offset" request parameter.
	 */
	public int n_OffSet = 0;

	private int n_PaintListSize = 0;
	private static final int STATE_NONE = 0;
	/* A state that displays the "Loading..." UI. */
	private static final int STATE_DOWNLOAD = 1;
	/**
	 * 异步加载数据
	 */
	private AsyncQueue asy = null;
	/**
	 * Request parameters; myNewAsyncJobForResult clears and nulls it after each result, so
	 * loadSeviceMessage builds a fresh map each time.
	 */
	private HashMap<String, String> map_Record = null;
	private DownloadApplication downLoadApplication = null;
	/**
	 * 显示消息宽度
	 */
	private int n_MessageWidth = 0;
	/**
	 * Horizontal gap between the card icon column and the text column.
	 */
	private int n_MessageOffset = 60;
	private final float SMALL_LR_SETOFF = 30;
	/**
	 * 座驾动态消息画笔
	 */
	private Paint paintListMessage = null;
	/**
	 * 消息高度
	 */
	private float n_DFHeight = 0;
	private float n_ImgHeight = 0;
	/**
	 * 当个消息偏移量
	 */
	private final float SETOFFY = 20;
	/**
	 * 移动高度 坐标原点
	 */
	private float n_MoveHeight = 0;
	/**
	 * 文件名称画笔
	 */
	private Paint paintListName = null;
	/**
	 * 设置画笔行间距
	 */
	private int n_MessageSpacing = 10;
	/**
	 * 向上移动标识
	 */
	private boolean bl_UpScrol = false;
	/**
	 * bl_Scroll means a fling is running; bl_Move means the current touch has passed the 15 px
	 * drag threshold.
	 */
	private boolean bl_Scroll = false;
	private boolean bl_Move = false;
	private boolean bl_Event = true;
	/**
	 * Pixels added to p_PaintListY on each fling frame; the sign gives the direction.
	 */
	private int n_MoveSpeed = 0;
	private int n_SlowDown = 5;
	/**
	 * Minimum distance between the last drag sample and the release point needed to start a fling.
	 */
	private int n_ScrollRange = 20;
	/**
	 * Fling speed cap in pixels per frame; it also divides the release distance to give the frames
	 * held at full speed.
	 */
	private float n_MaxSpeed = 40;
	private int n_MoveCount = 0;
	private int n_UpMoveCount = 0;
	private float n_UpSpeed = 0;
	/**
	 * Previous drag sample, stored on each drag frame and compared with the release point to size
	 * the fling.
	 */
	private float n_MoveY;
	private float n_MoveX;
	/**
	 * Fling direction: true when the speed is positive, so deceleration subtracts and the fling
	 * stops when the speed reaches zero or below.
	 */
	private boolean bl_Positive = false;
	/**
	 * True only when the press landed on a non-empty list; drags and releases are ignored
	 * otherwise.
	 */
	private boolean bl_Effective = false;
	/**
	 * 查找point 落于数组的下标
	 */
	private int n_IndexOf;
	/**
	 * 没有按下按键 为负数标识
	 */
	private int n_ButtonItem = -1;

	/**
	 * Icon download task; onDownFile receives its results.
	 */
	DownFileTask checkthread = null;

	/**
	 * Placeholder icon drawn for any card whose own image has not yet been created.
	 */
	private Bitmap img_DF = null;

	/**
	 * createHandler must run before the request, because the offline path posts SHOWTOAST through
	 * the handler. reset must run first too, since createCmessage wraps text to the n_MessageWidth
	 * it computes.
	 */
	private void init() {
		createHandler();
		if (img_TitleBG == null) {
			img_TitleBG = BmpUtil.getLibBmpPool("image/hongdi01.png");
			img_Title = BmpUtil.getLibBmpPool("image/hongdi_xwz02.png");
		}
		if (paint == null) {
			paint = new Paint();
			paint.setTextSize(28);
			paint.setColor(0xff666666);

			paint_BG = new Paint();
			paint_BG.setColor(n_ColorDf);

			paint_ListBg = new Paint();
			paint_ListBg.setColor(n_ColorSelect);

			// 消息内容画笔
			paintListMessage = new Paint();
			paintListMessage.setColor(Color.WHITE);
			paintListMessage.setTextSize(18);

			// 动画名称画笔
			paintListName = new Paint();
			paintListName.setColor(Color.WHITE);
			paintListName.setTextSize(22);
		}
		if (al_PaintList == null)
			al_PaintList = new ArrayList<CMoveApplicationBean>();

		if (fs_Loading == null) {
			fs_Loading = CSpriteManager.loadUISprite(CMainService.getInstance(),
					1026, true);
		}
		if(img_DF ==null){
			img_DF = BmpUtil.getLibBmpPool("image/zhongicon01.png");
		}
		reset();
		// Asks for entries from n_OffSet with size -1; results arrive later through
		// asyncJobForResult.
		getServiceListMessage(n_OffSet + "", -1);
		n_BeginShow = 0;
		// Empty list gives 0; 3 items give 2; 10 items give SHOW_LIST, 6.
		n_EndShow = (al_PaintList.size() == 0 ? 0 : (al_PaintList.size() < SHOW_LIST ? al_PaintList
				.size() - 1 : SHOW_LIST));
		n_NowShow = 0;
	}

	/**
	 * Does nothing while a request is pending. With no network it posts the toast message and
	 * leaves the state at STATE_NONE so a later call can retry. Either way it refreshes the draw
	 * window.
	 */
	private void getServiceListMessage(String s_Index, int n_Size) {
		try {
			if (n_StateStatus == STATE_NONE) {
				if (NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
						// 发送异步查询
						loadSeviceMessage(s_Index, n_Size);
				} else {
					handler.sendEmptyMessage(SHOWTOAST);
					n_StateStatus = STATE_NONE;
				}
				n_PaintListSize = al_PaintList.size();
				updateShow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 *加载座驾服消息 
	 * @param s_index
	 * @param n_Size
	 */
	private void loadSeviceMessage(String s_index, int n_Size) {
		if(asy==null){
			asy = new AsyncQueue();
		}
		if(map_Record ==null){
			map_Record = new HashMap<String, String>();
		}
		map_Record.put("offset", s_index);
		map_Record.put("size", "" + n_Size);
		// Built once with the first map; setParams then hands it the current map on every request.
		if(downLoadApplication==null)
			downLoadApplication = new DownloadApplication(this, map_Record,Config.mUrlTest+"/fums/app/list");
		downLoadApplication.setParams(map_Record);
		Time time = new Time();
		time.setToNow();
		Trace.i("LEN", "submitJob at time =:"+time.hour+": "+time.minute+": "
        +time.second);
		asy.submitJob(downLoadApplication);
		// Set after submission so no second request starts until myNewAsyncJobForResult resets it.
		n_StateStatus = STATE_DOWNLOAD;
	}
	/**
	 * Window spans SHOW_LIST cards either side of n_NowShow, clamped to the list. Example:
	 * n_NowShow 10 with 14 cards gives begin 4 and end 13, because 16 ≥ 13. An empty list gives
	 * end -1, so no loop runs.
	 */
	public void updateShow() {
		// 更新显示
		n_BeginShow = n_NowShow - SHOW_LIST < 0 ? 0 : n_NowShow - SHOW_LIST;
		n_EndShow = n_NowShow + SHOW_LIST >= al_PaintList.size() - 1 ? al_PaintList
				.size() - 1 : n_NowShow + SHOW_LIST;
	}
	/**
	 * Fixed layout values: text column at x 4*20+60 = 140. Description width is screen width minus
	 * 140, minus 20, minus 30.
	 */
	private void reset() {

		p_TitleX = 30;
		p_TitleY = 30;

		p_ShowListX = 4 * LR_SETOFF;

		p_MessageListX = p_ShowListX + n_MessageOffset;

		p_ShowListY = 120;

		n_MessageWidth = (int) (CMainService.getInstance().mSW - p_MessageListX
				- LR_SETOFF - 30);

		n_ImgHeight = 86;
		
		// Card height: a 86 px icon plus a 20 px margin above and below, giving 126.
		n_DFHeight = (n_ImgHeight + LR_MESSAGE_OFFSET * 2);

	}



	public boolean exit = false;

	/**
	 * exit is set first so late job results and icon callbacks are ignored. Pooled bitmaps are
	 * released by the same paths init loaded them from, and each bean is destroyed before the list
	 * is dropped.
	 */
	@Override
	public void onDestroy() {
		try {
			exit = true;
			paint = null;
			if (img_TitleBG != null)
				BmpUtil.releasBmpPool("image/hongdi01.png");
			img_TitleBG = null;
			if (img_Title != null)
				BmpUtil.releasBmpPool("image/hongdi_xwz02.png");
			img_Title = null;
			if (fs_Loading != null)
				CSpriteManager.releaseSprite(fs_Loading);
			fs_Loading = null;
			
			if(img_DF !=null)
				BmpUtil.releasBmpPool("image/zhongicon01.png");
			img_DF = null;
			paint_BG = null;
			paint_ListBg = null;
			paintListMessage = null;
			paintListName = null;
			n_StateStatus = STATE_NONE;
			if (al_PaintList != null) {
				for (int intI = 0; intI < al_PaintList.size(); intI++) {
					al_PaintList.get(intI).onDestroy();
				}
			}
			al_PaintList = null;
			cModeMoreApplications = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	@Override
	public void onDraw(Canvas c) {
		paint(c);
	}


	/**
	 * Drawn in this order so the title bar covers cards scrolled up under it.
	 */
	public void paint(Canvas c) {
		// 画背景
		drawBg(c);
		// 消息列表
		drawMessage(c);
		// 标题文字
		drawTitle(c);
	}

	/**
	 * 画座驾临消息列表
	 * 
	 * @param c
	 */
	private void drawMessage(Canvas c) {
		drawMessageList(c);
	}
	
	@Override
	public void onHide(Bundle bundle) {

	}
	@Override
	public boolean onLogic() {
		// Key 2 acts as back: it pops the view stack, or stops the game view and finishes the
		// activity when this is the only view.
		if (KeyHandler.isKeyPressed(2)) {// 返回
			if (CStack.getInstance().getStackSize() > 1)
				CStack.getInstance().back();
			else {
				InteractiveActivity.gv.setRun(false);
				InteractiveActivity.start.finish();
				onDestroy();
			}
			return true;
		} else {
			// A new press cancels any fling and drag state, then tentatively selects the card
			// under the finger.
			if (KeyHandler.isPointPressed()) {
				bl_UpScrol = false;
				bl_Scroll = false;
				bl_Move = false;
				n_MoveX = n_MoveY = 0;
				n_MoveSpeed = 0;
				n_MoveCount = 0;

				float n_DownX = KeyHandler.downPoint.x;
				float n_DownY = KeyHandler.downPoint.y;
				// 字符串为0 无法点击
				if (al_PaintList.size() == 0) {
					bl_Effective = false;
				} else {
					clickItem(n_DownX, n_DownY);
					bl_Effective = true;
				}
			} else if (KeyHandler.isPointReleased()) {
				// 开关事件 从pointDraged开始
				if (!bl_Effective)
					return true;
				float n_UpX = KeyHandler.upPoint.x;
				float n_UpY = KeyHandler.upPoint.y;
				// Example after a drag: last sample y 300, release y 420. The distance 120 ≥ 20,
				// so n_MoveCount = 120/40 - 1 = 2 and the speed is +40 (downward). For a distance
				// of 50, the count is 0, so the speed is the raw 50.
				if (bl_Move) {
					if (Math.abs(n_MoveY - n_UpY) >= n_ScrollRange) {
						bl_Scroll = true;
						n_MoveCount = (int) (Math.abs(n_MoveY - n_UpY) / n_MaxSpeed) - 1;
						if (n_MoveCount > 0)
							n_MoveSpeed = (int) (n_UpY - n_MoveY < 0 ? -n_MaxSpeed
									: n_MaxSpeed);
						else
							n_MoveSpeed = (int) (n_UpY - n_MoveY);

						if (n_MoveSpeed < 0)
							bl_Positive = false;
						else
							bl_Positive = true;
					}
					else bl_Move =false;
				} else {
					// A release without a drag counts as a tap. A non-empty URL is sent to the
					// handler so the intent starts on the main thread.
					if (bl_ShowListBg) {
						String URL = al_PaintList.get(n_IndexOf).getData().getUrl();
						if(URL !=null  && !URL.equals("")){
							Bundle bundle = new Bundle();
							bundle.putString("URL", URL);
							Message msg = handler.obtainMessage();
							msg.what = GOTOWEBVIEW;
							msg.setData(bundle);
							msg.sendToTarget();
						}
						bl_ShowListBg = false;
					}
				}
				// Snaps the list back to its top if it was pulled down past it.
				if (p_PaintListY > 0) {
					bl_UpScrol = true;
					p_PaintListY = 0;
				}
			} else if (KeyHandler.isPointDraged()) {
				if (!bl_Effective)
					return true;
				float n_MoveX = KeyHandler.movePoint.x;
				float n_MoveY = KeyHandler.movePoint.y;
				float n_DownX = KeyHandler.downPoint.x;
				float n_DownY = KeyHandler.downPoint.y;

				// A move of 15 px on either axis turns the touch into a drag and clears the tap
				// selection.
				if (Math.abs(n_MoveX - n_DownX) >= 15
						|| Math.abs(n_MoveY - n_DownY) >= 15) {
					bl_Move = true;
					n_ButtonItem = -1;
					bl_ShowListBg = false;
				}
				if (bl_Move) {
					// Adds only the movement since the last frame, because downPoint is moved to
					// the current point right after. The result is then clamped to [-n_MoveHeight,
					// 0].
					p_PaintListY = p_PaintListY + (n_MoveY - n_DownY);
					KeyHandler.downPoint.set(n_MoveX, n_MoveY);
					if (p_PaintListY >= 0) {
						p_PaintListY = 0;
					} else if (p_PaintListY <= -n_MoveHeight) {
						p_PaintListY = -n_MoveHeight;
					}
				}
				// Keeps the sample from before this step (the old downPoint), which the release
				// branch compares with the up point.
				this.n_MoveX = n_DownX;
				this.n_MoveY = n_DownY;
			}
			// Fling and snap-back each advance one step per onLogic call. CalculatePaintCount then
			// moves the draw window to follow.
			if (bl_Scroll)
				moveScroll();
			if (bl_UpScrol)
				moveUpScroll();

			CalculatePaintCount();
		}

		return false;
	}
	/**
	 * 设置绘制开始和结束点 
	 */
	private void CalculatePaintCount(){
		// 设置换页 
		if (al_PaintList != null && al_PaintList.size() != 0){
			// Compares the scroll distance with the current card's rect. Above its top, it steps
			// n_NowShow back (never below 0); past its bottom, it steps forward. It moves one card
			// per frame, then rebuilds the window.
			if(-p_PaintListY < al_PaintList.get(n_NowShow).getRectf().top ){				
					if(--n_NowShow <= 0) n_NowShow = 0;
					updateShow();
				}
			else if(-p_PaintListY> al_PaintList.get(n_NowShow).getRectf().bottom)
			{
				++n_NowShow;
				updateShow();
			}
		}
		
	
		
	}
	/**
	 * 点击回弹
	 */
	private void moveUpScroll() {
		// Ends the snap-back once the offset is at or above 0, forcing it to 0 only when no fling
		// is running.
		if (p_PaintListY <= 0) {
			if (!bl_Scroll)
				p_PaintListY = 0;
			bl_UpScrol = false;
		} else {
			p_PaintListY = p_PaintListY + n_UpSpeed;
		}
	}
	/**
	 * Fling runs in phases. Example: speed 40, count 2: the first two frames move 40 each; when
	 * the count hits 0 the speed drops to 35. Then it loses 1 per frame down to 25, 5 per frame to
	 * 15, then 1 per frame until it stops at 0.
	 */
	private void moveScroll() {
		p_PaintListY = p_PaintListY + n_MoveSpeed;
		if (n_MoveCount > 0) {
			n_MoveCount--;
			// 第二阶段播放 速度为5的倍率
			if (n_MoveCount <= 0 && Math.abs(n_MoveSpeed) >= 25) {
				if (bl_Positive) {
					n_MoveSpeed += -n_SlowDown;
				} else {
					n_MoveSpeed += n_SlowDown;
				}
			}
		} else if (Math.abs(n_MoveSpeed) >= 15
				&& Math.abs(n_MoveSpeed) <= 25) {
			if (bl_Positive) {
				n_MoveSpeed += -n_SlowDown;
			} else {
				n_MoveSpeed += n_SlowDown;
			}
		} else {
			if (bl_Positive)
				n_MoveSpeed -= 1;
			else
				n_MoveSpeed += 1;
		}

		// Hitting either scroll bound ends the fling at that bound.
		if (p_PaintListY >= 0) {
			bl_Scroll = false;
			bl_Move = false;
			p_PaintListY = 0;
		} else if (p_PaintListY <= -n_MoveHeight) {
			bl_Scroll = false;
			bl_Move = false;
			p_PaintListY = -n_MoveHeight;
		}

		// Stops once the speed has decayed to zero or crossed it, in the fling's own direction.
		if (!bl_Positive) {
			if (n_MoveSpeed >= 0) {
				bl_Scroll = false;
				bl_Move = false;
				n_MoveSpeed = 0;

				n_MoveX = 0;
				n_MoveY = 0;
			}
		} else {
			if (n_MoveSpeed <= 0) {
				bl_Scroll = false;
				bl_Move = false;
				n_MoveSpeed = 0;
				n_MoveX = 0;
				n_MoveY = 0;
			}
		}
	}
	/**
	 * 点击item坐标
	 * @param n_DownX
	 * @param n_DownY
	 */
	private void clickItem(float n_DownX, float n_DownY) {
		// Only cards in the draw window are tested. Touch y is moved into list coordinates by
		// subtracting p_PaintListY, and the first match wins.
		for (int intI = n_BeginShow; intI <= n_EndShow; intI++) {
			if (al_PaintList.get(intI).getRectf()
					.contains(n_DownX, n_DownY - p_PaintListY)) {
				n_IndexOf = intI;
				bl_ShowListBg = true;
				break;
			}
		}
	}
	@Override
	public void onShow(Bundle bundle) {

	}
	/**
	 * On success, the first element of job.vector is read as an ApplicationQueryResult. One bean
	 * is appended per application, and the consumed result is removed. Success or not, the state
	 * returns to STATE_NONE and the request map is dropped.
	 */
	private void myNewAsyncJobForResult(BaseJob job) {
		if (!exit) {
			Time time = new Time();
			time.setToNow();
			Trace.i("LEN", "myNewAsyncJobForResult at time =:"+time.hour+""+": "+time.minute+""+": "
	        +time.second);
			try {
				n_StateStatus = STATE_NONE;
				if (job != null && job.isSuccess()) {
					try {
						ApplicationQueryResult queryResult = (ApplicationQueryResult) job.vector
								.get(0);
						if (queryResult.getApplications() != null
								&& queryResult.getApplications().size() != 0) {
							for (int intI = 0; intI < queryResult
									.getApplications().size(); intI++) {
								createCmessage(queryResult
										.getApplications().get(intI));
							}
						}
						if (job.vector.size() != 0)
							job.vector.remove(0);

						updateShow();
						
						// Scans the whole list, not just the new beans; beans whose image is
						// already cached get it straight away.
						createImg(al_PaintList);
						
						Trace.i("LEN", "ShowList at time =:"+time.hour+""+": "+time.minute+""+": "
				        +time.second);
					} catch (Exception e) {
						Trace.e("LEN", "applications myNewAsyncJobForResult exception   "
								+ e.getMessage());
					}
				} 
				if (asy != null)
					asy.shutdown();
				if (al_PaintList != null)
					n_PaintListSize = al_PaintList.size();
				else n_PaintListSize =0;
				n_StateStatus =STATE_NONE;
				if (map_Record != null) {
					map_Record.clear();
					map_Record = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The description is wrapped to n_MessageWidth with the message paint, but every card keeps
	 * the fixed n_DFHeight whatever the line count.
	 */
	private void createCmessage(ApplicationData data) {
		if (data != null) {
			try {
				CMoveApplicationBean c_Message = new CMoveApplicationBean();
				c_Message.setData(data);
				c_Message.setS_Message(StrUtil.splitStringByWidth(c_Message
						.getData().getDescription(), n_MessageWidth,
						paintListMessage));
				c_Message
						.setF_RectHegiht(n_DFHeight);
				
				updateCMoveApplicationsList(c_Message, -1);
				if (al_PaintList.size() == 0)
					n_MoveHeight = 0;
				else {
					// Scroll limit is the last card's bottom minus the visible height. Example:
					// mSH 800 with ten cards gives 120 + 10*126 + 9*20 = 1560, minus 680 = 880.
					float f_Height = al_PaintList
							.get(al_PaintList.size() - 1).getRectf().bottom
							- (CMainService.getInstance().mSH - p_ShowListY);
					if (f_Height < 0)
						n_MoveHeight = 0;
					else
						n_MoveHeight = f_Height;
				}
			} catch (Exception e) {
				Trace.e("LEN", "createCmessage error " + e);
			}
		}
		
	}

	private void updateCMoveApplicationsList(CMoveApplicationBean c_Message,
			int n_Index) {
		if (c_Message != null) {
			try {
				RectF rectf = null;
				float y = p_ShowListY;
				// -1 appends the card 20 px below the last one. Any other index places it after
				// the card at index-1 and pushes later cards down through updateListRect.
				if (n_Index == -1) {
					if (al_PaintList.size() > 0)
						y = al_PaintList.get(al_PaintList.size() - 1)
								.getRectf().bottom
								+ SETOFFY;

					rectf = new RectF(SETOFFY, y, CMainService.getInstance().mSW
							- SETOFFY, y + c_Message.getF_RectHegiht());
					c_Message.setRectf(rectf);
					al_PaintList.add(c_Message);
				} else {
					if (n_Index != 0)
						y = al_PaintList.get(n_Index - 1).getRectf().bottom
								+ SETOFFY;
					rectf = new RectF(SETOFFY, y, CMainService.getInstance().mSW
							- SETOFFY, y + c_Message.getF_RectHegiht());
					c_Message.setRectf(rectf);
					
					
					// When the new card lands above the current card, the offset moves up by its
					// height so the visible cards stay in place.
					if (al_PaintList.size() != 0)
						if (al_PaintList.get(n_NowShow).getRectf().top >= rectf.bottom)
							p_PaintListY -= c_Message.getF_RectHegiht();
					
					al_PaintList.add(n_Index, c_Message);
					updateListRect(al_PaintList, n_Index + 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Shifts each card from n_BegintIndex onward down by the preceding card's height plus SETOFFY.
	 * n_BegintIndex must be at least 1.
	 */
	private void updateListRect(ArrayList<CMoveApplicationBean> al_Messages,
			int n_BegintIndex) {
		float n_MoveH = (float) al_Messages.get(n_BegintIndex - 1)
				.getF_RectHegiht();

		for (int intI = n_BegintIndex; intI < al_Messages.size(); intI++) {
			RectF rectf = al_Messages.get(intI).getRectf();
			al_Messages.get(intI).updateRect(rectf.left,
					rectf.top + n_MoveH + SETOFFY,
					rectf.right,
					rectf.bottom + n_MoveH + SETOFFY);
		}
	}
	
	@Override
	public void asyncJobForResult(BaseJob job) {
		// After destroy the queue is shut down and the result discarded.
		if(exit){
			try {
				if (asy != null)
					asy.shutdown();
				asy = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			myNewAsyncJobForResult(job);
		}
		
	}
	/************************************************** paint *********************************/
	// 画背景
	private void drawBg(Canvas c) {
		c.drawColor(0xFFF2EEE8);
	}

	private void drawTitle(Canvas c) {
		// 画标题背景
		GraphicsUtil.drawBmp(c, img_TitleBG, 0, 0, 20);
		// 标题
		GraphicsUtil.drawBmp(c, img_Title, p_TitleX, p_TitleY, 18);
	}

	
	private void drawMessageList(Canvas c) {
		// With no cards it shows the loading text and sprite while a request is pending, otherwise
		// the no-message text. X centring estimates the text width as textSize*length.
		if (al_PaintList.size() != 0) {
			for (int intI = n_BeginShow; intI <= n_EndShow; intI++) {
				drawMoveApplications(c, intI);
			}
		}else{
			//这儿表示没有消息，画出没有消息 和loading 效果咯	
			if(n_StateStatus == STATE_DOWNLOAD){
				String s_Title = S_LOADING;
				GraphicsUtil.drawString(c, s_Title, CMainService
						.getInstance().mSW / 2 - paint.getTextSize()
						* s_Title.length() / 2,
						CMainService.getInstance().mSH / 2, paint);
				fs_Loading.onDraw(c, CMainService.getInstance().mSW
						/ 2 * CMainService.getInstance().mZoomX,
						CMainService.getInstance().mSH
								/ 2
								* CMainService.getInstance().mLayoutY);
				fs_Loading.update();
			}
			else{
				String s_Title = S_NOMESSAGE;
				GraphicsUtil.drawString(c, s_Title, CMainService
						.getInstance().mSW / 2 - paint.getTextSize()
						* s_Title.length() / 2,
						CMainService.getInstance().mSH / 2, paint);
				
			}
		}
	}
	/**
	 * Layers per card: base rounded rect, selected overlay, bean icon or placeholder, name, then
	 * each wrapped description line. Every layer is offset by p_PaintListY.
	 */
	private void drawMoveApplications(Canvas c, int intI) {		
		RectF R_Rect = al_PaintList.get(intI).getRectf();
		GraphicsUtil.drawRoundRect(c, R_Rect.left, R_Rect.top + p_PaintListY,
				R_Rect.right, R_Rect.bottom + p_PaintListY, SETOFFY, SETOFFY,
				paint_BG);
		// 设置选中状态
		if (bl_ShowListBg) {
			if (intI == n_IndexOf)
				GraphicsUtil.drawRoundRect(c, R_Rect.left, R_Rect.top
						+ p_PaintListY, R_Rect.right,
						R_Rect.bottom + p_PaintListY, SETOFFY, SETOFFY,
						paint_ListBg);
		}
		// 互动图片
		if(al_PaintList.get(intI).isUpdate())
			GraphicsUtil.drawBmp(c, al_PaintList.get(intI).getImg(),
					R_Rect.left + LR_MESSAGE_OFFSET, R_Rect.top
							+  LR_MESSAGE_OFFSET + p_PaintListY,
					20);
		else{
			GraphicsUtil.drawBmp(c, img_DF,
					R_Rect.left + LR_MESSAGE_OFFSET, R_Rect.top
							+ LR_MESSAGE_OFFSET + p_PaintListY,
					20);
		}
		
		// Name baseline sits 25 px below the card's inner top margin. Each later line advances by
		// the font's descent minus ascent plus n_MessageSpacing.
		float n_Y = al_PaintList.get(intI).getRectf().top + 25+
				LR_MESSAGE_OFFSET + p_PaintListY;

		GraphicsUtil.drawString(c, al_PaintList.get(intI).getData().getName(),
				p_MessageListX, n_Y, paintListName);
		n_Y += paintListName.getFontMetrics().descent
				- paintListName.getFontMetrics().ascent + n_MessageSpacing;
		int n_Len = al_PaintList.get(intI).getS_Message().length;
		String[] ss_Message = al_PaintList.get(intI).getS_Message();
		for (int intJ = 0; intJ < n_Len; intJ++) {
			GraphicsUtil.drawString(c, ss_Message[intJ], p_MessageListX, n_Y,
					paintListMessage);
			n_Y += paintListMessage.getFontMetrics().descent
					- paintListMessage.getFontMetrics().ascent
					+ n_MessageSpacing;
		}
	}


	@Override
	public void onCreat() {
		// init runs only on the first create; later creates reuse the loaded list.
		if (!getIsCreated()) {
			init();
		}
		super.onCreat();
	}

	
	/**
	 * Maps each uncached bean to its image URL, using the bean as the key so onDownFile gets the
	 * bean back. imgTasks stays null only for an empty list, where the loop never runs.
	 */
	private void createImg(ArrayList<CMoveApplicationBean> applications) {
		if ( applications != null) {
			Map imgTasks = null;
			if(applications.size() != 0){
				imgTasks = new HashMap();
			}			
			for (int intI = 0; intI < applications.size(); intI++) {
				if (!InteractiveActivity.start.getImgMap().containsKey(
						(Object) applications.get(intI).getData().getImage())) {
					if (!imgTasks.containsKey((Object) applications.get(intI))) {
						imgTasks.put((Object) applications.get(intI),
								 applications.get(intI).getData().getImage());
					} else {
						Trace.e("LEN", "CModeMoreApplications creteImg key值重复");
					}
				} else {
					applications.get(intI).setImg(
							(Bitmap) InteractiveActivity.start.getImgMap().get(
									 applications.get(intI).getData().getImage()));
				}
			}
			if (imgTasks != null && imgTasks.size() > 0) {
				checkthread = new DownFileTask(imgTasks);
				checkthread.setDownFileListener(this);
				checkthread.startThread();
			}
		}
	}

	@Override
	public void onDownFile(Object key, byte[] data, boolean result) {
		// Ignores failed, empty or after-destroy callbacks. A decoded image is cached by image
		// URL; if another download already cached that URL, the cached bitmap is reused.
		if (result && key !=null && data!=null && data.length!=0 && !exit) {
			try {
				CMoveApplicationBean cb = (CMoveApplicationBean) key;
				if (cb != null) {
					if (InteractiveActivity.start.getImgMap().containsKey(
							(Object) (cb.getData().getImage())) == false) {
						if(cb.createImg(data))
							InteractiveActivity.start.getImgMap()
								.put(cb.getData().getImage(),cb.getImg());
					} else {
						cb.setImg((Bitmap) InteractiveActivity.start
								.getImgMap().get((Object) (cb.getData().getImage())));
						Trace.w("LEN", "CmodeMoreApplications onDownFile key 重复");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Trace.e("LEN", "返回图片数据出错, " + e);
			}
		}
	}
	
	/***********************************************跳转网页*****************************************/
	
	public final int GOTOWEBVIEW = 0;
	public final int SHOWTOAST = 1;
	private Handler handler = null;
	/**
	 * Bound to the main looper so startActivity and the toast run on the UI thread. GOTOWEBVIEW
	 * carries its URL under the bundle key "URL".
	 */
	public void createHandler(){
		try {
			if(handler ==null)
				handler = new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg){
					switch(msg.what){
					case GOTOWEBVIEW:
						Bundle bundle = msg.getData();
						toWebView(bundle.getString("URL"));
						break;
					case SHOWTOAST:
						// Posts the toast as a runnable on the same handler.
						handler.post(new Runnable() {
							@SuppressWarnings("static-access")
							@Override
							public void run() {
								try {
									Context context = CMainService.getInstance().appContext;
									Toast.makeText(context,StrUtil.getStringXML(R.string.netunvailable), Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						});
						break;
					}
					super.handleMessage(msg);
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 进入网址
	 * @param url
	 */
	private void toWebView(String url){
		try{
			Trace.i("LEN", "url = "+url);
			 Uri uri = Uri.parse(url);    
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
      	  	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 从非Activity的Context启动需要FLAG_ACTIVITY_NEW_TASK
			CMainService.getInstance().appContext.startActivity(intent);
		}catch(Exception e){
			CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.errorAdder));
			
			Trace.e("CModeMoreApplication to webView url为空");
		}
	}

	@Override
	public void onBack() {
		
	}

	@Override
	public void onPreDraw(Canvas c) {
		
	}

}
