/*
 * Shows the user's footprint records as a scrollable list of cards with pull-to-refresh. Records
 * come from a local table in pages of SHOW_NUMBER and from the server through an AsyncQueue job,
 * and each one becomes a CMessageBean with a laid-out rectangle in al_PaintList. onLogic turns
 * touches into selection, drag, fling and spring-back by moving the shared offset p_PaintListY,
 * and onDraw paints only the beans in the visible index window. Reminder beans of type REMIND
 * stand for older records not yet fetched, and tapping one loads them in place. n_StateStatus
 * keeps a second load from starting while one runs, and asyncJobForResult merges server results
 * into the table and the list.
 */
package com.garnetia.ui.mode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.garnetia.R;
import com.garnetia.asyncjob.AsyncQueue;
import com.garnetia.asyncjob.BaseJob;
import com.garnetia.asyncjob.JobCallback;
import com.garnetia.helper.db.CFootprintDataTable;
import com.garnetia.helper.db.CUserTable;
import com.garnetia.helper.db.DBManager;
import com.garnetia.helper.db.UserManager;
import com.garnetia.helper.rms.RMS;
import com.garnetia.http.DownloadSpriteRecord;
import com.garnetia.httpx.NetUtil;
import com.garnetia.mode.msg.MsgReflect;
import com.garnetia.mode.ui.CFootprintRuleBean;
import com.garnetia.mode.ui.CItemMessage;
import com.garnetia.mode.ui.CMessageBean;
import com.garnetia.mode.user.CUserData;
import com.garnetia.resource.provider.FileNotFoundException;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.SDCardInvalidException;
import com.garnetia.service.CMainService;
import com.garnetia.service.CSmackService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.Eng.CmodeFootprintEng;
import com.garnetia.ui.Eng.CmodeFootprintEnglistenter;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.Config;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;
import com.garnetia.view.CSpriteView;
import com.briterix.dtd.json.MsgLetterShare;
import com.briterix.dtd.json.MsgRecord;
import com.briterix.dtd.json.MsgRecordFootprintData;
import com.briterix.dtd.json.RecordFootprintData;
import com.briterix.dtd.json.footprint.FootprintData;
import com.briterix.dtd.json.footprint.GetFootprintByFairyResult;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 足迹信息模式 
 *
 */
public class CModeFootprint extends CTemplateView implements JobCallback,SpriteConst,CmodeFootprintEnglistenter{
	/** 足迹实例引用 */
	public static CModeFootprint cf = null;
	/**
	 * 构造函数
	 */
	public CModeFootprint() {
		// init runs first so that the paints, the layout values and the first page of records
		// exist before anything draws; the handler is built after it because only touch and
		// reminder paths post to it.
		init();
		createHandler();
		// The static reference points at the newest instance and is cleared again in onDestroy.
		cf = this;
	}

	private FlashSprite mHelpSp;
	private Bitmap img_TitleBG = null;
	private Bitmap img_Title = null;
	private AlertDialog dl_AlertDialog = null;
	private ArrayList<CMessageBean> al_PaintList = null;
	private Handler handler = null;
	private float n_LineW = 10;
	/**
	 * Largest downward pull allowed while dragging; the drag code clamps p_PaintListY to this
	 * value.
	 */
	private float f_MaxRange = 200;
	/**
	 * Pull distance that switches the hint to the let-go text and, on release, triggers
	 * initPaintList.
	 */
	private float f_MinRange = 120;
	/**  判断拉动的状态 开始|拉动态|放开|更新 */
	private String s_Refresh = S_DROPDOWN;
	/**  0无状态 1下载 2无消息 3上传 */
	private int n_StateStatus = STATE_NONE;
	/**
	 * Direction of the current fling, set on release: true when n_MoveSpeed is zero or positive,
	 * that is, when the list moves down.
	 */
	private boolean bl_Positive;
	/**
	 * Static loading spinner shared by instances; init loads it only when it is null and onDestroy
	 * releases it.
	 */
	private static FlashSprite fs_Loading ;
	private Paint paint = null;
	private int n_color = Color.RED;
	/**
	 * Becomes true once a drag moves 15 px from the down point; on release it chooses a fling over
	 * a tap.
	 */
	private boolean bl_Move = false;
	/** 判断拉动是否有效  */
	private boolean bl_Event = true;
	private Paint paintLine = null;
	private Paint paintRemain_BG = null;
	private Paint paintRemain = null;
	private int n_MessageSpacing = 10;
	private int n_MessageLineSpacing = 40;
	/**
	 * Horizontal gap between the list's x position and the text column, so names and messages
	 * start clear of the icon.
	 */
	private int n_MessageOffset = 60;
	private Bitmap img_Default = null;
	/**  判断点击能不有效  */
	private boolean bl_Effective = false;
	/**  是否在惯性滚动  */
	private boolean bl_Scroll = false;
	/**
	 * Pixels added to p_PaintListY per frame during a fling; negative values move the content up.
	 */
	private int n_MoveSpeed = 0;
	private int n_SlowDown = 5;
	/**
	 * Smallest movement of the last drag step that starts a fling on release.
	 */
	private int n_ScrollRange = 20;
	/**
	 * Fling speed cap; it is also the divisor that turns release distance into frames at full
	 * speed.
	 */
	private float n_MaxSpeed = 40;
	/**
	 * Frames left at full fling speed before moveScroll starts slowing down.
	 */
	private int n_MoveCount = 0;
	private int n_UpMoveCount = 0;
	private float n_UpSpeed = 0;
	/**
	 * Farthest the list may scroll up: the part of the content that does not fit the screen,
	 * computed in createCmessage.
	 */
	private float n_MoveHeight = 0;
	/**
	 * Upward scroll past which the next page of local records is read, so loading starts before
	 * the last bean is reached.
	 */
	private float n_MoveRefushHeight = 0;
	/**
	 * Counts back from the end of the list to pick the bean whose bottom sets n_MoveRefushHeight.
	 */
	private int MOVEMAXCOUNT = 3;
	/**
	 * Inclusive index range of the beans that get drawn and hit-tested, kept within SHOW_LIST of
	 * n_NowShow by updateShow.
	 */
	private int n_BeginShow = 0;
	private int n_EndShow = 0;
	private int n_NowShow = 0;
	private ArrayList<RectF> al_RectF = null;
	private boolean bl_ShowListBg = false;
	private int n_ButtonItem = -1;
	/**
	 * Wrap width for message text, computed in reset and passed to the string-splitting helpers.
	 */
	private int n_MessageWidth = 0;
	/** 记录只能读取的条数   */
	public int n_Limt = 0;
	/** 记录读取上次记录条数的索引  */
	public int n_SaveLimt = 0;
	/**
	 * Request parameters for the server job; created lazily and cleared once each result has been
	 * handled.
	 */
	private HashMap<String, String> map_Record = null;
	private DBManager db_Message = null;
	private AsyncQueue asy = null;
	/**
	 * Server time taken from the last response and stored in RMS; getTimes measures record age
	 * against it.
	 */
	private long l_NowTime = 0;
	//获取下载下来的散记数据对象
	private DownloadSpriteRecord dsr = null;
	
	private CFootprintDataTable table_SpriteRecord = null;

	//定义界面元素的常量
	//提示文字
	public final String TEXT_REMIND = StrUtil.getStringXML(R.string.remind);
	//界面的各种状态
	private final int SHOW_LIST = 6;
	private static final int PLAY = 0;
	private static final int AGAIN = 1;
	private boolean bl_UpScrol = false;
	
	/**显示对话框*/
	private static final int SHOWDIALOG = 0;
	/**显示表示*/
	private static final int SHOWTOAST = 1;

	//底部可滑动列表状态
	private int n_Types = 0;
	//点击了的列表的大小
	private int n_PaintListSize = 0;
	/**
	 * Largest footprint id seen from the server, kept in RMS and sent as the index of requests for
	 * newer records.
	 */
	private long l_Id = 0;
	/**
	 * List position where older records fetched through a tapped reminder are inserted.
	 */
	private int n_InsertIndex = 0;
	/**
	 * Number of reminder beans in the list; they are subtracted when page numbers are derived from
	 * the list size.
	 */
	private int n_RemindCount = 0;
	/**
	 * Direction of the running request: true for newer records, type "f", false for older ones,
	 * type "o".
	 */
	private boolean bl_Update = false;
	/**
	 * Index of the bean just above the tapped reminder; its record id anchors the request for
	 * older records.
	 */
	private int n_UpdateRemindIndex = 0;
	/**
	 * Anchor id for paging the local table; 0 makes readCSpriteRecordDB take the table's last id.
	 */
	private long l_MyId = 0;

	/**
	 * Cap on the remaining count stored on a reminder after a refresh.
	 */
	private long MAXCOUNT = 1000;
	
	//各种状态的静态变量
	//无状态
	private static final int STATE_NONE = 0;
	//下载
	private static final int STATE_DOWNLOAD = 1;
	//无表示
	private static final int STATE_NOMESSAGE = 2;
	//上传
	private static final int STATE_UPLOAD = 3;
	
	//显示数量
	private static final int SHOW_NUMBER = 20;
	
	private static final String S_NOMESSAGE = StrUtil.getStringXML(R.string.localData);
	
	private static final String S_LOADING = StrUtil.getStringXML(R.string.wait);
	private static final String S_DROPDOWN = StrUtil.getStringXML(R.string.dropDown);
	private static final String S_LETGO = StrUtil.getStringXML(R.string.letGo);
	//rms信息数据及键
	private static final int RMS_SERVICE_SAVE = 1000;
	private static final int RMS_ID_SAVE = 1001;
	/**
	 * Footprint type code that marks a reminder bean standing for unfetched records.
	 */
	private static final int REMIND = 999;
	/**
	 * Footprint type code whose tap only shows the level-too-low toast.
	 */
	private static final int FOOT_ERROR_DEFAULT = 998;
	
	/** 图片上下移动的方向 */
	private int MOVE_OFFSET_Y = 10;
	/** 线的 长 和 宽 参数 */
	private final float SETOFFY = 20;
	/** 左右留边 */
	private final float LR_SETOFF = 20;
	private final float SMALL_LR_SETOFF = 30;
	
	//Y轴拉动区域的记录
	private float p_PaintListY;
	//标题的位置的设置
	private float p_TitleX;
	private float p_TitleY;
	//坐标系的坐标轴的位置的设置
	private float p_LineX;
	private float p_LineY;
	//点的位置的设置
	private float p_PointY;
	//标题消息列表栏XY的位置的设置
	private float p_ShowListX;
	private float p_ShowListY;
	//消息列表的位置的设置
	private float p_MessageListX;
	//箭头
	private float p_JianTou;
	
	//点击的问题	
	private float p_PointX;

	//画笔
	private Paint paint_ListBg;
	private Paint paint_BG;
	private Paint paintListTime;
	private Paint paintListName;
	private Paint paintListMessage;
	
	/**
	 * Down point from before the latest drag event; on release the distance from it to the up
	 * point sets the fling.
	 */
	private float n_MoveX,n_MoveY;
	//列表框的选中变量
	private int n_IndexOf = 0;
	//箭头
	private Bitmap[] img_jiantou = null;
	
	//画笔的填充颜色
	private int n_ColorSelect = 0x82000000;
	/**
	 * Fill of an unselected card; n_ColorSelect is drawn over the card that is pressed.
	 */
	private int n_ColorDf = 0x72000000;
	
	//左上顶点的留白的距离
	private float LR_MESSAGE_OFFSET = 20;
	/**
	 * Opened only for one read or write batch and then closed and set to null.
	 */
	RMS rms;
	/** 活动是否结束的标记 */
	private boolean exit = false;
    /** 额外的获取聊天控件 */
    CmodeFootprintEng cmodeFootEng = null;
	/**声明足迹的对象*/
	CFootprintRuleBean cBean = null;
	/**声明是否是发送的变量*/
	boolean isSend = false;
	/**
	 * Builds shared assets only when missing, so a second instance reuses the static spinner and
	 * pooled bitmaps. The paints must exist before any record is turned into a bean, because bean
	 * heights are measured with them. After that it lays out, reads stored time and id, loads the
	 * first local page and requests newer records.
	 */
	private void init() {
		try {
			if(cmodeFootEng == null) {
				cmodeFootEng = new CmodeFootprintEng(this);
			}
			mButtonBarP = new Paint();
			mButtonBarP.setColor(0x28000000);
			mButtonBarP.setStyle(Paint.Style.FILL);
			
			Trace.i("Zero"," CModeFootprint init........");
			// Sprite 1026 is the loading spinner drawn during downloads and uploads.
			if(fs_Loading == null){
				fs_Loading = CSpriteManager.loadUISprite(CMainService.getInstance(), 1026, true);
			}
			if(img_Default == null){
				img_Default = BmpUtil.getLibBmpPool("image/iconerror.png");
			}
			
			if(img_jiantou == null){
				img_jiantou = new Bitmap[2];
				img_jiantou[0] = BmpUtil.getLibBmpPool("image/fasong.png");
				img_jiantou[1] = BmpUtil.getLibBmpPool("image/jieshou.png");
			}
			
			//XML配置
			if(img_TitleBG == null){
				img_TitleBG = BmpUtil.getLibBmpPool("image/hongdi01.png");
				img_Title = BmpUtil.getLibBmpPool("image/hongdi_dwz03.png");
			}
	
			if(paintLine == null){
				paintLine = new Paint();
				paintLine.setColor(0x92FFFFFF); 
				
				paint_ListBg = new Paint();
				paint_ListBg.setColor(n_ColorSelect); 
				
				paintRemain_BG = new Paint();
				paintRemain_BG.setColor(0x92FF6D29);
				
				
				paintRemain = new Paint();
				paintRemain.setColor(Color.WHITE);
				paintRemain.setTextSize(28);
				
				paint_BG = new Paint();
				paint_BG.setColor(n_ColorDf); 
				
				paintListTime = new Paint();
				paintListTime.setColor(Color.WHITE);
				paintListTime.setTextSize(16);
				
				paintListName = new Paint();
				paintListName.setColor(Color.WHITE);
				paintListName.setTextSize(22);
				
				paintListMessage = new Paint();
				paintListMessage.setColor(Color.WHITE);
				paintListMessage.setTextSize(18);
			}
			if(paint == null){
				paint = new Paint();
				paint.setTextSize(28);
				paint.setColor(0xFF666666);
			}
			if(al_PaintList == null){
				al_PaintList = new ArrayList<CMessageBean>();
			}
			
			// Sets p_ShowListY and n_MessageWidth, which readCSpriteRecordDB needs to lay out the
			// first beans.
			reset();
			// Set before the request so the spinner shows and reminder taps or pulls are ignored;
			// getServiceListMessage sets it back to STATE_NONE when there is no network.
			n_StateStatus = STATE_DOWNLOAD;
			if(rms == null){
				rms = new RMS(CMainService.getInstance().appContext,Config.RMS_NOWTIME);
			}
			// With nothing stored, the server time defaults to the local clock and the last id
			// defaults to 0.
			l_NowTime = rms.getLongofRMS(RMS_SERVICE_SAVE,System.currentTimeMillis());
			l_Id = rms.getLongofRMS(RMS_ID_SAVE, 0);
			rms.closeRMS();
			rms = null;
			// A zero anchor makes the first table read fetch from the table's last id.
			l_MyId = 0;
			readCSpriteRecordDB(false, n_Limt, l_MyId);
			getServiceListMessage(n_Limt, true, ""+l_Id,SHOW_NUMBER);
			
			n_BeginShow = 0;
			// Example: 3 beans give an end index of 2, and 10 beans give SHOW_LIST, 6.
			n_EndShow = (al_PaintList==null||al_PaintList.size()==0)?0:(al_PaintList.size()<SHOW_LIST?al_PaintList.size()-1:SHOW_LIST);
			n_NowShow = 0;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Logs only on the first creation, then hands over to the base class.
	 */
	public void onCreat() {
		if (false == getIsCreated()) {
			Trace.i("Zero"," CModeFootprint onCreat........");
		}
		super.onCreat();
	}
	
	/**
	 * 界面的向上拉动的动画效果
	 */
	private void moveUpScroll() {
		// Spring-back after the list was pulled down past its top: each frame adds the negative
		// n_UpSpeed until the offset reaches 0. It snaps to 0 only when no fling is running.
		if (p_PaintListY <=0) {
			if(!bl_Scroll){
				//是否在拉
				p_PaintListY = 0 ;
			}
			bl_UpScrol = false;
		} else {
			p_PaintListY += n_UpSpeed;
		}

	}
	
	//移动的滚动条
	private void moveScroll(){
		//拉的距离增加
		p_PaintListY += n_MoveSpeed;
		if (n_MoveCount > 0) {
			//有移动的次数
			n_MoveCount--;
			if (n_MoveCount <= 0 && Math.abs(n_MoveSpeed) >= 25) {
				//大于25的移动
				n_MoveSpeed = bl_Positive ? n_MoveSpeed + (-n_SlowDown) : n_MoveSpeed + n_SlowDown;
			}
			
		} else if(Math.abs(n_MoveSpeed) >= 15 && Math.abs(n_MoveSpeed) <= 25){
			n_MoveSpeed = bl_Positive?n_MoveSpeed+(-n_SlowDown):n_MoveSpeed + n_SlowDown;
		} else {
			n_MoveSpeed = bl_Positive ? n_MoveSpeed - 1 : n_MoveSpeed + 1;
		}
		//拉动中判断拉的Y的坐标
		if (p_PaintListY >=0) {
			//恢复原位
			bl_Scroll = false;
			bl_Move = false;
			p_PaintListY = 0;
		} else if(p_PaintListY <= -n_MoveHeight){
			//拉起
			bl_Scroll = false;
			bl_Move = false;
			p_PaintListY = -n_MoveHeight;
		} else if(p_PaintListY <= -n_MoveRefushHeight){
			//加载数据
			n_Limt = (al_PaintList.size()-n_RemindCount)/SHOW_NUMBER;
			if (n_SaveLimt != n_Limt) {
				n_SaveLimt = n_Limt;
				readCSpriteRecordDB(false, n_Limt,l_MyId);
			}
		} 
		
		//判断拉动的速度
		if (!bl_Positive) {
			//判断拉起过程中的的速度
			if (n_MoveSpeed >= 0) {
				bl_Scroll = false;
				bl_Move = false;
				n_MoveSpeed = 0;
				n_MoveX = n_MoveY = 0;
			}
		} else {
			if (n_MoveSpeed <= 0) {
				bl_Scroll = false;
				bl_Move = false;
				n_MoveSpeed = 0;
				n_MoveX = n_MoveY = 0;
			}
		}
	}
	
	//绘制
	public void paint(Canvas c){
		// The title goes last so list cards scrolled up under it stay hidden.
		drawBg(c);
		drawMessage(c);
		drawTitle(c);
		
	}
	
	/**
	 * 画标题
	 * @param c
	 */
	private void drawTitle(Canvas c){
		
		GraphicsUtil.drawBmp(c, img_TitleBG, 0, 0, 20);
		GraphicsUtil.drawBmp(c, img_Title, p_TitleX, p_TitleY, 18);
	}
	
	//消息线程控制
	public void createHandler(){
		try{
			if(handler == null){
				// Bound to the main looper so dialogs and toasts are created on the UI thread
				// whatever thread posts the message.
				handler = new Handler(Looper.getMainLooper()){

					@Override
					public void handleMessage(Message msg) {
						//判断获取的消息的属性行
						switch(msg.what){
						case SHOWDIALOG:
							Bundle bundle = msg.getData();
							// The tapped index travels in the bundle because onLogic sends it from
							// the release event.
							showDialog(bundle.getInt("Item"));
							break;
						case SHOWTOAST:
							// The toast runnable is posted back to this handler, so it runs on the
							// main thread after the current message.
							handler.post(new Runnable() {
								public void run() {
									try {

										Context context = CMainService.getInstance().appContext;
										Toast.makeText(context, StrUtil.getStringXML(R.string.netcolsenotice),
												Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
							break;
						}
						// The base handleMessage runs after the switch for every message kind.
						super.handleMessage(msg);
					}
				};
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 绘制底部背景色
	 * @param c
	 */
	private void drawBg(Canvas c){
		//底色背景颜色
		c.drawColor(-856344); 
	}
	
	private Paint mButtonBarP;

	/**
	 * 消息对话框的显示和消息的操作
	 * @param itemIndex 选中的消息对话框的索引
	 */
	private void showDialog(int itemIndex) {
		//根据足迹类型处理点击，999：提醒信息
		int n_FootType = al_PaintList.get(itemIndex).getN_FootType();
		switch (n_FootType){
		case 2:
		case 3:
			break;
		case FOOT_ERROR_DEFAULT:
			CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.levelLow));
			break;
		case REMIND:
			clickRemind(itemIndex);
			break;
		default :
			try{
				
				DataInputStream dis = null;
				Object obj = null;
				try {
					// Loads the script for this footprint type; cmodeFootEng was built with this
					// object as its listener, whose messageBody and messageMassBody fill cBean.
					dis = ResLoadUtil.getInstance().getFootScript(n_FootType);
				} catch (SDCardInvalidException e) {
					// The resource exceptions carry an object in obj1; a DataInputStream found
					// there is read in place of the missing stream.
					obj = e.obj1;
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					obj = e.obj1;
					e.printStackTrace();
				}
				
				if(obj != null && obj instanceof DataInputStream) {
					dis = (DataInputStream)obj;
				}
				
				if(dis != null) {
					cmodeFootEng.readBin(dis);
				} else {
					CMainService.getInstance().showToast("未找到脚本资源!");
					break;
				}
				
				String[] item = null;
				if(al_PaintList.get(itemIndex).isIs_Send()){
					//对话框信息内容的设定
					if(cBean != null && cBean.getSendItem() != null){
						// One recipient uses the normal send menu and several recipients use the
						// mass menu; clickDialog makes the same choice so labels and click types
						// match.
						if(al_PaintList.get(itemIndex).getMsgRecordFootData().getToUserMap().size() == 1){
							item = new String[cBean.getSendItem().length];
							for(int intI = 0; intI < item.length; intI++){
								item[intI] = cBean.getSendItem()[intI].getS_Message();
							}
						}else{
							item = new String[cBean.getMassSendItem().length];
							for(int intI = 0; intI < item.length; intI++){
								item[intI] = cBean.getMassSendItem()[intI].getS_Message();
							}
						}
					}
				}else{
					//对话框信息内容的设定
					if(cBean != null && cBean.getReceiveItem() != null){
						if(al_PaintList.get(itemIndex).getMsgRecordFootData().getToUserMap().size() == 1){
							item = new String[cBean.getReceiveItem().length];
							for(int intI = 0; intI < item.length; intI++){
								item[intI] = cBean.getReceiveItem()[intI].getS_Message();
							}
						}else{
							item = new String[cBean.getMassReceiveItem().length];
							for(int intI = 0; intI < item.length; intI++){
								item[intI] = cBean.getMassReceiveItem()[intI].getS_Message();
							}
						}
					}
				}
				// With no rule bean or no list for this case, item stays null and no dialog opens.
				if (item != null) {
					//如果已经存在则关闭掉弹出对话框添加列表显示可以实现点击操作
					//且这个对话框关闭只能在不断开聊天服务时使用
					if (dl_AlertDialog != null) {
						dl_AlertDialog.dismiss();
						dl_AlertDialog = null;
						dl_AlertDialog = getBuilder(al_PaintList.get(itemIndex).isIs_Send(),item).create();
					} else {
						dl_AlertDialog = getBuilder(al_PaintList.get(itemIndex).isIs_Send(),item).create();
					}
					dl_AlertDialog.show();
				}
			} catch (Exception e) {
				Trace.e("LEN", "CModeFootprint showDialog e = " + e.toString());
			}
			break;
		}
	}
	
	/**
	 * Ignored while a load runs, so a reminder cannot start a second request. The fetch is
	 * anchored on the record just above the reminder and asks for older records.
	 */
	private void clickRemind(int itemIndex) {
		if (n_StateStatus == STATE_DOWNLOAD || n_StateStatus == STATE_UPLOAD) {
			return;
		}
		n_InsertIndex = itemIndex;
		n_StateStatus = STATE_DOWNLOAD;
		n_UpdateRemindIndex = itemIndex-1;
		// The tapped reminder's unread count; n_RemindCount stays the number of reminder beans.
		int n_Unread = al_PaintList.get(itemIndex).getRemindCount();
		if (NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
			// Request size is SHOW_NUMBER when at least that many are unread, otherwise the unread
			// count: 45 unread asks for 20, 7 unread asks for 7.
			getServiceListMessage(n_Limt, false, ""+al_PaintList.get(n_UpdateRemindIndex).getMsgRecordFootData().getId(),(n_Unread/SHOW_NUMBER>0)?SHOW_NUMBER:n_Unread);
		} else {
			// Without a network a toast is posted and the state reset, so the reminder can be
			// tapped again.
			handler.sendEmptyMessage(SHOWTOAST);
			n_StateStatus = STATE_NONE;
		}
		
	}
	
	//对话框
	private AlertDialog.Builder getBuilder(boolean isSends,String[] value){
		//初始化布局文件
		isSend = isSends;
		// The dialog uses the activity held in InteractiveActivity.start as its context.
		AlertDialog.Builder builder = new AlertDialog.Builder(InteractiveActivity.start);
		builder.setTitle(StrUtil.getStringXML(R.string.itemTitle))
		.setItems(value, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which 参数值为你点击的item的位置的索引值，一般是从0开始
					clickDialog(which,isSend);		
			}
		});
		return builder;
	}
	
	/**
	 * 处理点击对话框的信息选项的设定
	 * @param itemIndex
	 */
	private void clickDialog(int itemIndex,boolean isSend){
		//得到对话框的显示对象
		int clickType = 1;
		// The same lists as the labels in showDialog: a footprint to several friends uses the mass items.
		boolean mass = al_PaintList.get(n_IndexOf).getMsgRecordFootData().getToUserMap().size() != 1;
		if(isSend){
			//对话框信息内容的设定
			clickType = (mass ? cBean.getMassSendItem() : cBean.getSendItem())[itemIndex].getClickType();
		}else{
			//对话框信息内容的设定
			clickType = (mass ? cBean.getMassReceiveItem() : cBean.getReceiveItem())[itemIndex].getClickType();
		}
		switch(clickType){
            //点击
        case 0:
			// Click type 0 plays the footprint in the flash view.
			InteractiveActivity.start.showFlashView(al_PaintList.get(n_IndexOf).getMsgRecordFootData(), CSpriteView.ShowType.SHOW_RECEIVEPLAY_INFOOT, false);
            break;
            //点击添加好友
        case 1:
        	String userId = null;
    		if (isSend) {
    			// For a sent footprint the loop leaves the last recipient key in userId.
    			for( Map.Entry <String, String> map : al_PaintList.get(n_IndexOf).getMsgRecordFootData().getToUserMap().entrySet()) {
    				userId = map.getKey();
    			}
    			findFriend(userId);
    		}else{
    			findFriend(al_PaintList.get(n_IndexOf).getMsgRecordFootData().getFromUserId());
    		}
            break;
        //默认
        default:
        	// Click types other than 0 and 1 only show the level-too-low toast.
        	CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.levelLow));
            break;
        }
	}
	
	/**
	 * An unknown id is first added as a stranger friend: stored in the user table if absent, then
	 * added to UserManager and sorted, so the chat view can find it. It then switches to view 0
	 * with the id in the bundle.
	 */
	public void findFriend(String userid) {
		if (!UserManager.getInstance().containUser(userid)) {
			CUserData u = new CUserData();
			u.setUserID(userid);
			u.setType(1);
			u.setIsOnLine(false);
			u.setXMPPAccount(userid + "@" + CSmackService.mServerName);
			CUserTable db = new CUserTable();
			if (!db.isExisUser(userid)) {
				db.insertUserAndFriend(u);
			}
			u.setNickName(StrUtil.getStringXML(R.string.stranger));
			UserManager.getInstance().addUser(u);
			UserManager.getInstance().sortUserList();
		}
		Bundle bundle = new Bundle();
		bundle.putString("ID", userid);
		getNavigation().setCurView(0, null, bundle);
		
	}
	
	/**
	 * 被调用的回归的状态
	 */
	public void onDestroy(){
		// Sets exit before the rest of the teardown so that a job result arriving later is dropped
		// by asyncJobForResult.
		try {
			if(mHelpSp != null){
				CSpriteManager.releaseSprite(mHelpSp);
				mHelpSp = null;
			}
			
			exit = true;
			cf = null;
			setIsCreated(false);
			//再无须使用时清空掉
			if(fs_Loading !=  null){
				CSpriteManager.releaseSprite(fs_Loading);
			}
			fs_Loading = null;
			
			if(table_SpriteRecord == null){
				table_SpriteRecord = new CFootprintDataTable();
			}
			// Opens the footprint table only to run its cleanup and closes it again.
			table_SpriteRecord.open();
			table_SpriteRecord.CleanTableSourse();
			if(table_SpriteRecord != null){
				table_SpriteRecord.close();
			}
			table_SpriteRecord = null;
			try {
				// The queue is shut down only while a download or upload is in progress.
				if (asy != null && (n_StateStatus == STATE_DOWNLOAD || n_StateStatus == STATE_UPLOAD)) {
					asy.shutdown();
				}
				asy = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			n_StateStatus = STATE_NONE;
			p_PaintListY = 0;

			//销毁整个玻璃窗列表
			if(al_PaintList != null){
				// Each bean releases its own resources before the list is dropped.
				for (int intI = 0; intI < al_PaintList.size(); intI++) {
					al_PaintList.get(intI).onDestroy();
				}
			}
			
			al_PaintList = null;
			if(al_RectF != null){
				al_RectF.clear();
			}
			al_RectF = null;
			
			if(dl_AlertDialog != null){
				dl_AlertDialog.dismiss();
			}
			dl_AlertDialog = null;
			handler = null;
			
			if(img_jiantou != null){
				// Pooled bitmaps are released by the same paths they were fetched with in init.
				BmpUtil.releasBmpPool("image/fasong.png");
				BmpUtil.releasBmpPool("image/jieshou.png");
				img_jiantou[0] = null;
				img_jiantou[1] = null;
			}
			img_jiantou = null;
			
			if(img_Default != null){
				BmpUtil.releasBmpPool("image/iconerror.png");
			}
			img_Default = null;
			
			//xml配置
			if(img_TitleBG != null){
				BmpUtil.releasBmpPool("image/hongdi01.png");
			}
			img_TitleBG = null;
			
			if(img_Title != null){
				BmpUtil.releasBmpPool("image/hongdi_dwz03.png");
			}
			img_Title = null;
			
			paint = null;
			paintLine = null;
			paint_ListBg = null;
			paintRemain_BG = null;
			paint_BG = null;
			paintRemain = null;
			paintListTime = null;
			paintListName = null;
			paintListMessage = null;
			mButtonBarP = null;
			if(dsr != null) {
				// Empties the result vector of the last job before the reference is dropped.
				dsr.vector.removeAllElements();
			}
			dsr = null;
			if(cmodeFootEng != null) {
				cmodeFootEng.onDestroy();
			}
			cmodeFootEng = null;
			
			cf = null;
			
		} catch(Exception e) {
			Trace.e("LEN", "CmodeFootprint 异常 e" + e);
		}
	}
	
	private void drawMessage(Canvas c){
		drawMessageList(c);
	}
	
	/**
	 * Draws the beans in the visible window, then the pull hint one line above the first bean,
	 * clipped to the area from that bean's top down. An empty list shows a centered loading text
	 * with spinner during a download and the no-data text otherwise.
	 */
	private void drawMessageList(Canvas c){
		float x = p_ShowListX;
		//判断列表个数的满足要求
		if(al_PaintList.size() != 0){
			for(int intI = n_BeginShow; intI <= n_EndShow; intI++){
				if(al_PaintList.get(intI).getN_FootType() == REMIND){
					//提醒信息
					drawRemind(c,intI);
				}else{
					drawSpriteRecord(c,intI,x);
				}
			}
			// Centers the hint horizontally using its measured width.
			float f_x = CMainService.getInstance().mSW/2 - (paint.measureText(s_Refresh)) / 2;
			float f_y = al_PaintList.get(0).getRectf().top - n_MessageLineSpacing + p_PaintListY;
			
			// The hint and spinner are clipped to the area from the first bean's top down, so they
			// stay hidden until the list is pulled. The saved canvas is restored afterwards to
			// lift the clip.
			c.save();
			GraphicsUtil.clipRect(c, 0, al_PaintList.get(0).getRectf().top , CMainService.getInstance().mSW, CMainService.getInstance().mSH);
			GraphicsUtil.drawString(c, s_Refresh, f_x, f_y, paint);
			// 判断当前的状态,并加载资源
			if (n_StateStatus == STATE_DOWNLOAD || n_StateStatus == STATE_UPLOAD) {
				fs_Loading.onDraw(c,
						CMainService.getInstance().mSW / 2
								* CMainService.getInstance().mZoomX, (f_y
								- MOVE_OFFSET_Y)
								* CMainService.getInstance().mLayoutY);

				fs_Loading.update();
			}
			c.restore();
		}else{
			//没有聊天表示
			String s_Title;
			
			if(n_StateStatus == STATE_DOWNLOAD){
				s_Title = S_LOADING;
				// Centering here estimates the width as text size times character count.
				GraphicsUtil.drawString(c, s_Title, CMainService.getInstance().mSW / 2
						- paint.getTextSize() * s_Title.length() / 2,
						CMainService.getInstance().mSH / 2, paint);
				fs_Loading.onDraw(c, CMainService.getInstance().mSW/2 * CMainService.getInstance().mZoomX, CMainService.getInstance().mSH/2 *CMainService.getInstance().mLayoutY);
				fs_Loading.update();
			}else{
				s_Title = S_NOMESSAGE;
				GraphicsUtil.drawString(c, s_Title, CMainService.getInstance().mSW / 2
						- paint.getTextSize() * s_Title.length() / 2,
						CMainService.getInstance().mSH / 2, paint);
			}
		}
	}
	
	/**绘制散记图层*/
	private void drawSpriteRecord(Canvas c,int intI,float x) {
		// Stored rects are in list coordinates; adding p_PaintListY to every y turns them into
		// screen positions.
		RectF r_Rect = al_PaintList.get(intI).getRectf();
		GraphicsUtil.drawRoundRect(c, r_Rect.left, r_Rect.top + p_PaintListY,
				r_Rect.right, r_Rect.bottom + p_PaintListY, 20, 20, paint_BG);

		if (bl_ShowListBg && intI == n_IndexOf) {
			//按钮选中状态
			GraphicsUtil.drawRoundRect(c, r_Rect.left, r_Rect.top + p_PaintListY,
					r_Rect.right, r_Rect.bottom + p_PaintListY, 20, 20, paint_ListBg);
		}
		
		//绘制头像
		if(al_PaintList.get(intI).getImg() != null){
			// Icons whose width differs from the default icon are drawn from the scaled copy made
			// in createCmessage.
			GraphicsUtil.drawBmp(
					c,
					al_PaintList.get(intI).isZoom() ? 
						al_PaintList.get(intI).getImgZoom(): 
							al_PaintList.get(intI).getImg().getBitmap(),
					r_Rect.left + LR_MESSAGE_OFFSET, r_Rect.top
							+ LR_MESSAGE_OFFSET + p_PaintListY, 20);
		}else{
			GraphicsUtil.drawBmp(c, img_Default, r_Rect.left + LR_MESSAGE_OFFSET, r_Rect.top
					+ LR_MESSAGE_OFFSET + p_PaintListY, 20);
		}
		
		//发和收的判断
		//绘制发和收
		if(al_PaintList.get(intI).is_ShowSend()){
			if(al_PaintList.get(intI).isIs_Send()){
				//发送的图片
				GraphicsUtil.drawBmp(c, img_jiantou[0], p_JianTou, r_Rect.top + LR_MESSAGE_OFFSET + p_PaintListY + 25, 6);
			}else{
				GraphicsUtil.drawBmp(c, img_jiantou[1], p_JianTou, r_Rect.top + LR_MESSAGE_OFFSET + p_PaintListY + 25, 6);
			}
		}
		
		float n_Y = al_PaintList.get(intI).getRectf().top + 30 + p_PaintListY;
		
		//画时间
		GraphicsUtil.drawString(c,
				al_PaintList.get(intI).getS_Time(),
				r_Rect.right
				- LR_MESSAGE_OFFSET - paintListTime.measureText(al_PaintList.get(intI).getS_Time()),
				n_Y,paintListTime);					

		n_Y = r_Rect.top + LR_MESSAGE_OFFSET + p_PaintListY + 25;
		
		//名称
		GraphicsUtil.drawString(c, al_PaintList.get(intI).getS_Names(), p_MessageListX, n_Y, paintListName);
		//通话
		n_Y += (paintListName.getFontMetrics().descent-paintListName.getFontMetrics().ascent)+ n_MessageSpacing;
		int n_Len = al_PaintList.get(intI).getS_Message().length;
		String[] ss_Message = al_PaintList.get(intI).getS_Message();
		for(int intJ = 0; intJ < n_Len ; intJ++){
			GraphicsUtil.drawString(c, ss_Message[intJ], p_MessageListX, n_Y, paintListMessage);
			n_Y += paintListMessage.getFontMetrics().descent-paintListMessage.getFontMetrics().ascent + 10;
		}
		
		// Recomputes the relative time after drawing, so the label drawn on the next frame is
		// current.
		al_PaintList.get(intI).setS_Time(getTimes(al_PaintList.get(intI).getRecordCreateTime()));
		
	}

	
	/**
	 * 绘制提醒图层
	 * @param c
	 * @param intI
	 */
	private void drawRemind(Canvas c,int intI){
		// A reminder card shows its first message line centered on the screen and carries the
		// spinner while a load runs.
		RectF r_Rect = al_PaintList.get(intI).getRectf();
		GraphicsUtil.drawRoundRect(c, r_Rect.left, r_Rect.top + p_PaintListY,
				r_Rect.right, r_Rect.bottom + p_PaintListY, 20, 20, paintRemain_BG);

		if (bl_ShowListBg && intI == n_IndexOf) {
			//按钮选中状态
			GraphicsUtil.drawRect(c, r_Rect.left, r_Rect.top + p_PaintListY,
					r_Rect.right, r_Rect.bottom + p_PaintListY, paint_ListBg);
		}		
		float n_Y = al_PaintList.get(intI).getRectf().top  + p_PaintListY + 45;
		
		//居中显示的修改
		GraphicsUtil.drawString(c, al_PaintList.get(intI).getS_Message()[0],
				(CMainService.getInstance().mSW - paintRemain.measureText(al_PaintList.get(intI).getS_Message()[0]))/2,
				n_Y, paintRemain);
		if(n_StateStatus == STATE_DOWNLOAD || n_StateStatus == STATE_UPLOAD){
			fs_Loading.onDraw(c, CMainService.getInstance().mSW/2 * CMainService.getInstance().mZoomX, (n_Y-MOVE_OFFSET_Y)* CMainService.getInstance().mLayoutY);
			fs_Loading.update();
		}
	}
	
	/**
	 * 处理点击的底部聊天列表的操作时间
	 * @param n_DownX
	 * @param n_DownY
	 */
	private void clickItem(float n_DownX, float n_DownY){
		for(int intI = n_BeginShow; intI <= n_EndShow; intI++){
			if(al_PaintList.get(intI).getRectf().contains(n_DownX, n_DownY - p_PaintListY)){
				//判断添加区域是否被点中
				n_IndexOf = intI;
				if(al_PaintList.get(intI).getN_FootType() != 3 
						&&al_PaintList.get(intI).getN_FootType() != 2){
					//判断是否已经存在过
					bl_ShowListBg = true;
				}
				break;
			}
		}
	}
	
	//读取数据库输出到table和List里
	//个数增加，而不是直接取数据库里面条件的数目
	public void readCSpriteRecordDB(boolean isGetDB,int n_Limts, long l_Id) {
		try{
			if(table_SpriteRecord == null){
				table_SpriteRecord = new CFootprintDataTable();
			}
			
			table_SpriteRecord.open();
			ArrayList<MsgRecordFootprintData> al_Record;
			if(!isGetDB){
				al_Record = table_SpriteRecord.getSpriteRecordToMsg((n_Limts * SHOW_NUMBER) + "", false,l_Id);
			}else{
				al_Record = table_SpriteRecord.getSpriteRecordToMsg(n_PaintListSize + "", true,l_Id);
			}
			// The first read after an anchor reset fixes the anchor at the table's last id, so
			// later pages of the same session use the same id.
			if (l_MyId == 0) {
				l_MyId = table_SpriteRecord.getLastId();
			}
			for (int intI = 0; intI < al_Record.size(); intI++) {
				createCmessage(al_Record.get(intI), -1, false,true);
			}
			n_PaintListSize = al_PaintList.size();
			
			// Refreshes the visible window, since the list has grown.
			updateShow();
			table_SpriteRecord.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**创建一条消息*/
	private void createRemain(MsgRecordFootprintData record,int n_Index) {
		//提醒信息
		MsgRecordFootprintData r = new MsgRecordFootprintData();
		r.setFootprinttype(REMIND);
		r.setRemainCount(record.getRemainCount());
		createCmessage(r,n_Index,true,false);
		n_RemindCount++;
	}
	
	/**获取服务器信息*/
	private void getServiceListMessage(int n_Limts, boolean bl_UpDown,
			String s_Index, int n_Size) {
		
		// Stored for the result handler, which places new beans by this direction.
		bl_Update = bl_UpDown;
		if (NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
			Trace.i("LEN", "s_Index = " +s_Index);
			loadSeviceMessage(bl_UpDown, s_Index, n_Size);			
		} else {
			//当判断没有网络的链接情况下不出发线程
			n_StateStatus = STATE_NONE;
		}
		// Recomputed whether or not a request was sent, so the window matches the current list.
		n_PaintListSize = al_PaintList.size();
		updateShow();
	}
	
	/**加载服务器数据*/
	private void loadSeviceMessage(boolean bl_UpDown,String s_index,int n_Size){
		try{
		String s_FairyId = CUserData.getSingleUser().getFairyId();
		if (s_FairyId == "" || s_FairyId.equals("")) {
			n_StateStatus = STATE_NONE;
			return;
		}
		Trace.i("LEN","s_FairyId =" + s_FairyId);
		asy = AsyncQueue.getInstance();
		if (map_Record == null) {
			map_Record = new HashMap<String, String>();
		}
		//fairyId
		map_Record.put("fairyId", s_FairyId);
		if(bl_UpDown){
			map_Record.put("type", "f");
		}else{
			map_Record.put("type", "o");
		}
		map_Record.put("index", s_index);
		map_Record.put("size", "" + n_Size);
		Trace.d("http", "fairyId=" + s_FairyId);
		// A new job per request: a reused one keeps the cancel flag that the queue's shutdown sets on
		// a second queued copy, and the success flag of an earlier run.
		dsr = new DownloadSpriteRecord(this, map_Record,Config.mUrlTest
				+ "/fums/api/footprint/getByFairy");
		
		asy.submitJob(dsr);
		} catch (Exception e) {
			Trace.e("LEN", "CModeFootprint loadSeviceMessage异常 e " + e);
		}
	}
	
	
	/**异步加载数据解析*/
	private void myNewAsyncJobForResult(BaseJob job){
		// Merges a finished server job. The hint is computed before the state is reset, so it
		// still reads as loading for this frame. After a failed job it still shuts the queue down,
		// clears the state and the map, so a new pull can start.
		try {
			if (!exit) {
				if (n_StateStatus == STATE_UPLOAD || n_StateStatus == STATE_DOWNLOAD) {
					s_Refresh = getUpLoading();
				}
				n_StateStatus = STATE_NONE;
				if (job != null && job.isSuccess()) {
					try {
						//处理聊天的内容
						GetFootprintByFairyResult br = (GetFootprintByFairyResult) job.vector
								.get(0);
						if(br.getNow() != 0){
							l_NowTime = br.getNow();
						}
						long l_Id2 = 0;
						if (br.getFootprintList()!= null && br.getFootprintList().size() != 0) {
							// Only the first returned record's id is compared with the stored
							// largest id.
							l_Id2 = br.getFootprintList().get(0).getId();
						}
						if (rms == null) {
							rms = new RMS(CMainService.getInstance().appContext,Config.RMS_NOWTIME);
						}
						rms.addRecord(RMS_SERVICE_SAVE, l_NowTime);
						//判断最大的ID
						if(l_Id < l_Id2){
							l_Id = l_Id2;
							rms.addRecord(RMS_ID_SAVE, l_Id);
						}
						rms.closeRMS();
						rms = null;
						if(br.getFootprintList() != null && br.getFootprintList().size() != 0){
							//存储数据
							if(table_SpriteRecord == null){
								table_SpriteRecord = new CFootprintDataTable();
							}
							table_SpriteRecord.open();
							table_SpriteRecord.insertSpriteRecord(br.getFootprintList());	
							//前台消息更新生成
							for(int intI = 0;intI < br.getFootprintList().size();intI++){
								// Beans are inserted in server order: newer ones ("f") from the top, older ones
								// ("o") from the tapped reminder's index.
								createCmessage(footDataToMsg(br.getFootprintList().get(intI)),(bl_Update ? 0 : n_InsertIndex) + intI,false,false);
							}
							//是否是下拉的
							if(bl_Update){
								//处理多余的消息提醒
								if(br.getRemainCount() != 0){
									// Capped at MAXCOUNT, e.g. 5000 remaining is stored as 1000.
									long l_RemainCount = br.getRemainCount();
									if(l_RemainCount > MAXCOUNT){
										l_RemainCount = MAXCOUNT;
									}
									//所有的数据都添加加
									RecordFootprintData r = footDataToRecordFootprintData(br.getFootprintList().get(br.getFootprintList().size()-1));
									r.setRemainCount((int)l_RemainCount);
									table_SpriteRecord.updateRemainCount(r);
									// The reminder is appended when the list has at most
									// SHOW_NUMBER beans, otherwise it is inserted at index
									// SHOW_NUMBER, right after the first page.
									createRemain(recordFootprintDataToMsg(r),al_PaintList.size()<=SHOW_NUMBER?-1:SHOW_NUMBER);
								}
							}else{
								//更新提醒信息
								RecordFootprintData r = MsgToRecordFootprintData(al_PaintList.get(n_UpdateRemindIndex).getMsgRecordFootData());
								r.setRemainCount(0);
								table_SpriteRecord.updateRemainCount(r);
								// After insertion the reminder sits just past the fetched records:
								// with it at 20, 45 unread and 20 fetched, it is now at 40 with 25
								// left. At 0 it is removed; otherwise its count and text are
								// updated.
								int n_RemindCounts = al_PaintList.get(n_InsertIndex + br.getFootprintList().size()).getRemindCount() - br.getFootprintList().size();
								if(n_RemindCounts == 0){
									al_PaintList.get(n_InsertIndex + br.getFootprintList().size()).onDestroy();
									al_PaintList.remove(n_InsertIndex + br.getFootprintList().size());
									n_RemindCount--;
								}else{
									//修改提醒信息
									RecordFootprintData record = footDataToRecordFootprintData(br.getFootprintList().get(br.getFootprintList().size()-1));
									record.setRemainCount(n_RemindCounts);
									table_SpriteRecord.updateRemainCount(record);
									CMessageBean cm = al_PaintList.get(n_InsertIndex + br.getFootprintList().size());
									cm.setRemindCount(n_RemindCounts);
									// Text is split with "#" as an explicit break as well as by
									// width.
									String[] ss_Message = StrUtil.splitStringByWidthIdentifier(
											String.format(TEXT_REMIND,(n_RemindCounts)+""),n_MessageWidth,paintListMessage,"#");
									cm.setS_Message(ss_Message);
								}
							}
						}
						
						if (job.vector.size() != 0) {
							// Removes the consumed response so the job's vector does not keep it.
							job.vector.remove(0);
						}
						s_Refresh = getUpLoading();
						updateShow();
						table_SpriteRecord.close();
					} catch (Exception e) {
						Trace.e("LEN", "myNewAsyncJobForResult exception   " + e.getMessage());
						if (table_SpriteRecord != null) {
							table_SpriteRecord.close();
						}
					}
				}
				if (asy != null) {
					// The queue is shut down after every result, success or not.
					asy.shutdown();
				}
				if (al_PaintList == null) {
					n_PaintListSize = 0;
				} else {
					n_PaintListSize = al_PaintList.size();
				}
				n_StateStatus = STATE_NONE;
				if (map_Record != null) {
					map_Record.clear();
					map_Record = null;
				}
			}
		} catch (Exception e) {
			Trace.e("LEN", "CModeFootprint myNewAsyncJobForResult 异常 e "
					+ e);
		}
	}
	
	//提供外部调用加载数据的接口函数
	public void asyncJobForResult(BaseJob job) {
		// Called when the download job finishes; after onDestroy it only stops the queue, so no
		// view state is touched.
		if(exit){
			try {
				if (asy != null) {
					asy.shutdown();
				}
				asy = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			myNewAsyncJobForResult(job);
		}
	}
	
	/**
	 * Index -1 appends the bean one gap below the last bean, or at the list top when empty. Any
	 * other index places it one gap below its predecessor and shifts every later bean. If the bean
	 * at n_NowShow starts below the new one, the offset moves up by the new height so the visible
	 * content stays put.
	 */
	private void updateCMessageList(CMessageBean c_Message,int n_Index) {
		if(c_Message != null){
			float y;
			if(n_Index == -1){
				if(al_PaintList.size() > 0) {
					y = al_PaintList.get(al_PaintList.size()-1).getRectf().bottom + SETOFFY;
				} else {
					y = p_ShowListY ;
				}
				RectF rectf = new RectF(LR_SETOFF, y, CMainService.getInstance().mSW - LR_SETOFF,y + c_Message.getF_RectHegiht());
				c_Message.setRectf(rectf);
				al_PaintList.add(c_Message);
			}else{
				//n_Index表示不是新加的提醒框 
				if (n_Index != 0) {
					y = al_PaintList.get(n_Index - 1).getRectf().bottom + SETOFFY;
				} else {
					y = p_ShowListY ;
				}
				RectF rectf = new RectF(LR_SETOFF, y, CMainService.getInstance().mSW - LR_SETOFF,y + c_Message.getF_RectHegiht());
				c_Message.setRectf(rectf);
				if(al_PaintList.size() != 0){
					if(al_PaintList.get(n_NowShow).getRectf().top >= rectf.bottom){
						//跟新拉动的高度
						p_PaintListY -= c_Message.getF_RectHegiht();
					}
				}
				al_PaintList.add(n_Index, c_Message);
				
				updateListRect(al_PaintList,n_Index+1);
			}
		}
	}

	/**
	 * Shifts each bean from the given index on down by the height of the bean just before it, the
	 * inserted one, plus the gap: a 100 px bean moves the rest 120 px.
	 */
	private void updateListRect(ArrayList<CMessageBean> al_Messages,int n_BegintIndex) {
		float n_MoveH = al_Messages.get(n_BegintIndex-1).getF_RectHegiht();
		for (int intI = n_BegintIndex; intI < al_Messages.size(); intI++) {
			RectF rectf = al_Messages.get(intI).getRectf();
			al_Messages.get(intI).updateRect(rectf.left,
					rectf.top + n_MoveH + SETOFFY, 
					rectf.right,
					rectf.bottom + n_MoveH + SETOFFY);
		}

	}
	
	/**添加到可滚动的列表信息*/
	public void createCmessage(MsgRecordFootprintData record, int n_Index,boolean isRemind, boolean readSQL) {
		if (record != null) {
			try {
				boolean bl_FLog = false;
				//判断数据库去重读取就不要添加了
				if(!isRemind){
					for(int intI = 0 , intJ = al_PaintList.size() ;intI < intJ;intI++){
						if(!readSQL && record.getFootprinttype() != REMIND){
							if(record.getFootprintId().equals(al_PaintList.get(intI).getMsgRecordFootData().getFootprintId())){
								CMessageBean cm = al_PaintList.get(intI);
								cm.getS_Time();
								String ss_Messages = getTimes(record.getCreateTime());
								cm.setS_Time(ss_Messages);
								bl_FLog = true;
								break;
							}
						}
					}
				}
				if (!bl_FLog) {
					//用来显示的记录 具体参数的设定
					String[] ss_ShowRecord = getShowRecord(record);
					CMessageBean c_Message = new CMessageBean();
					c_Message.setMsgRecordFootData(record);
					//设置足迹类型，999：提醒信息
					c_Message.setN_FootType(Integer.parseInt(ss_ShowRecord[0]));
					//设置时间
					c_Message.setS_Time(ss_ShowRecord[1]);
					//设置名称
					c_Message.setS_Names(ss_ShowRecord[2]);
					//设置消息
					c_Message.setS_Message(StrUtil.splitStringByWidth(ss_ShowRecord[3], n_MessageWidth, paintListMessage));
					if (c_Message.getN_FootType() != REMIND) {
						
						try {
							
							c_Message.setImg(ResLoadUtil.getInstance().getFootIcon(c_Message.getN_FootType(),
									getActionId(c_Message.getMsgRecordFootData().getExtObj(), c_Message.getN_FootType())));
							if (c_Message.getImg() != null) {
								// Icons are scaled to the default icon's width: an 80 px default
								// and a 120 px icon give a factor of about 0.67.
								if (c_Message.getImg().getBitmap().getWidth() != img_Default.getWidth()) {
									float w = img_Default.getWidth();
									float w2 = c_Message.getImg().getBitmap().getWidth();
									float zooms = w / w2;
									c_Message.setImgZoom(BmpUtil.creatflipImage(c_Message.getImg().getBitmap(),
											zooms, false));
									c_Message.setZoom(true);
								}
							}
							
						} catch (SDCardInvalidException e) {
							e.printStackTrace();
							c_Message.setImg(null);
						} catch (FileNotFoundException e) {
							c_Message.setImg(null);
						}
					}
					// Field 4 "0" marks a sent record, field 5 "0" shows the arrow.
					c_Message.setIs_Send(ss_ShowRecord[4].equals("0"));
					c_Message.setIs_ShowSend(ss_ShowRecord[5].equals("0"));
					float f_Heights;
					if (isRemind || record.getFootprinttype() == REMIND) {
						// A reminder card is its text height plus 40 px.
						f_Heights = 40 + (paintRemain.getFontMetrics().descent
										- paintRemain.getFontMetrics().ascent);

					} else {
						//文字高度
						f_Heights = (SETOFFY + 10)
								+ (paintListTime.getFontMetrics().descent - paintListTime.getFontMetrics().ascent)
								+ (paintListName.getFontMetrics().descent - paintListName.getFontMetrics().ascent)
								+ n_MessageSpacing
								+ (paintListMessage.getFontMetrics().descent
										- paintListMessage.getFontMetrics().ascent)
								* c_Message.getS_Message().length
								+ (c_Message.getS_Message().length - 1) * n_MessageSpacing;
						// A record card is never shorter than the default icon plus the top and
						// bottom margins.
						if (f_Heights <= (img_Default.getHeight() + LR_MESSAGE_OFFSET * 2)) {
							//与默认图片的高度进行比较
							f_Heights = img_Default.getHeight() + LR_MESSAGE_OFFSET * 2;
						}
					}
					c_Message.setF_RectHegiht(f_Heights);
					if (record.getRemainCount() != 0) {
						//给列表添加提醒的数目
						c_Message.setRemindCount(record.getRemainCount());
					}
					
					updateCMessageList(c_Message, n_Index);
					if (al_PaintList.size() == 0) {
						n_MoveHeight = 0;
						n_MoveRefushHeight = 0;
					} else {
						//n_MoveHeight表示上滑的高度
						float f_Height = al_PaintList.get(al_PaintList.size()-1).getRectf().bottom -(CMainService.getInstance().mSH - p_ShowListY);
						if (f_Height < 0) {
							n_MoveHeight = 0;
						} else {
							n_MoveHeight = f_Height;
						}

						
						//n_MoveRefushHeight表示下滑的高度
						float f_RefushHeight = al_PaintList.size() < MOVEMAXCOUNT ? n_MoveHeight: al_PaintList.get(al_PaintList.size()- MOVEMAXCOUNT).getRectf().bottom- (CMainService.getInstance().mSH - p_ShowListY);
						n_MoveRefushHeight = f_RefushHeight;
					}
					
					// The isRemind check keeps a reminder from spawning another reminder.
					if (!isRemind && record.getRemainCount() != 0) {
						//还有消息待接收
						createRemain(record,-1);
					}
				}
			} catch (Exception e) {
				Trace.e("LEN","createCmessage error " + e);
			}
		}
	}

	
	/**
	 * Turns a record time into a relative label measured against server time. When the server time
	 * is not before the record, the age is (server time minus record time) plus how far the local
	 * clock has run past the server time, never negative. Example: a record 90 s older than the
	 * server time with the local clock 30 s ahead gives 120 s, so 2 minutes. Months count as 30
	 * days and years as 12 months; under 15 s gives the just-now text.
	 */
	private String getTimes(long l_Time){
		long l_Times = (l_NowTime < l_Time?System.currentTimeMillis():l_NowTime) - l_Time;
		if(l_NowTime >= l_Time){
			//当地服务器时间大于本地时间
			long l_SysTimes = System.currentTimeMillis() - l_NowTime;
			if(l_SysTimes < 0){
				l_SysTimes = 0;
			}
			l_Times += l_SysTimes;
		}
		
		long second = l_Times/1000;
		long minute = second/60;
		long hour = minute/60;
		long monthday = hour/24;
		long month = monthday/30;
		long year = month/12;
		
		if(year > 0){
			return year + "年前";					
		}
		if(month > 0){
			return month + "月前";
		}
		if(monthday > 0){
			return monthday + "天前";
		}
		if(hour > 0){
			return hour + "小时前";				
		}
		if(minute > 0){
			return minute + "分前";
		}
		if(second < 15){
			return "刚刚";
		}
		return second + "秒前";
	}

	/**
	 * Fixes the layout: list at x 80 and y 120, text column at x 140. With mSW 720 the wrap width
	 * is 720 - 140 - 20 - 30 = 530; a width that is not positive falls back to 140.
	 */
	public void reset() {
		Trace.i("Zero","Footprint reset......");
		p_TitleX = SMALL_LR_SETOFF;
		p_TitleY = SMALL_LR_SETOFF;
		//坐标线的位置设定
		p_LineX = p_TitleX + 10;
		p_LineY = p_TitleY + 100;
		p_PointY = p_LineY ;
		p_ShowListX = 80 ;
		p_ShowListY = 120;
		p_MessageListX = p_ShowListX + n_MessageOffset ;
		p_PaintListY = 0 ;
		n_RemindCount = 0;

		n_MessageWidth = (int)(CMainService.getInstance().mSW-p_MessageListX - LR_MESSAGE_OFFSET - SMALL_LR_SETOFF);
		n_MessageWidth = n_MessageWidth>0?n_MessageWidth:140;
		p_JianTou = p_ShowListX + 15;
	}
	
	/**
	 * 组合消息成特定格式
	 * @param s_Time
	 * @param s_Name
	 * @param s_Message
	 * @param s_Send
	 * @param s_ShowSend
	 * @return
	 */
	private String[] setMessage(String s_type,String s_Time, String s_Name, String s_Message,
			String s_Send,String s_ShowSend,boolean bl_Set) {
		//拼接单条信息
		String[] s_Messages = new String[6];
		s_Messages[0] = s_type;
		s_Messages[1] = s_Time;
		s_Messages[2] = s_Name;
		s_Messages[3] = s_Message;
		s_Messages[4] = s_Send;
		s_Messages[5] = s_ShowSend;
		return s_Messages;
	}
	
	/**
	 * 得到聊天列表要显示的消息记录的内容
	 * @param record
	 * @return ss String[n_Type(消息记录类型),s_Times(消息时间),s_Name(消息名称),s_Message(消息内容),s_Send判断发送还是接收,s_ShowSend判断是否显示箭头]
	 */
	private String[] getShowRecord(MsgRecordFootprintData record){
		if(record == null){
			return null;
		}
		String[] ss = null;
		int n_FootType = record.getFootprinttype(); 
		try {
			// Types 0, 1, 10 and 11 carry a MsgRecord and 12 and 13 a MsgLetterShare; other types
			// read the ext object's own name map and text. Records sent by the current user show
			// the recipient names, others show the sender's nickname, or the stranger text when
			// the sender is unknown.
			switch(n_FootType){
			case 0:
			case 1:
			case 10:
			case 11:
				if (record.getFromUserId().equals(
						CUserData.getSingleUser().getUserID())) {
					// The joined recipient names are cached on the ext object, so getToUserNames
					// runs once per record.
					if(TextUtils.isEmpty(((MsgRecord)record.getExtObj()).getToUserNameFlag())) {
						((MsgRecord)record.getExtObj()).setToUserNameFlag(getToUserNames(((MsgRecord)record.getExtObj()).getToUserNameMap()));
					}
					ss = setMessage(n_FootType + "",
							getTimes(record.getCreateTime()),((MsgRecord) record
									.getExtObj()).getToUserNameFlag(),
							((MsgRecord) record.getExtObj()).getSendText(),
							"0", "0", false);
				} else {
					String str_FromName;
					CUserData user = UserManager.getInstance().getUser(record.getFromUserId());
					if(user != null){
						str_FromName = user.getNickName();
					}else{
						str_FromName = StrUtil.getStringXML(R.string.stranger);
					}
					ss = setMessage(n_FootType+"", getTimes(record.getCreateTime()),str_FromName, ((MsgRecord) record.getExtObj())
									.getSendText(), "1", "0",false);
				}
				break;
			case 12:
			case 13:
				if (record.getFromUserId().equals(
						CUserData.getSingleUser().getUserID())) {
					if(TextUtils.isEmpty(((MsgLetterShare)record.getExtObj()).getToUserNameFlag())) {
						((MsgLetterShare)record.getExtObj()).setToUserNameFlag(getToUserNames(((MsgLetterShare)record.getExtObj()).getToUserNameMap()));
					}
					ss = setMessage(n_FootType + "",
							getTimes(record.getCreateTime()),((MsgLetterShare) record
									.getExtObj()).getToUserNameFlag(),
							((MsgLetterShare) record.getExtObj()).getSendText(),
							"0", "0", false);
				} else {
					String str_FromName;
					CUserData user = UserManager.getInstance().getUser(record.getFromUserId());
					if(user != null){
						str_FromName = user.getNickName();
					}else{
						str_FromName = StrUtil.getStringXML(R.string.stranger);
					}
					ss = setMessage(n_FootType+"", getTimes(record.getCreateTime()),str_FromName, ((MsgLetterShare) record.getExtObj())
									.getSendText(), "1", "0",false);
				}
				break;
			case 2:
			case 3:
				// Types 2 and 3 show the app name, with field 5 "1" so no arrow is drawn.
				ss = setMessage(n_FootType+"", getTimes(record.getCreateTime()),
						StrUtil.getStringXML(R.string.app_name), ((MsgRecord) record.getExtObj()).getSendText(), "1", "1",true);
				break;
			case 999:
				//提醒信息
				ss = setMessage(999+"", "", "", String.format(TEXT_REMIND,(record.getRemainCount()+"")), "1", "1",true);
				break;
			default :
				if (record.getFromUserId().equals(
						CUserData.getSingleUser().getUserID())) {
					ss = setMessage(n_FootType+"",getTimes(record.getCreateTime()),getToUserNames(record.getExtObj().getToUserNameMap()),  record.getExtObj()
									.getSendText(), "0", "0",false);
				} else {
					String str_FromName;
					CUserData user = UserManager.getInstance().getUser(record.getFromUserId());
					if(user != null){
						str_FromName = user.getNickName();
					}else{
						str_FromName = StrUtil.getStringXML(R.string.stranger);
					}
					
					ss = setMessage(n_FootType+"", getTimes(record.getCreateTime()),
							str_FromName, record.getExtObj().getSendText(), "1", "0",false);
				}
				break;
			}
		} catch (NumberFormatException e) {
			Trace.e("LEN", "CmodeFootprint getShowRecord 异常  " + e);
		}
		
		return ss;
		
	}
	
	/** 回收资源*/
	public void resetPaintList() {
		try {
			if (al_PaintList != null) {
				// Walks from the end so each removal leaves the indexes still to visit unchanged.
				for (int intI = al_PaintList.size()-1; intI >= 0; intI--) {
					al_PaintList.get(intI).onDestroy();
					al_PaintList.remove(intI);
				}
			}
		} catch (Exception e) {
			Trace.e("LEN", "CmodeFootprint resetPaintList 异常  " + e);
		}
	}
	
	
	
	/**
	 * Pull-to-refresh. Ignored while a load runs; otherwise it drops all beans, resets paging and
	 * the anchor, reloads the first local page and, with a network, requests newer records as an
	 * upload.
	 */
	private void initPaintList(){
		if (n_StateStatus == STATE_DOWNLOAD || n_StateStatus == STATE_UPLOAD) {
			return;
		}
		resetPaintList();
		n_MoveHeight = 0;
		n_MoveRefushHeight = 0;
		n_Limt = 0;
		n_SaveLimt = 0;
		s_Refresh = S_LOADING;
		n_RemindCount = 0;
		l_MyId = 0;
		readCSpriteRecordDB(false, n_Limt,l_MyId);
		if (NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
			if (n_StateStatus == STATE_NONE) {
				n_StateStatus = STATE_UPLOAD;
				getServiceListMessage(n_Limt, true, ""+l_Id,SHOW_NUMBER);
			}
		} else {
			handler.sendEmptyMessage(SHOWTOAST);
			n_StateStatus = STATE_NONE;
		}
	}
	
	/**
	 * Loading text while a load runs; otherwise the let-go text once the pull reaches f_MinRange,
	 * and the pull-down text before that.
	 */
	private String getUpLoading() {
		//在底部标识的刷新状态
		return (n_StateStatus == STATE_UPLOAD ||  n_StateStatus == STATE_DOWNLOAD)? S_LOADING : (p_PaintListY >= f_MinRange ? S_LETGO : S_DROPDOWN);
	}
	
	//更新可以显示的玻璃窗控件数量
	public void updateShow(){
		int n_Begin = n_NowShow - SHOW_LIST;
		n_BeginShow = n_Begin < 0 ? 0 : n_Begin;
		int n_End = n_NowShow + SHOW_LIST;
		n_EndShow = n_End >= al_PaintList.size() -1 ? al_PaintList.size() - 1 : n_End;
	}
	
	//绘制下拉刷新页面，计算当前显示在窗口有记录索引。
	private void CalculatePaintCount() {
		if(al_PaintList.size() != 0){
			if (-p_PaintListY < al_PaintList.get(n_NowShow).getRectf().top) {
				n_NowShow--;
				if (n_NowShow <= 0) {
					n_NowShow = 0;
				}
				updateShow();
			} else if(-p_PaintListY > al_PaintList.get(n_NowShow).getRectf().bottom){
				n_NowShow++;
				updateShow();
			}
		}
	}
	//初始化
	public void goToSpriteRord(){
		
		if(al_PaintList != null && al_PaintList.size() == 0){
			n_StateStatus = STATE_DOWNLOAD;
			getServiceListMessage(n_Limt, true, ""+l_Id,SHOW_NUMBER);
		}else{
			resetPaintList();
			l_MyId = 0;
			readCSpriteRecordDB(true,(n_Limt/SHOW_NUMBER+1)*SHOW_NUMBER,l_MyId);
			updateShow();
		}
	}
	
	@Override
	public void onHide(Bundle bundle) {

	}

	@Override
	public boolean onLogic() {
		//系统处理
		if(KeyHandler.isKeyPressed(2)){
			InteractiveActivity.gv.setRun(false);
			InteractiveActivity.start.finish();
			return true;
		}else if(KeyHandler.isPointPressed()){
			//处理点击的情况
			bl_UpScrol = false;
			bl_Scroll = false;
			bl_Move = false;
			// A new press stops any fling or spring-back and clears the motion state before the
			// hit test.
			n_MoveY = n_MoveX = n_MoveSpeed = n_MoveCount = 0;
			//点击了
			float n_DownX = KeyHandler.downPoint.x;
			float n_DownY = KeyHandler.downPoint.y;
			if(al_PaintList.size() == 0){
				// With an empty list the rest of the gesture is ignored by the release and drag
				// branches.
				bl_Effective = false;
			}else{
				clickItem(n_DownX,n_DownY);
				bl_Effective = true ;
			}
		}else if(KeyHandler.isPointReleased()){
			if(!bl_Effective){
				return true;
			}
			float x = KeyHandler.upPoint.x;
			//抬起
			float n_UpY = KeyHandler.upPoint.y;
			if(bl_Move){
				//选择滚动
				//判断移动的Y的高度有没有达到滚动范围 决定是否滚动
				//获取移动的距离
				if (Math.abs(n_MoveY - n_UpY) >= n_ScrollRange) {
					bl_Scroll = true;
					n_MoveCount = (int) (Math.abs(n_MoveY - n_UpY)/n_MaxSpeed)-1;
					
					if (n_MoveCount > 0) {
						n_MoveSpeed = (int) ((n_UpY - n_MoveY) < 0 ? -n_MaxSpeed: n_MaxSpeed);
						
					} else {
						n_MoveSpeed = (int) (n_UpY - n_MoveY);
					}
					
					if (n_MoveSpeed < 0) {
						bl_Positive = false;
					} else {
						bl_Positive = true;
					}
				} else {
					bl_Move = false;
				}
			}else if(bl_ShowListBg){
				//列表的点击信息
				Trace.i("LEN","列表信息被点中 n_IndexOf  = " + n_IndexOf);
				//调用弹出对话框
				Bundle bundle = new Bundle();
				bundle.putInt("Item",n_IndexOf);
				Message msg = handler.obtainMessage();
				msg.what = SHOWDIALOG;
				msg.setData(bundle);
				msg.sendToTarget();
				//弹出对话框实现点击效果
				bl_ShowListBg = false;
			} 
			
			if(p_PaintListY > 0){
				bl_UpScrol = true;
				// Spring-back speed: a 200 px pull gives count 4, so -40 per frame; a 60 px pull
				// gives min(-1, -6) = -6.
				n_UpMoveCount = (int) ((p_PaintListY) / n_MaxSpeed) - 1;
				
				if(n_UpMoveCount > 0) {
					n_UpSpeed = -n_MaxSpeed;
				} else {
					n_UpSpeed = Math.min(-1, (int) -(p_PaintListY /10));
				}
				
				// Pulled far enough on release: the list is rebuilt and refreshed while it springs
				// back.
				if(p_PaintListY >= f_MinRange){
					//刷新
					initPaintList();
				}
			}
		}else if (KeyHandler.isPointDraged()) {
			//处理拉的情况
			if (!bl_Effective) {
				return true;
			}
			float n_X = KeyHandler.movePoint.x;
			float n_Y = KeyHandler.movePoint.y;
			float n_DownX = KeyHandler.downPoint.x;
			float n_DownY = KeyHandler.downPoint.y;
			// 判断拉动出发
			if (Math.abs(n_X - n_DownX) >= 15
					|| Math.abs(n_Y - n_DownY) >= 15) {
				bl_Move = true;
				//让状态停起来
				n_ButtonItem = -1;
				bl_ShowListBg = false;
			}
			if (bl_Move) {
				//计算当前的拉动的距离
				p_PaintListY += n_Y - n_DownY;
				KeyHandler.downPoint.set(n_X, n_Y);
				// Downward pulls stop at f_MaxRange and upward scrolls at -n_MoveHeight; between
				// them, passing the refresh threshold reads the next page once.
				if (p_PaintListY >= 0) {
					if (p_PaintListY >= f_MaxRange) {
						p_PaintListY = f_MaxRange;
					}
					s_Refresh = getUpLoading();
				} else if(p_PaintListY <= -n_MoveHeight){
					p_PaintListY = -n_MoveHeight;
				} else if(p_PaintListY <= -n_MoveRefushHeight){
					//加载数据
					n_Limt = (al_PaintList.size()-n_RemindCount)/SHOW_NUMBER;
					if (n_SaveLimt != n_Limt) {
						n_SaveLimt = n_Limt;
						readCSpriteRecordDB(false, n_Limt,l_MyId);
					} 
				} 
			}
			n_MoveX = n_DownX;
			n_MoveY = n_DownY;
		}
		//滚动的规则
		if(bl_Scroll){
			moveScroll();
		}
		
		if(bl_UpScrol){
			moveUpScroll();
		}
		
		CalculatePaintCount();
		return false;
	}
	
	@Override
	public void onPreDraw(Canvas c) {
	}

	@Override
	public void onShow(Bundle bundle) {
		Trace.i("Zero"," CModeFootprint onShow........");
		goToSpriteRord();
	}
	
	@Override
	public void onDraw(Canvas c) {
		paint(c);
	}
 
	@Override
	public void onBack() {
		
	}
	
	/**
	 * Parses the mass menus from "type|text|type|text..." into item pairs: "0|Play|1|Add" gives
	 * two items, and an odd trailing element is dropped by the division by 2. It returns early
	 * without a rule bean, so it must run after messageBody.
	 */
	public void messageMassBody(boolean canClick, boolean canShowSend, boolean canMass,String actionMassSendItem, String actionMassReceiveItem){
		if(cBean == null){
			Trace.i("LEN", "messageMassBody cBean = null");
			return;
		}
		Trace.i("LEN", "actionMassSendItem = " + actionMassSendItem);
		Trace.i("LEN", "actionMassReceiveItem = " + actionMassReceiveItem);
		if(!TextUtils.isEmpty(actionMassSendItem)){
			//格式：类型|文字|类型|文字...
			String[] sendItem = StrUtil.splitStr(actionMassSendItem, "|");
			int count = sendItem.length;
			CItemMessage[] cMessage = new CItemMessage[count / 2];
			for(int intI = 0; intI < count/2; intI++){
				cMessage[intI] = new CItemMessage();
				cMessage[intI].setClickType(Integer.parseInt(sendItem[intI*2]));
				cMessage[intI].setS_Message(sendItem[intI*2 +1]);
			}
			cBean.setMassSendItem(cMessage);
		}
		if(!TextUtils.isEmpty(actionMassReceiveItem)){
			//格式：类型|文字|类型|文字...
			String[] sendItem = StrUtil.splitStr(actionMassReceiveItem, "|");
			int count = sendItem.length;
			CItemMessage[] cMessage = new CItemMessage[count / 2];
			for(int intI = 0; intI < count/2; intI++){
				cMessage[intI] = new CItemMessage();
				cMessage[intI].setClickType(Integer.parseInt(sendItem[intI*2]));
				cMessage[intI].setS_Message(sendItem[intI*2 +1]);
			}
			cBean.setMassReceiveItem(cMessage);
		}
	}
	
	
	/**
	 * Replaces the rule bean, releasing the old one first, stores the flags and parses the normal
	 * send and receive menus in the same pair format.
	 */
	public void messageBody(boolean canClick, boolean canShowSend, boolean canMass,
			String actionSendItem, String actionReceiveItem) {
		if(cBean != null){
			cBean.onDestory();
		}
		cBean = new CFootprintRuleBean();
		cBean.setCanClick(canClick);
		cBean.setCanShowSend(canShowSend);
		cBean.setCanMass(canMass);
		Trace.i("LEN", "actionSendItem = " + actionSendItem);
		Trace.i("LEN", "actionReceiveItem = " + actionReceiveItem);
		if(!TextUtils.isEmpty(actionSendItem)){
			//格式：类型|文字|类型|文字...
			String[] sendItem = StrUtil.splitStr(actionSendItem, "|");
			int count = sendItem.length;
			CItemMessage[] cMessage = new CItemMessage[count / 2];
			for(int intI = 0; intI < count/2; intI++){
				cMessage[intI] = new CItemMessage();
				cMessage[intI].setClickType(Integer.parseInt(sendItem[intI*2]));
				cMessage[intI].setS_Message(sendItem[intI*2 +1]);
			}
			cBean.setSendItem(cMessage);
		}
		if(!TextUtils.isEmpty(actionReceiveItem)){
			//格式：类型|文字|类型|文字...
			String[] sendItem = StrUtil.splitStr(actionReceiveItem, "|");
			int count = sendItem.length;
			CItemMessage[] cMessage = new CItemMessage[count / 2];
			for(int intI = 0; intI < count/2; intI++){
				cMessage[intI] = new CItemMessage();
				cMessage[intI].setClickType(Integer.parseInt(sendItem[intI*2]));
				cMessage[intI].setS_Message(sendItem[intI*2 +1]);
			}
			cBean.setReceiveItem(cMessage);
		}
	}
	
	/**
	 * Types whose ext object is a MsgRecord supply its action id for icon lookup; other types and
	 * failed casts give -1.
	 */
	private int getActionId(Object obj,int type){
		int actionId = -1;
      switch(type){
      case 0:
      case 1:
      case 2:
      case 3:
      case 10:
      case 11:
      	try {
			actionId = ((MsgRecord)obj).getRecordActionID();
		} catch (Exception e) {
			e.printStackTrace();
		}
          break;
      }
		return actionId;
	}
	
	/**
	 * Joins recipient values in map order, and with three or more appends the total after the
	 * first two. Example: three names give "A,B等3人", two give "A,B", and an empty map gives an
	 * empty string.
	 */
	private String getToUserNames(Map<String, String> hashmap) {
		String s_Name = "";
		int n_Count = 0;
		try {
		for( Map.Entry <String, String> map : hashmap.entrySet()) {
			if(n_Count != 0) {
				if(n_Count == 2) {
					s_Name += "等" + hashmap.size() +"人";
					return s_Name;
				}
				s_Name += ",";
			}
			s_Name += map.getValue();
			n_Count++;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s_Name;
	}
	
	/** FootprintData对象数据的转换 返回输入的对象的内容 */
	public RecordFootprintData MsgToRecordFootprintData(MsgRecordFootprintData recordData) {
		RecordFootprintData record = null;
		if (recordData == null) {
			Trace.e("LEN", "recordFootprivateDataToMsg error record == null");
		} else {
			record = new RecordFootprintData();
			try {
				record.setFootprintId(recordData.getFootprintId());
				record.setFromUserId(recordData.getFromUserId());
				record.setToUserMap(recordData.getToUserMap());
				record.setFromFairyId(recordData.getFromFairyId());
				record.setFromFigureCode(recordData.getFromFigureCode());
				record.setFootprintType(recordData.getFootprinttype());
				record.setCreateTime(recordData.getCreateTime() == 0 ? System
						.currentTimeMillis() : recordData.getCreateTime());
				record.setId(recordData.getId());
				record.setContent(MsgReflect.getObjectToString(recordData.getExtObj(), record.getFootprintType()));
				record.setM_Id(recordData.getM_Id());
				record.setRemainCount(recordData.getRemainCount());
				record.setIsRead(recordData.getIsRead());
				record.setStatus(recordData.getStatus());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				record = null;
				Trace.e("LEN", "footDataToRecord " + e);
			}
		}
		return record;
	}
	/** FootprintData对象数据的转换 返回输入的对象的内容 */
	public MsgRecordFootprintData recordFootprintDataToMsg(RecordFootprintData recordData) {
		MsgRecordFootprintData record = null;
		if (recordData == null) {
			Trace.e("LEN", "recordFootprivateDataToMsg error record == null");
		} else {
			record = new MsgRecordFootprintData();
			try {
				record.setFootprintId(recordData.getFootprintId());
				record.setFromUserId(recordData.getFromUserId());
				record.setToUserMap(recordData.getToUserMap());
				record.setFromFairyId(recordData.getFromFairyId());
				record.setFromFigureCode(recordData.getFromFigureCode());
				record.setFootprinttype(recordData.getFootprintType());
				record.setCreateTime(recordData.getCreateTime() == 0 ? System
						.currentTimeMillis() : recordData.getCreateTime());
				record.setId(recordData.getId());
				record.setExtObj(MsgReflect.getStringToMsgObject(recordData.getContent(), record.getFootprinttype()));
				record.setM_Id(recordData.getM_Id());
				record.setRemainCount(recordData.getRemainCount());
				record.setIsRead(recordData.getIsRead());
				record.setStatus(recordData.getStatus());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				record = null;
				Trace.e("LEN", "footDataToRecord " + e);
			}
		}
		return record;
	}
	/** FootprintData对象数据的转换 返回输入的对象的内容 */
	public RecordFootprintData footDataToRecordFootprintData(FootprintData recordData) {
		RecordFootprintData record = null;
		if (recordData == null) {
			Trace.e("LEN", "footDataToRecord error record == null");
		} else {
			record = new RecordFootprintData();
			try {
				record.setFootprintId(recordData.getFootprintId());
				record.setFromUserId(recordData.getFromUserId());
				record.setToUserMap(recordData.getToUserMap());
				record.setFromFairyId(recordData.getFromFairyId());
				record.setFromFigureCode(recordData.getFromFigureCode());
				record.setFootprintType(recordData.getFootprintType());
				record.setCreateTime(recordData.getCreateTime() == 0 ? System.currentTimeMillis() : recordData.getCreateTime());
				record.setId(recordData.getId());
				record.setContent(recordData.getContent());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				record = null;
				Trace.e("LEN", "footDataToRecord " + e);
			}
		}
		return record;
	}
	
	/** FootprintData对象数据的转换 返回输入的对象的内容 */
	public MsgRecordFootprintData footDataToMsg(FootprintData recordData) {
		MsgRecordFootprintData record = null;
		if (recordData == null) {
			Trace.e("LEN", "footDataToMsg error record == null");
		} else {
			record = new MsgRecordFootprintData();
			try {
				record.setFootprintId(recordData.getFootprintId());
				record.setFromUserId(recordData.getFromUserId());
				record.setToUserMap(recordData.getToUserMap());
				record.setFromFairyId(recordData.getFromFairyId());
				record.setFromFigureCode(recordData.getFromFigureCode());
				record.setFootprinttype(recordData.getFootprintType());
				record.setCreateTime(recordData.getCreateTime() == 0 ? System
						.currentTimeMillis() : recordData.getCreateTime());
				record.setId(recordData.getId());
				record.setExtObj(MsgReflect.getStringToMsgObject(recordData.getContent(), recordData.getFootprintType()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				record = null;
				Trace.e("LEN", "footDataToMsg " + e);
			}
		}
		return record;
	}
}
