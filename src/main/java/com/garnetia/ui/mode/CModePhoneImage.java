/*
 * Runs a screen where the user previews a photo, turns it in 90-degree steps by tapping it, writes
 * a message, picks recipients and sends the result. onShow takes an image path and a chosen friend
 * list from the bundle. createBitmaps decodes and rotates the photo and fits it into the preview
 * box. onLogic turns touches into rotation, text input, recipient removal and the send action.
 * Sending composes a card bitmap in createSendImg, saves it to the SD card and uploads it with
 * this object as listener. The upload callbacks then message in-app friends, text the others by
 * SMS and optionally post to Weibo. The parallel recipient lists, the chip rectangles and the
 * scroll offset are shared by drawing, touch handling and sending.
 */
package com.garnetia.ui.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.garnetia.R;
import com.garnetia.helper.db.UserManager;
import com.garnetia.helper.rms.RMS;
import com.garnetia.httpx.IHttpSendListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.httpx.UploadSharePicFile;
import com.garnetia.localInteract.Const;
import com.garnetia.mode.msg.CSendMsg;
import com.garnetia.mode.ui.CPhonePic;
import com.garnetia.mode.ui.CUserDataBean;
import com.garnetia.mode.ui.CUserDataBeanList;
import com.garnetia.service.CMainService;
import com.garnetia.share.CShareControl;
import com.garnetia.share.CShareView;
import com.garnetia.sms.SmsConnection;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviFriendView;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.Config;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.MyUtil;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;
import com.garnetia.viewlistener.IInputListener;
import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.image.ImageUploadResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen view driven by the host loop: onLogic is polled each frame for input and onDraw
 * paints the current state; it also receives the upload result as an IHttpSendListener.
 */
public class CModePhoneImage extends CTemplateView implements IHttpSendListener
{
	private static final String s_Title = StrUtil.getStringXML(R.string.PicTitle);
	private static final String s_Tishi = StrUtil.getStringXML(R.string.PicTitleMessage);
	private static final String mGoStr = StrUtil.getStringXML(R.string.go);
	private static final String mGoAndShare = StrUtil.getStringXML(R.string.goandshare);
	/**
	 * Values held in n_selectIndex while a press on the Go button, the add-friend row or the Weibo
	 * toggle waits for its release.
	 */
	private static final int INDEX_GO       = 0;
	private static final int INDEX_ADD      = 1;
	private static final int INDEX_OPENWEIBO      = 2;
	private int mSW, mSH;
	private Paint mTitlePaint1, mTitlePaint2;
	private Paint mRectSelectP, mRectBottomP;
	private Paint mGoPaint;
	private Paint paint_ShowTime;

	private Paint mActionNameP, mActionTextP;
	private Bitmap  img_Title, img_TitleBottom, img_Turn, img_Time, img_write, img_addFriend,
			       img_ButtonGo, img_ButtonGo1, img_ButtonWeibo0, img_ButtonWeibo1, bmpChooseCancel;
	private RectF r_ButtonGO, r_Weibo;
	private RectF  rBottom1, rBottom3, rBottom4, r_addFriend;
	private RectF[] rFriend, rCancel;
	private String  s_message = "";
	private boolean mInputnew;

	/**
	 * Three parallel lists: index i in each describes the same recipient, so every add or remove
	 * must touch all three at the same index.
	 */
	private ArrayList<String>  txlName = new ArrayList<String>();
	private ArrayList<String>  txlPhone = new ArrayList<String>();
	private ArrayList<String>  txlUserId = new ArrayList<String>();
	/**
	 * Recipients split by UserManager.containUser: containUser get an in-app message,
	 * notContainUser get an SMS.
	 */
	private ArrayList<CUserDataBean>  containUser = new ArrayList<CUserDataBean>();
	private ArrayList<CUserDataBean>  notContainUser = new ArrayList<CUserDataBean>();
	/**
	 * Index of the chip whose cancel box was pressed, or -1; a removal happens only if the release
	 * lands in that same box.
	 */
	private int mFriendIndex = -1;
	/**
	 * Horizontal scroll of the recipient chips: 0 at rest, negative when scrolled left, and
	 * briefly positive while pulled past the left end.
	 */
	private float    mSelectFriendX = 0;
	private float    p_downPointX, p_downPointY, p_movePointX, p_movePointY;
	private boolean  mFriendMove = false;
	/**
	 * Last per-frame finger movement in x, reused by friendAutoMove as fling velocity after
	 * release.
	 */
	private float       mMoveSpeed = 0;
	private IInputListener mInputListener;
	private boolean mOpenWeibo = false;
	private FlashSprite  mLoading;
	/**
	 * True from the start of a send until a callback or a failure clears it; it blocks a second
	 * send and shows the loading overlay.
	 */
	private boolean mIsBusy;
	/**
	 * 图片的宽度和高度
	 */
	float n_ImgW,n_ImgH;
	/**
	 * Inset of the photo box inside rBottom1, also used as the gap between the photo box and the
	 * message box.
	 */
	private float n_OffsetImgX = 30f;
	private RectF rect_Imge  =null;
	
	/**
	 * Holds INDEX_GO, INDEX_ADD, INDEX_OPENWEIBO or -1.
	 */
	private int n_selectIndex = -1;

	public CModePhoneImage()
	{
		init();
	}

	public CModePhoneImage(String imgPath)
	{
		Trace.i("LEN","CModePhoneImage imgPath =  "+imgPath);
	}


	/**
	 * Message box to the right of the photo; a tap here opens text input.
	 */
	private RectF rect_Edite =null; //留言板
	
	private Path path=null;
	/**
	 * Three x/y points forming the tail that joins the message box to the photo box.
	 */
	private float [][]path_Point=null;
	/**
	 * Lines currently shown in the message box: either the wrapped default hint or up to five
	 * lines of the user's text.
	 */
	private String [] ss_EditMessage=null;
	private Paint paint_Default =null;
	private Paint paint_Edit =null;
	/**
	 * Points to paint_Default while the hint is shown and to paint_Edit once the user has typed
	 * text.
	 */
	private Paint paint_Obj =null;
	
	private float n_OffSetEditeX=5.0f;
	
	private RectF r_write=null;
	
	private float n_OffSetTurnX=20.0f;
	
	private RectF rect_Turn =null;//旋转图片按钮
	/**图片的bitmap */
	private Bitmap img_Pic =null;
	/**合成后的图片 */
	private Bitmap img_SendPic =null;
	/**
	 * Number of extra quarter turns the user has asked for, kept in 0..3.
	 */
	private int n_TrunCount=0;
	
	/**
	 * Width the sent picture is scaled to, and the height above which its photo part is cut.
	 */
	private int n_MaxWidth=460;//最大宽度
	private int n_MaxHeight=600;//最大高度
	
	/**
	 * Space below the photo in the sent picture for the time stamp; 20 less is used when there is
	 * no message.
	 */
	private int n_NotImgHeight=75;
	
	private Paint paint_DrawBitmap=null;
	
	/**
	 * Preview matrix built by createBitmaps that scales and centres img_Pic over rect_Imge.
	 */
	private Matrix mMatrix=null;
	
	/**
	 * Builds all paints, bitmaps and layout rectangles from the screen size and the title bitmap,
	 * so it must run before any draw or touch handling.
	 */
	private void init()
	{
		Trace.i("LEN","CModePhoneImage  init .....");
		try
		{
			mOpenWeibo = false;
			mSW = CMainService.getInstance().mSW;
			mSH = CMainService.getInstance().mSH;
			
			img_Title 		= BmpUtil.getLibBmpPool("image/hongdi_dwz06.png");
			img_TitleBottom = BmpUtil.getLibBmpPool("image/hongdi01.png");
			img_Turn        = BmpUtil.getLibBmpPool("image/biaoji07.png");

			mTitlePaint1 = new Paint();
			mTitlePaint1.setColor(0xff666666);
			mTitlePaint1.setStyle(Paint.Style.FILL);
			mTitlePaint1.setStrokeWidth(6);
			mTitlePaint1.setTextSize(22);
			mTitlePaint1.setTextAlign(Paint.Align.LEFT);
			mTitlePaint1.setAntiAlias(true);

			mTitlePaint2 = new Paint();
			mTitlePaint2.setColor(0xffaf2717);
			mTitlePaint2.setStyle(Paint.Style.FILL);
			mTitlePaint2.setStrokeWidth(6);
			mTitlePaint2.setTextSize(22);
			mTitlePaint2.setTextAlign(Paint.Align.LEFT);
			mTitlePaint2.setAntiAlias(true);

			paint_ShowTime=new Paint();
			paint_ShowTime.setColor(0xff000000);
			paint_ShowTime.setStyle(Paint.Style.FILL);
			
			mRectSelectP = new Paint();
			mRectSelectP.setColor(0xff797670);
			mRectSelectP.setStyle(Paint.Style.FILL);

			mRectBottomP = new Paint();
			mRectBottomP.setColor(0xffaea9a1);
			mRectBottomP.setStyle(Paint.Style.FILL);
			
			paint_Default=new Paint();
			paint_Default.setColor(0xff999999);
			paint_Default.setTextSize(18);
			
			paint_Edit=new Paint();
			paint_Edit.setColor(0xffffffff);
			paint_Edit.setTextSize(18);
			
			paint_Obj=paint_Default;

			// Example with a title 100 high: the photo panel spans y 240 to 500 and is inset 30
			// from each side of the screen.
			rBottom1 = new RectF(30, img_Title.getHeight()+30+130-20, mSW - 30, img_Title.getHeight()+30+150+210+10+20-20);
			// Header row that holds the recipient count and the add-friend icon, 35 below the
			// photo panel.
			rBottom3 = new RectF(rBottom1.left, rBottom1.bottom + 35, rBottom1.right, rBottom1.bottom + 35 + 80 + 10);
			// Chip strip that overlaps the header by 5 so the two read as one block.
			rBottom4 = new RectF(rBottom3.left, rBottom3.bottom-5, rBottom3.right, rBottom3.bottom+50-5);
            
			// Square photo box: its side is the panel height minus two insets, so with a panel 260
			// high it is 200 by 200, starting 30 in from the panel's left and top.
			rect_Imge=new RectF(rBottom1.left+n_OffsetImgX, rBottom1.top+n_OffsetImgX, rBottom1.left+n_OffsetImgX+(rBottom1.bottom-rBottom1.top-n_OffsetImgX*2), rBottom1.bottom-n_OffsetImgX);
			// Message box fills the rest of the panel width, one inset right of the photo box.
			rect_Edite=new RectF(rect_Imge.right+n_OffsetImgX, rect_Imge.top, rBottom1.right-n_OffsetImgX, rBottom1.bottom-n_OffsetImgX);

			img_ButtonGo    = BmpUtil.getLibBmpPool("image/queren01.png");
			img_ButtonGo1   = BmpUtil.getLibBmpPool("image/queren02.png");
			// Centred horizontally; the shift by one halves the sum or difference of the screen
			// and button widths.
			r_ButtonGO      = new RectF((mSW-img_ButtonGo.getWidth())>>1, rBottom4.bottom + 20, (mSW+img_ButtonGo.getWidth())>>1, rBottom4.bottom + 20 + img_ButtonGo.getHeight());

			img_ButtonWeibo0 = BmpUtil.getLibBmpPool("image/ui_weibo0.png");
			img_ButtonWeibo1 = BmpUtil.getLibBmpPool("image/ui_weibo1.png");
			// Weibo toggle sits inside the right end of the Go button, 13 from its edge,
			// vertically centred on it.
			r_Weibo         = new RectF(r_ButtonGO.right-img_ButtonWeibo0.getWidth()-13, r_ButtonGO.centerY()-img_ButtonWeibo0.getHeight()/2f, r_ButtonGO.right-13, r_ButtonGO.centerY()+img_ButtonWeibo0.getHeight()/2f);

			mGoPaint = new Paint();
			mGoPaint.setColor(0xffffffff);
			mGoPaint.setStyle(Paint.Style.FILL);
			mGoPaint.setStrokeWidth(8);
			mGoPaint.setTextSize(22);
			mGoPaint.setTextAlign(Paint.Align.CENTER);
			mGoPaint.setAntiAlias(true);
			img_Time        = BmpUtil.getLibBmpPool("image/xiaoshijian.png");

			img_write      = BmpUtil.getLibBmpPool("image/biaoji01.png");
			// Pencil icon tucked into the bottom-right corner of the message box.
			r_write       = new RectF(rect_Edite.right-img_write.getWidth()-10,rect_Edite.bottom-img_write.getHeight()-n_OffSetTurnX,rect_Edite.right, rect_Edite.bottom);
			// Rotate icon tucked into the bottom-right corner of the photo box, 20 up and in from
			// the corner.
			rect_Turn=new RectF(rect_Imge.right-img_Turn.getWidth()-n_OffSetTurnX, rect_Imge.bottom-img_Turn.getHeight()-n_OffSetTurnX,rect_Imge.right, rect_Imge.bottom);
			
			img_addFriend   = BmpUtil.getLibBmpPool("image/biaoji02.png");
			r_addFriend   = new RectF(rBottom3.right -20 - img_addFriend.getWidth(), rBottom3.top + 17, rBottom3.right -20, rBottom3.top + 17 + img_addFriend.getHeight());

			bmpChooseCancel = BmpUtil.getLibBmpPool("image/biaoji05.png");

			mActionNameP = new Paint();
			mActionNameP.setColor(0xffffffff);
			mActionNameP.setStyle(Paint.Style.FILL);
			mActionNameP.setStrokeWidth(6);
			mActionNameP.setTextSize(18);
			mActionNameP.setTextAlign(Paint.Align.CENTER);
			mActionNameP.setAntiAlias(true);

			mActionTextP = new Paint();
			mActionTextP.setColor(0xffffffff);
			mActionTextP.setStyle(Paint.Style.FILL);
			mActionTextP.setStrokeWidth(8);
			mActionTextP.setTextSize(22);
			mActionTextP.setTextAlign(Paint.Align.LEFT);
			mActionTextP.setAntiAlias(true);
			path=new Path();
			path_Point=new float[3][2];
			// With the inset of 30 the tail tip is 15 left of the message box at top+50, and its
			// base runs along the box's left edge from top+35 to top+65.
			path_Point[0][0]=rect_Edite.left-n_OffsetImgX/2;
			path_Point[0][1]=rect_Edite.top+n_OffsetImgX+20;
			
			path_Point[1][0]=rect_Edite.left;
			path_Point[1][1]=rect_Edite.top+n_OffsetImgX+5;
			
			path_Point[2][0]=rect_Edite.left;
			path_Point[2][1]=rect_Edite.top+n_OffsetImgX+35;
			
			paint_DrawBitmap=new Paint();
			paint_DrawBitmap.setStyle(Paint.Style.FILL);
			
			
			// The hint is wrapped to the message box width less 5 of padding on each side.
			ss_EditMessage=StrUtil.splitStringByWidthIdentifier(StrUtil.getStringXML(R.string.PicDefaultMessage), (int)(rect_Edite.right-rect_Edite.left-n_OffSetEditeX*2), paint_Default, null);
			
			// Called by the host input view with the final text; it switches the paint and rewraps
			// the display lines.
			mInputListener =new IInputListener()
			{
				public void inputOver(String inputText)
				{
					s_message=inputText;
					if(TextUtils.isEmpty(s_message))
					{
						paint_Obj=paint_Default;
						ss_EditMessage=StrUtil.splitStringByWidthIdentifier(StrUtil.getStringXML(R.string.PicDefaultMessage), (int)(rect_Edite.right-rect_Edite.left-n_OffSetEditeX*2), paint_Default, null);
					}
					else
					{
						paint_Obj=paint_Edit;
						String[]  ss_MyMessage=StrUtil.splitStringByWidthIdentifier(s_message, (int)(rect_Edite.right-rect_Edite.left-n_OffSetEditeX*2), paint_Edit, null);
						// Shows at most four wrapped lines and then "..." as a fifth, so seven
						// lines display as the first four plus the ellipsis; s_message still keeps
						// the full text.
						if(ss_MyMessage.length>=5)
						{
							ss_EditMessage=new String[5];
							for(int intI=0;intI<4;intI++)
							{
								ss_EditMessage[intI]=ss_MyMessage[intI];
							}
							ss_EditMessage[4]="...";
						}
						else
						{
							ss_EditMessage=ss_MyMessage;
						}
						
					}
			}
			};
		}
		catch(Exception e)
		{
			// A failure here leaves later fields null, which would surface as exceptions in
			// drawing.
			e.printStackTrace();
		}
	}

	public void onCreat()
	{
		Trace.i("LEN","CModePhoneImage  onCreat .....");
	}

	/**
	 * Hands every pooled bitmap back under the same key it was taken with, recycles the two
	 * bitmaps this screen created and empties the SD picture folder.
	 */
	public void onDestroy()
	{
		try
		{
			drafile=null;
			paint_ShowTime=null;
			img_Title = BmpUtil.releasBmpPool("image/hongdi_dwz06.png");
			img_TitleBottom = BmpUtil.releasBmpPool("image/hongdi01.png");
			img_Turn = BmpUtil.releasBmpPool("image/biaoji07.png");

			img_ButtonGo = BmpUtil.releasBmpPool("image/queren01.png");
			img_ButtonGo1 = BmpUtil.releasBmpPool("image/queren02.png");
			
			img_ButtonWeibo0 = BmpUtil.releasBmpPool("image/ui_weibo0.png");
			img_ButtonWeibo1 = BmpUtil.releasBmpPool("image/ui_weibo1.png");
			
			img_Time        = BmpUtil.releasBmpPool("image/xiaoshijian.png");
			img_write      = BmpUtil.releasBmpPool("image/biaoji01.png");

			img_addFriend  = BmpUtil.releasBmpPool("image/biaoji02.png");
			bmpChooseCancel  = BmpUtil.releasBmpPool("image/biaoji05.png");
			mInputListener = null;
			// The first call only empties the recipient lists; the call with true at the end also
			// drops them, so nothing may use them after this method.
			clearFriend(false);
			if(rFriend != null)
			{
				for(int i = rFriend.length - 1; i >= 0; --i)
				{
					rFriend[i] = null;
				}
				rFriend = null;
			}
			if(rCancel != null)
			{
				for(int i = rCancel.length - 1; i >= 0; --i)
				{
					rCancel[i] = null;
				}
				rCancel = null;
			}

			releaseIcon();
			path_Point=null;
			
			mTitlePaint1 = null;mTitlePaint2 = null;
			mRectSelectP=null; mRectBottomP=null;
			rBottom1=null; rBottom3=null; rBottom4=null;

			r_ButtonGO = null;
			mGoPaint=null;
			r_write=null;
			
			r_addFriend = null;
			
			mActionNameP = null;
			mActionTextP = null;
			rect_Imge=null;
			rect_Edite=null;
			
			path=null;

			paint_Default =null;paint_Edit =null;paint_Obj =null;
			rect_Turn =null;
			
			s_message=null;
			paint_DrawBitmap=null;
			if(img_Pic!=null) {img_Pic.recycle();}
			img_Pic =null;
			n_TrunCount=0;
			mMatrix=null;

			if(img_SendPic!=null) {img_SendPic.recycle();}
			img_SendPic =null;
			CSpriteManager.releaseSprite(mLoading);
			// Deletes every file in Config.SDPic under external storage, not only the files this
			// screen wrote.
			if(MyUtil.sdCardIsReady()){MyUtil.delAllFile(Environment.getExternalStorageDirectory()+Config.SDPic);}
			clearFriend(true);
			CPhonePic.getInstance().onDestroy();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onPreDraw(Canvas c)
	{
		//
	}
	/**
	 * Clears no paint flags and adds anti-aliasing and bitmap filtering to every draw on a canvas
	 * that uses it.
	 */
	DrawFilter drafile=new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Margins inside the sent picture: side margin, text indent, text padding above and below, and
	 * the gap above the message box.
	 */
	private float n_ShowPicLROffSet=5,
			      n_ShowPicWenZiOffSetX=5,
				  n_ShowPicWenZiOffSetY=10,
				  n_ShowPicKuangOffSetY=5;
	/**
	 * Paints back to front: background, title, recipient panel, photo, message box and button; the
	 * busy overlay is last so it dims everything.
	 */
	public void onDraw(Canvas c)
	{
		c.drawColor(0xfff2eee8);
		
		if(Const.openWeiBo)
		{
			CShareView.getInstance().drawWeiBo_RoundRectfLB(c);
		}
		GraphicsUtil.drawBmp(c, img_TitleBottom, 0, 0);
		GraphicsUtil.drawBmp(c, img_Title, 30, 30);

		GraphicsUtil.drawString(c, s_Title, img_Title.getWidth()+50, img_Title.getHeight()+35+47, mTitlePaint1);
		GraphicsUtil.drawString(c, s_Tishi, img_Title.getWidth()+50, img_Title.getHeight()+35+77, mTitlePaint2);

		drawMassage(c);
		drawImage(c);
		drawEdit(c);
		drawButtonGo(c);

		if(mIsBusy) { drawLoading(c); }
	}
	/**
	 * 绘制图片
	 */
	private void drawImage(Canvas c)
	{
		// The rounded clip keeps the scaled photo inside the box corners; the matrix already crops
		// it to fill the box.
		GraphicsUtil.drawRoundRect(c, rect_Imge, 20, 20, mRectSelectP);
		c.save();
		GraphicsUtil.clipRoundRect(c, path , rect_Imge, 20, 20, Path.Direction.CCW, paint_DrawBitmap);
		if(img_Pic!=null)
		{
			/**
			 * 绘制图片
			 */
			c.drawBitmap(img_Pic, mMatrix, paint_DrawBitmap);
		}
		// Restoring the saved canvas lifts the clip, so the rotate icon and later drawing are
		// not cut off.
		c.restore(); //恢复画布，取消剪裁区域
		GraphicsUtil.drawBmp(c, img_Turn, rect_Turn.left, rect_Turn.top);//绘制旋转图片按钮
	}

	private void drawEdit(Canvas c)
	{
		GraphicsUtil.drawRoundRect(c, rect_Edite , 20, 20, mRectSelectP);
		// Draws the tail from path_Point in the box colour, making the message box look like a
		// speech bubble.
		GraphicsUtil.path_Hollow(c, path, path_Point , mRectSelectP);
		if(ss_EditMessage!=null)
		{
			for(int intI=0;intI<ss_EditMessage.length;intI++)
			{
				// Line spacing is the current paint's descent minus ascent, so hint and user text
				// each use their own metrics.
				GraphicsUtil.drawString(c, ss_EditMessage[intI], rect_Edite.left+n_OffSetEditeX+5,rect_Edite.top+20+5+n_OffSetEditeX+intI*(paint_Obj.getFontMetrics().descent-paint_Obj.getFontMetrics().ascent), paint_Obj);
			}
		}
		GraphicsUtil.drawBmp(c, img_write, r_write.left, r_write.top);
	}

	/**
	 * Draws the photo panel, the recipient header and the chip strip; the flat rectangle covers
	 * the header's lower rounded corners with the strip colour so they join.
	 */
	private void drawMassage(Canvas c)
	{
		try
		{
			//绘制 联系人列表块
			GraphicsUtil.drawRoundRect(c, rBottom1, 20, 20, mRectBottomP);
			GraphicsUtil.drawRoundRect(c, rBottom3, 20, 20, mRectSelectP);
			GraphicsUtil.drawRoundRect(c, rBottom4, 20, 20, mRectBottomP);
			GraphicsUtil.drawRect(c, rBottom3.left, rBottom3.bottom - 32 , rBottom3.right, rBottom3.bottom + 10, mRectBottomP);

			c.save();
			GraphicsUtil.clipRect(c, rBottom1.left + 15, rBottom1.top, rBottom1.right - 15, rBottom1.bottom);
			c.restore(); //恢复画布，取消剪裁区域

			GraphicsUtil.drawBmp(c, img_addFriend, r_addFriend.left, r_addFriend.top);
			// Shows a prompt when no one is chosen, otherwise the choose text, the count and the
			// friend text.
			GraphicsUtil.drawString(c, txlName.size() == 0 ? StrUtil.getStringXML(R.string.blessFriend) : StrUtil.getStringXML(R.string.choose) + txlName.size() + StrUtil.getStringXML(R.string.friend)	,
					rBottom3.left + 17,  rBottom3.top + 22 + mActionTextP.getTextSize() + 0, mActionTextP);
			c.save();
			// Clips the strip 15 in from each side so chips scrolled past the edge are cut off.
			GraphicsUtil.clipRect(c, rBottom4.left + 15, rBottom3.top , rBottom4.right - 15, rBottom4.bottom);
			if(txlName!=null&&txlName.size()>0)
			{
				for (int i = txlName.size() - 1; i >= 0; --i)
				{
					// Relies on rFriend having at least as many entries as txlName, which
					// updateRfriend ensures after each list change.
					GraphicsUtil.drawRoundRect(c, rFriend[i].left + mSelectFriendX, rFriend[i].top, rFriend[i].right + mSelectFriendX, rFriend[i].bottom , 10, 10, mRectSelectP);
					GraphicsUtil.drawString(c, txlName.get(i),rFriend[i].left + 15 + mSelectFriendX,rFriend[i].top + 15 + mActionTextP.getTextSize(), mActionTextP);
					GraphicsUtil.drawBmp(c, bmpChooseCancel, rFriend[i].right + mSelectFriendX, rFriend[i].bottom, 3);
				}
			}

			c.restore(); //恢复画布，取消剪裁区域
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private void drawButtonGo(Canvas c)
	{
		// The pressed image shows while a press on Go is held; the label switches to the
		// go-and-share text when Weibo sharing is on.
		GraphicsUtil.drawBmp(c, n_selectIndex == INDEX_GO ? img_ButtonGo1 : img_ButtonGo, r_ButtonGO.centerX(), r_ButtonGO.centerY(), 3);
		GraphicsUtil.drawString(c, mOpenWeibo ? mGoAndShare : mGoStr, r_ButtonGO.centerX(), r_ButtonGO.centerY() + mGoPaint.getTextSize() / 2, mGoPaint);
		GraphicsUtil.drawBmp(c, mOpenWeibo ? img_ButtonWeibo1 : img_ButtonWeibo0, r_Weibo.left, r_Weibo.centerY(), 6);
	}
	 
	/**
	 * Keeps the Weibo toggle in step with broadcasts from the sharing code; registered in reset
	 * from onShow and unregistered in onHide.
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


	public void onHide(Bundle bundle)
	{
		Trace.i("LEN","Blessing  onHide .........");
		if(mWeiboChange != null)
		{
			CMainService.getInstance().unregisterReceiver(mWeiboChange);
		}
	}

	
	/**
	 * Polled once per frame: the press phase picks a target, the drag phase scrolls the chip
	 * strip, and the release phase fires an action only if the finger is still on the pressed
	 * target; it returns true only when key 2 was handled.
	 */
	public boolean onLogic()
	{
		if(KeyHandler.isKeyPressed(2))
		{
			// Leaves to the previous screen, or ends the activity when this screen is the only one
			// on the stack.
			if(CStack.getInstance().getStackSize()>1)
			{
				CStack.getInstance().back();
			}
			else
			{
				InteractiveActivity.gv.setRun(false);
				InteractiveActivity.start.finish();
			}
			return(true);
		}
		if(KeyHandler.isPointPressed())
		{
			p_downPointX = KeyHandler.downPoint.x;
			p_downPointY = KeyHandler.downPoint.y;
			if(Const.openWeiBo)
			{
				CShareView.getInstance().isPointPressed(p_downPointX , p_downPointY );
			}
			// The Weibo box is checked before the Go button because it lies inside it; its hit
			// area is widened by 10 on each side.
			if(p_downPointX > r_Weibo.left - 10 && p_downPointX < r_Weibo.right + 10 &&
					p_downPointY > r_Weibo.top - 10 && p_downPointY < r_Weibo.bottom + 10)
			{
				n_selectIndex = INDEX_OPENWEIBO;
			}
			else if(r_ButtonGO.contains(p_downPointX, p_downPointY))
			{
				n_selectIndex = INDEX_GO;
			}
			else if(rect_Imge.contains(p_downPointX, p_downPointY))
			{
				// Rotation happens on press; the count cycles 0,1,2,3,0, so a fourth tap after 3
				// gives 4 and wraps to 0, and the photo is decoded again from s_Path.
				n_TrunCount++;
				if((n_TrunCount)%4==0)
				{
					n_TrunCount=0;
				}
				createBitmaps();
			}
			else if(rect_Edite.contains(p_downPointX, p_downPointY))
			{
				// Installs the listener before showing input so the text comes back through
				// inputOver.
				InteractiveActivity.gv.setInputListener(mInputListener);  
				InteractiveActivity.gv.showInput(s_message);
			}
			else if(p_downPointY > r_addFriend.top - 10 && p_downPointY < r_addFriend.bottom + 10)
			{
				n_selectIndex = INDEX_ADD;
			}
			else if(txlName.size() > 0 && rFriend[rFriend.length - 1].right + bmpChooseCancel.getWidth() / 2 > rBottom4.right - 18)
			{
				if(p_downPointY > rFriend[0].top - 5 && p_downPointY < rFriend[0].bottom + 5)
				{
					mFriendMove = true;
					p_movePointX = p_downPointX;
					p_movePointY = p_downPointY;
				}
			}
			// A press on a cancel box counts only while the strip is nearly still; subtracting the
			// scroll converts the screen x into chip coordinates, and the x must also lie within
			// the visible strip.
			if(Math.abs(mMoveSpeed) < 3 && rCancel != null && txlName.size() > 0) //速度小不拖动时,响应取消被点击事件
			{
				for(int i = rCancel.length - 1; i >= 0; --i)
				{
					if(p_downPointX > rBottom3.left + 15 && p_downPointX < rBottom3.right - 15 && rCancel[i].contains(p_downPointX - mSelectFriendX, p_downPointY))
					{
						mFriendIndex = i;
						break;
					}
				}
			}
		}
		if(KeyHandler.isPointDraged())
		{
			final float moveX = KeyHandler.movePoint.x;
			final float moveY = KeyHandler.movePoint.y;
			if(Const.openWeiBo)
			{
				CShareView.getInstance().isPointDraged(Math.abs(moveX-p_downPointX) , Math.abs(moveY-p_downPointY) );
			}
			if(mFriendMove)
			{
				// Movement since the last frame; more than 3 pixels cancels a pending removal,
				// smaller jitter is treated as no movement.
				mMoveSpeed = moveX - p_movePointX;

				if(Math.abs(mMoveSpeed) > 3)
				{
					mFriendIndex = -1;
				}
				else
				{
					mMoveSpeed = 0;
				}
				p_movePointX = moveX;
				// Past either end the strip follows at half speed. If the last chip edge is 700
				// and the limit is 650, the left bound is -50, and beyond it a 10 pixel drag moves
				// the strip by 5.
				if(mSelectFriendX > 0 || mSelectFriendX < -(rFriend[rFriend.length - 1].right + bmpChooseCancel.getWidth() / 2 - (rBottom4.right - 18)))
				{
					mSelectFriendX += mMoveSpeed / 2;
				}
				else
				{
					mSelectFriendX += mMoveSpeed;
				}
			}
		}
	   	if(KeyHandler.isPointReleased())
			{
			final float upX = KeyHandler.upPoint.x;
			final float upY = KeyHandler.upPoint.y;
			if(Const.openWeiBo)
			{
				CShareView.getInstance().isPointReleased(upX , upY);
			}
			if(n_selectIndex == INDEX_OPENWEIBO && upX > r_Weibo.left - 10 && upX < r_Weibo.right + 10 &&
					upY > r_Weibo.top - 10 && upY < r_Weibo.bottom + 10)
			{
				// Reads the stored flag under key 9999 to learn whether Weibo is set up; if it is
				// not, the sharing dialog is shown instead of toggling.
				RMS  rms = new RMS(CMainService.getInstance().appContext, "FLYSPRITE@_OPEN_WEIBO_1.0");
				boolean     haveWeibo = rms.getBooleanofRMS(9999);
				rms.closeRMS();
				if(haveWeibo)
				{
					if(mOpenWeibo)
					{
						mOpenWeibo = false;
					}
					else
					{
						mOpenWeibo = true;
					}
				}
				else
				{
					CShareView.getInstance().showWeiBoDialog();
				}
			}
			else if(n_selectIndex == INDEX_GO && r_ButtonGO.contains(upX, upY))
			{  
				// Sending needs a network and at least one recipient; with no recipients the
				// release does nothing.
				if(NetUtil.isNetworkAvailable(CMainService.getInstance()))
				{
					if(txlName != null && txlName.size() > 0)
					{
						saveAndSendPic();
					}
				}
				else
				{
					CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.netunvailable));
				}
				n_selectIndex = -1;
			}
			else if(n_selectIndex == INDEX_ADD && upY > r_addFriend.top - 10 && upY < r_addFriend.bottom + 10)
			{
				n_selectIndex = -1; 
				// Opens the friend picker with the current recipients pre-selected, rebuilt from
				// the three parallel lists.
				CNaviFriendView cfv = new CNaviFriendView(true);
				cfv.setMessage(StrUtil.getStringXML(R.string.sendPicMessage));
				Bundle bundle = new Bundle();
				bundle.putString("none_selected", StrUtil.getStringXML(R.string.pic_not_select));
				if(txlUserId.size() > 0)
				{
					CUserDataBeanList   cul = new CUserDataBeanList();
					ArrayList<CUserDataBean>    al = new ArrayList<CUserDataBean>();
					for(int intI = 0; intI < txlUserId.size(); intI++)
					{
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
			}
			else if(mFriendIndex != -1 && rCancel[mFriendIndex].contains(upX - mSelectFriendX, upY))
			{
				txlName.remove(mFriendIndex);
				String phone = txlPhone.remove(mFriendIndex), userId = txlUserId.remove(mFriendIndex);
				// sendMessage sends to containUser and notContainUser, so the friend leaves them too.
				for(ArrayList<CUserDataBean> users : Arrays.asList(containUser, notContainUser))
					for(int intI = users.size() - 1; intI >= 0; intI--)
						if(TextUtils.equals(userId, users.get(intI).getS_UserId()) && TextUtils.equals(phone, users.get(intI).getS_Phone()))
							users.remove(intI);
				// Rebuilds the chip rectangles so later chips close the gap.
				updateRfriend();
				mFriendIndex = -1;
			}
			// Every release ends any drag and clears the pending button and removal, whether or
			// not an action fired.
			mFriendMove = false;
			n_selectIndex = -1;
			mFriendIndex = -1;
		}
		// Runs each frame so flings and spring-backs keep moving after the finger lifts.
		friendAutoMove();		
		return(false);
	}
	/**
	 * Each path either starts an upload, whose callback clears mIsBusy, or calls receiveException,
	 * which clears it at once.
	 */
	private void saveAndSendPic()
	{
          if(!mIsBusy)
          {           	  
	    	  mIsBusy=true;	    	  
	    	  if(mLoading == null)
				{
					// The loading sprite is created once and centred on the screen using the
					// service's scale factors.
					mLoading = CSpriteManager.loadUISprite(CMainService.getInstance(), 1026, true); 
					
					if(mLoading != null)
					{
						mLoading.setPostion(mSW * CMainService.getInstance().mZoomX / 2, mSH * CMainService.getInstance().mLayoutY / 2);
					}
				}
	    	  createSendImg();
	    	  // Without a decoded photo there is nothing to send, so the send is reported as
	    	  // failed.
	    	  if(img_Pic == null)
	    	  {
	    		  receiveException(null);
	    		  return;
	    	  }
			if(MyUtil.sdCardIsReady())
			{
				File dir = MyUtil.getSDSendPicFolder();
				// The time-based name is kept in s_TempName and the full path in s_AllName, so the
				// callbacks can rename or delete this file later.
				s_TempName=System.currentTimeMillis()+".png";
				File file = new File(dir, s_TempName);
				s_AllName=file.getAbsolutePath();
				Trace.i("LEN","s_AllName="+file.getAbsolutePath());
				try
				{
					FileOutputStream fos;
					fos = new FileOutputStream(file);
					img_SendPic.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					
					FileInputStream fis = new FileInputStream(file);
    					// The byte count from available is used as the file size.
    					long len = fis.available();
    					fis.close();
    					if(len > 200) 
    					{
    						// len is above 200 here, so the integer division gives 0, size becomes
    						// 0 and is raised to 65, and the picture is written again with that
    						// value.
    						long ratio = 200 / len;
    						
    						int size = (int)ratio*100;
    						
    						Trace.i("LEN", "size = " + size);
    						if(size < 65)
    						{
    							size = 65;
    						}

    						fos = new FileOutputStream(file);
    						img_SendPic.compress(Bitmap.CompressFormat.PNG, size, fos);
    						fos.close();
    					}
					
					Trace.i("LEN","图片保存成功");
					UploadSharePicFile  upf=new UploadSharePicFile();
					// Upload runs on its own thread and reports back through receiveSuccessResult,
					// receiveFailResult or receiveException.
					upf.startThread(file, this);
					return;
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					// A partly written file is deleted so no broken picture stays in the folder.
					e.printStackTrace();
					try
					{
						if(file.exists())
						{
							file.delete();
						}
					}
					catch(Exception e1){
						
					}
				}
			}
			// Nothing was saved, so no upload callback comes to clear the busy state.
			receiveException(null);
          }
	}
	
	
	/**
	 * Per-frame scroll physics for the chip strip: centring when everything fits, fling with decay
	 * after release, and spring back past either end.
	 */
	private void friendAutoMove()
	{
		if(txlName.size() == 0)
		{
			return;
		}
		// When all chips fit, the offset moves a sixth of the way to 0 each frame and snaps to 0
		// above -1; from -60 it goes to -50, then about -41.7. A positive offset snaps to 0 at
		// once.
		if(txlName.size() > 0 && rFriend[rFriend.length - 1].right + bmpChooseCancel.getWidth() / 2 < rBottom3.right - 18)
		{
			float speed = Math.abs(mSelectFriendX - (0)) / 6;
			mSelectFriendX += speed;
			if(mSelectFriendX >= -1)
			{
				mSelectFriendX = 0;
			}
			return;
		}
		if(!mFriendMove)
		{
			// A fling keeps 95 percent of its speed each frame inside the bounds, so 20 becomes 19
			// and then 18.05, and only 50 percent once past an end; it stops once the speed is 3
			// or less.
			if(Math.abs(mMoveSpeed) > 3)
			{
				if(mSelectFriendX > 0 || mSelectFriendX < -(rFriend[rFriend.length - 1].right + bmpChooseCancel.getWidth() / 2 - (rBottom3.right - 18)))
				{
					mMoveSpeed *= 0.5f;
					mSelectFriendX += mMoveSpeed;
				}
				else
				{
					mMoveSpeed *= 0.95f;
					mSelectFriendX += mMoveSpeed;
				}
			}
			else
			{
				// With no fling, an offset past the left end eases back toward 0 by a sixth per
				// frame and snaps at 1 or below.
				if(mSelectFriendX > 0)
				{
					float speed = Math.abs(mSelectFriendX - (0)) / 6;
					mSelectFriendX -= speed;

					if(mSelectFriendX <= 1)
					{
						mSelectFriendX = 0;
					}
				}
				else if(mSelectFriendX < -(rFriend[rFriend.length - 1].right + bmpChooseCancel.getWidth() / 2 - (rBottom3.right - 18)))
				{
					// Past the right end, the offset eases toward the left bound by a sixth of the
					// distance per frame and is clamped to it.
					float speed = Math.abs(mSelectFriendX - ((-(rFriend[rFriend.length - 1].right + bmpChooseCancel.getWidth() / 2 - (rBottom3.right - 18))))) / 6;
					mSelectFriendX += speed;
					if(mSelectFriendX >= -(rFriend[rFriend.length - 1].right + bmpChooseCancel.getWidth() / 2 - (rBottom3.right - 18)))
					{
						mSelectFriendX = -(rFriend[rFriend.length - 1].right + bmpChooseCancel.getWidth() / 2 - (rBottom3.right - 18));
					}
				}
			}
		}
	}

	/**
	 * Registers the Weibo receiver and replaces the recipients with any passed in; the chip
	 * rectangles are rebuilt only when a bundle is given.
	 */
	public void onShow(Bundle bundle)
	{
		Trace.i("LEN","PhoneImage onShow......");
		reset();
		clearFriend(false);
		if(bundle!=null)
			{
			
			// A non-empty imgPath becomes the source for every later decode and rotation.
			if(!TextUtils.isEmpty(bundle.getString("imgPath")))
			{
			s_Path=bundle.getString("imgPath");
			createBitmaps();
			}
			if(bundle.getBoolean("mChooseFriend"))
			  {
				  CUserDataBeanList cdb=(CUserDataBeanList)bundle.getSerializable("UserMessage");
				  for(int intI=0;intI<cdb.getList_Data().size();intI++)
				     {
					// Friends known to UserManager get in-app messages and the rest get SMS; all
					// three parallel lists are appended in the same order.
					if(UserManager.getInstance().containUser(cdb.getList_Data().get(intI).getS_UserId()))
							{
						       containUser.add(cdb.getList_Data().get(intI));
							}
						else
							{
						      notContainUser.add(cdb.getList_Data().get(intI));
							}
					txlName.add(cdb.getList_Data().get(intI).getS_Name());
					txlPhone.add(cdb.getList_Data().get(intI).getS_Phone());
					txlUserId.add(cdb.getList_Data().get(intI).getS_UserId());
				     }
			  }
			updateRfriend();
			}
	}

	/**
	 * With release true the lists become null, which only onDestroy does, as its last use of them.
	 */
	private void clearFriend(boolean release)
	{
		txlName.clear();
		txlPhone.clear();
		txlUserId.clear();
	
		containUser.clear();
		notContainUser.clear();
		if(release)
		{
			txlName = null; txlPhone = null; txlUserId = null;
			containUser = null; notContainUser = null;
		}
	}

	/**
	 * Sends the uploaded path to every recipient: in-app users through one CSendMsg of type 12,
	 * the others through one SMS batch with the download base URL and the path.
	 */
	private void sendMessage(String url)
	{
		// The path is given a leading slash so it joins Config.mDownResUrl cleanly.
		if(!url.startsWith("/"))
		{
			url = "/" + url;
		}
		CSendMsg   sendMsg=new CSendMsg();
		if(txlName!=null&&txlName.size()>0)
		{
			if(txlUserId != null)
			{
				if(txlUserId.size()>1)
				{
					// Several in-app recipients go as a list of user ids; a single one goes as one
					// id.
					if(containUser.size()!=0)//直接发送信息
					{
						if(containUser.size()>1)
						{
							ArrayList<String>   list_Uid = new ArrayList<String>();
							for(int intI=0;intI<containUser.size();intI++)
							{
								list_Uid.add(containUser.get(intI).getS_UserId());
							}
							sendMsg.sendMsgShare(list_Uid, url, s_message,12);
						}
						else
						{
							sendMsg.sendMsgShare(containUser.get(0).getS_UserId(), url, s_message,12);
						}
						CMainService.getInstance().sendSmackMsg(sendMsg);
					}

					if(notContainUser.size()!=0)//通过短信发送
					{
						// The map is keyed by phone number, so two recipients with the same phone
						// receive one SMS.
						Map<String, String>  mapSms = new HashMap<String, String>();
						for(int intI=0;intI<notContainUser.size();intI++)
						{
							mapSms.put(notContainUser.get(intI).getS_Phone(), StrUtil.getStringXML(R.string.send_sms_pic_message)+" "+Config.mDownResUrl+url);
						}
						SmsConnection sms = new SmsConnection(CMainService.getInstance().appContext);
						sms.setSmsBody(mapSms); 
						// The SMS batch is handed to the service with code 9011.
						CMainService.getInstance().sendMsg(9011, sms);
					}
				}
				else
				{
					if(containUser.size()!=0)//直接发送信息
					{
						sendMsg.sendMsgShare(containUser.get(0).getS_UserId(), url, s_message,12);
						CMainService.getInstance().sendSmackMsg(sendMsg);
					}

					if(notContainUser.size()!=0)//通过短信发送
					{
						Map<String, String>  mapSms = new HashMap<String, String>();
						for(int intI=0;intI<notContainUser.size();intI++)
						{
							mapSms.put(notContainUser.get(intI).getS_Phone(), StrUtil.getStringXML(R.string.send_sms_pic_message)+" "+Config.mDownResUrl+url);
						}
						SmsConnection sms = new SmsConnection(CMainService.getInstance().appContext);
						sms.setSmsBody(mapSms);
						CMainService.getInstance().sendMsg(9011, sms);
					}
				}
			}
		}
	}
	
	
	/**
	 * Lays the chips left to right: the first starts 17 in from the strip, each next one 15 after
	 * the previous, and each is the name width plus 30 wide. Names 40 and 60 wide give chips 70
	 * and 90 wide with a gap of 15.
	 */
	private void updateRfriend()
	{
		if(txlName != null && txlName.size() > 0)
		{
			int l = txlName.size();
			rFriend = new RectF[l];
			rCancel = new RectF[l];
			for(int i = 0; i < l; i+=1)
			{
				if(i > 0)
				{
					rFriend[i] = new RectF(rFriend[i - 1].right + 15, rFriend[i - 1].top, rFriend[i - 1].right + 15 + 30 + mActionTextP.measureText(txlName.get(i)), rFriend[i - 1].bottom);
				}
				else
				{
					rFriend[i] = new RectF(rBottom4.left + 17, rBottom3.bottom - 22, rBottom4.left + 17 + 30 + mActionTextP.measureText(txlName.get(i)), rBottom3.bottom + 30 + mActionTextP.getTextSize()-22);
				}
				// Each cancel hit box is centred on the chip's bottom-right corner and is twice
				// the icon size in each direction.
				rCancel[i] = new RectF(rFriend[i].right - bmpChooseCancel.getWidth(), rFriend[i].bottom - bmpChooseCancel.getHeight(), rFriend[i].right + bmpChooseCancel.getWidth(), rFriend[i].bottom + bmpChooseCancel.getHeight());
			}
		}
	}

	/**
	 * Subscribes to the Weibo open and close broadcasts; a registration failure is only logged.
	 */
	private void reset()
	{
		Trace.i("LEN","CModePhoneImage reset......");
		try
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.garnetia.share.open_weibo");
			filter.addAction("com.garnetia.share.close_weibo");
			CMainService.getInstance().registerReceiver(mWeiboChange, filter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Same as the back key, but when this is the last screen it also releases the screen's
	 * resources.
	 */
	public void onBack()
	{
		if(CStack.getInstance().getStackSize()>1)
		{
			CStack.getInstance().back();
		}
		else
		{
			InteractiveActivity.gv.setRun(false);
			InteractiveActivity.start.finish();
			onDestroy();
		}
	}

	private void releaseIcon()
	{
	}
	private String s_Path=null;
	/**
	 * Total rotation applied to the decoded photo in degrees: 0, 90, 180 or 270.
	 */
	int degree = 0;
	String s_TempName = null;
	String s_AllName = null;
	/**
	 * Decodes s_Path at reduced size, applies the EXIF turn plus the user's turns, stores the
	 * rotated size in n_ImgW and n_ImgH, and builds the preview matrix.
	 */
	private void createBitmaps()
	{
		if(TextUtils.isEmpty(s_Path))
		{
			Trace.i("LEN","路径为空");
		}
		else
		{
			if(MyUtil.sdCardIsReady())
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				//属性值为 true，是加载 BitMap 属性的基本信息。
				opts.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeFile(s_Path, opts);
				Trace.i("LEN","bitmap = null"+(bitmap==null));
				int Width = opts.outWidth;
				int Height = opts.outHeight;
				Trace.i("LEN","原始图片的宽度 = "+Width);
				Trace.i("LEN","原始图片的高度 = "+Height);
				
				try
				{
					boolean    ifPic =false;
					ExifInterface exif = null;
					exif = new ExifInterface(s_Path);
					int mm=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
					Trace.i("LEN","tag = "+mm);
					
					// EXIF orientation 6 adds a quarter turn to the user's turns, so three user
					// turns give 360, which is treated as 0.
					if(mm==6)
					{
						ifPic =true;
						degree = n_TrunCount * 90+90;
						if(degree == 360)
							degree = 0;
					}
					else
					{
						 degree = n_TrunCount * 90;
					}
					
					
					// Sample size from width over 400, else height over 600, else 1. A 3264 by
					// 2448 photo gives 8 and decodes to 408 by 306.
					int wS=Width/400;
					int hS=Height/n_MaxHeight;
					int intS;
			          if(wS <= 0)
			          {
			        	  if(hS <=0)
			        	  {
			        		  intS = 1;
			        	  }
			        	  else
			        	  {
			        		  intS = hS;
			        	  }
			          }
			          else
			          {
			        	  intS = wS;
			          }
					
					if(intS<=0)
					{
						intS=1;
					}
					opts.inSampleSize= intS;
					
					//属性值为 false，按采样比例加载完整的 Bitmap。
	             	opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(s_Path, opts);
					if(bitmap == null)
					{
						Trace.e("LEN","CModePhoneImage createBitmaps decode returned null");
						return;
					}
					Trace.i("LEN","新图片的宽度 = "+bitmap.getWidth() +" 新图片的高度 = "+bitmap.getHeight());
					// For 90 and 270 the width and height swap, so n_ImgW and n_ImgH always
					// describe the picture as displayed.
					switch(degree)
					{
					case 90:
						if(ifPic)
						{
							n_ImgW=bitmap.getHeight();
							n_ImgH=bitmap.getWidth();
						}
						else
						{
							n_ImgW=bitmap.getHeight();
							n_ImgH=bitmap.getWidth();
						}
						break;
                    case 270:
                    	if(ifPic)
						{
							n_ImgW=bitmap.getHeight();
							n_ImgH=bitmap.getWidth();
						}
						else
						{
							n_ImgW=bitmap.getHeight();
							n_ImgH=bitmap.getWidth();
						}
						break;
					default:
						if(ifPic)
						{
							n_ImgW=bitmap.getWidth();
							n_ImgH=bitmap.getHeight();
						}
						else
						{
							n_ImgW=bitmap.getWidth();
							n_ImgH=bitmap.getHeight();
						}
						break;
					}
					
					Trace.i("LEN","新图片的真正宽度 = "+n_ImgW +" 新图片的真正高度 = "+n_ImgH);
					if((degree != 0) && bitmap != null)
					{	
						Matrix m = new Matrix();
						m.postRotate(degree);
						
						if(img_Pic!=null) {img_Pic.recycle();}
						img_Pic =null;
						img_Pic = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
						Canvas mCanvas = new Canvas();
						mCanvas.setBitmap(img_Pic);//将mCanvas，mCanvas.drawBitmap方法内容全部画入
						mCanvas.drawBitmap(bitmap, m, paint_DrawBitmap);
					}
					else
					{
						if(img_Pic!=null) {img_Pic.recycle();}
						img_Pic =null;
						img_Pic = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas mCanvas = new Canvas();
						mCanvas.setDrawFilter(drafile);
						mCanvas.setBitmap(img_Pic);//将mCanvas，mCanvas.drawBitmap方法内容全部画入			
						mCanvas.drawBitmap(bitmap, 0, 0, paint_DrawBitmap);
					}
					if(bitmap!=null)
					{
						// The decoded source is recycled once img_Pic holds its own copy.
						bitmap.recycle();
					}
					if(img_Pic!=null)
					{
						if(mMatrix==null)
						{
							mMatrix=new Matrix();
						}
						mMatrix.reset();
						float          mZoomWidth, mZoomHeight, scaleWidth, scaleHeight, mZoom, x, y;
					    // Centre-crop fit: the larger of the two box-to-picture ratios is used so
					    // the picture covers the box. For a 200 by 200 box and a 408 by 306
					    // picture the ratios are 0.49 and 0.654, giving 266.7 by 200, shifted left
					    // so the overflow is split evenly.
					    mZoomWidth = ((rect_Imge.right - rect_Imge.left)*CMainService.getInstance().mZoomX)/ img_Pic.getWidth();
						mZoomHeight = ((rect_Imge.bottom - rect_Imge.top)*CMainService.getInstance().mLayoutY) / img_Pic.getHeight();
					    Trace.i("LEN", "mZoomWidth = " + mZoomWidth + ", mZoomHeight = " + mZoomHeight);
						mZoom = Math.max(mZoomWidth, mZoomHeight);
					    Trace.i("LEN", "mZoom = " + mZoom);
						scaleWidth = (img_Pic.getWidth() * mZoom);
						scaleHeight = (img_Pic.getHeight() * mZoom);
					    Trace.i("LEN", "scaleWidth = " + scaleWidth + ", scaleHeight = " + scaleHeight);
						mMatrix.postScale(mZoom, mZoom);
						x = ((rect_Imge.right + rect_Imge.left)*CMainService.getInstance().mZoomX - scaleWidth) / 2;
						y = ((rect_Imge.top + rect_Imge.bottom)*CMainService.getInstance().mLayoutY - scaleHeight) / 2;
					    Trace.i("LEN", "x = " + x + ", y = " + y);
						mMatrix.postTranslate(x,y);
					}
					}
					catch (IOException e)
					{
						e.printStackTrace();
						Trace.e("LEN","CModePhoneImage createBitmaps error "+e.toString());
						}
			}
			else
				{
					// Without an SD card the photo is not decoded again, so the turn count changes
					// but the preview does not.
					CMainService.getInstance().showToast("SD 卡不存在，无法旋转图片");
				}
		}
	}
	
	/**
	 * Composes the picture that is uploaded: the photo scaled to a width of 460, then the message
	 * box, then a clock icon and the time on a white rounded card.
	 */
	private void createSendImg()
	{
		if(img_Pic!=null)
		{
			boolean m_clip =false;
			
			// With a displayed size of 306 by 408 the scale is about 1.503, giving a photo 613
			// high, which is over 600 and so is cut to 600.
			float    mZoom = n_MaxWidth / n_ImgW;

			if((n_ImgH * mZoom)>(n_MaxHeight))
			{
				m_clip = true;
			}

			Matrix mm=new Matrix();
			mm.reset();
			mm.postScale(mZoom, mZoom);

			int n_NewWidth=(int)(n_ImgW * mZoom);

			String[]  ss_M=null;
			float n_Message=0;
			// With a message, space is added for the wrapped lines plus 20; a single line is sized
			// as two.
			if(TextUtils.isEmpty(s_message))
			{
				n_Message=0;
			}
			else
			{
				ss_M=StrUtil.splitStringByWidthIdentifier(s_message, (int)(n_MaxWidth-n_ShowPicLROffSet*2-n_ShowPicWenZiOffSetX*2), paint_Edit, null);
				int n_Count=ss_M.length;
				if(n_Count==1)
				{
					n_Count=2;
				}
				n_Message=n_Count*(paint_Edit.getFontMetrics().descent-paint_Edit.getFontMetrics().ascent);
				n_Message+=n_ShowPicWenZiOffSetY*2;
			}

			float totalHeight;
			if(m_clip)
			{
				final int n_MaxHeight = this.n_MaxHeight;
				// Card height is the photo height, or 600 when cut, plus 75 with a message or 55
				// without, plus the message space.
				totalHeight = n_MaxHeight + (!TextUtils.isEmpty(s_message)?n_NotImgHeight:(n_NotImgHeight-20)) + n_Message;
			}
			else
			{
				totalHeight = n_ImgH * mZoom + (!TextUtils.isEmpty(s_message)?n_NotImgHeight:(n_NotImgHeight-20)) + n_Message;
			}
			int n_NewHeitht = (int) totalHeight;

			if(img_SendPic!=null) {img_SendPic.recycle();}
				img_SendPic =null;
				img_SendPic = Bitmap.createBitmap(n_NewWidth,n_NewHeitht, Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas();
			mCanvas.setDrawFilter(drafile);
			mCanvas.setBitmap(img_SendPic);//将mCanvas，mCanvas.drawBitmap方法内容全部画入	

			///设置白色底色
			Paint paint_ShowPic=new Paint();
			paint_ShowPic.setColor(0xffffffff);
			RectF  rect_ShowPic=new RectF(0, 0,n_NewWidth,n_NewHeitht);
			mCanvas.drawRoundRect(rect_ShowPic, 10, 10, paint_ShowPic);
			RectF rect_ShowPic_Img2=new RectF(n_ShowPicLROffSet, n_ShowPicLROffSet, n_NewWidth-n_ShowPicLROffSet, (m_clip?n_MaxHeight:(n_ImgH * mZoom))+20);
			RectF rect_ShowPic_Img=new RectF(n_ShowPicLROffSet, n_ShowPicLROffSet, n_NewWidth-n_ShowPicLROffSet, (m_clip?n_MaxHeight:(n_ImgH * mZoom)));

//	绘制圆角，开始
		mCanvas.save();
		path.reset();
		// The rounded path runs 20 below the photo's clip rectangle, so after the two clips only
		// the top corners of the photo look rounded.
		path.addRoundRect(rect_ShowPic_Img2, 10, 10, Path.Direction.CW);
		path.close();
		mCanvas.clipPath(path);
//	绘制圆角，结束
		mCanvas.clipRect(rect_ShowPic_Img);
		mCanvas.drawBitmap(img_Pic, mm, paint_DrawBitmap);
		// The saved canvas is restored to lift the clip, so the message box and the time can be
		// drawn below the picture.
		mCanvas.restore(); //恢复画布，取消剪裁区域

		//	绘制文字，开始
		if(!TextUtils.isEmpty(s_message))
		{
			// Message box from 25 below the photo down to 50 above the card bottom, leaving the
			// last 50 for the time stamp.
			RectF rect_ShowWenZi=new RectF(n_ShowPicLROffSet, (m_clip?n_MaxHeight:(n_ImgH * mZoom))+n_ShowPicKuangOffSetY+20, n_MaxWidth-n_ShowPicLROffSet, n_NewHeitht-(n_NotImgHeight-n_ShowPicKuangOffSetY - 20));
			mCanvas.drawRoundRect(rect_ShowWenZi, 10, 10, mRectSelectP);
			for(int intI=0;intI<ss_M.length;intI++)
			{
				mCanvas.drawText(ss_M[intI], 5+n_ShowPicLROffSet+n_ShowPicWenZiOffSetX,(m_clip?n_MaxHeight:(n_ImgH * mZoom))+20+20+n_ShowPicKuangOffSetY+n_ShowPicWenZiOffSetY+intI*(paint_Edit.getFontMetrics().descent-paint_Edit.getFontMetrics().ascent), paint_Edit);
			}
		}
	    //	绘制文字，结束
		mCanvas.drawBitmap(img_Time, 20, n_NewHeitht-20-img_Time.getHeight(), mRectSelectP);
		// The time stamp uses the device's current local time when the card is composed.
		SimpleDateFormat df = new SimpleDateFormat("  yyyy-MM-dd   HH:mm");
		Date date = new Date(System.currentTimeMillis());
		String s_time=df.format(date);
		mCanvas.drawText(s_time, 20+img_Time.getWidth(), n_NewHeitht-20-2,paint_ShowTime);
		}
	}
	
	/**
	 * Dims the whole screen with translucent black and advances the loading sprite one frame.
	 */
	private void drawLoading(Canvas c)
	 {
			c.drawColor(0xaa000000);
			if(mLoading != null)
			{
				mLoading.onDraw(c);
				mLoading.update();
			}
	 }

/**
 * Upload finished: renames the local file to the server's file name, sends the server path to the
 * recipients, posts to Weibo if the feature and the toggle are both on, then resets and leaves the
 * screen.
 */
public void receiveSuccessResult(BaseResult json)
{
	String mLetterUploadPath = ((ImageUploadResult)json).getImage();
	Trace.i("LEN", "mLetterUploadPath = " + mLetterUploadPath);
	String name = mLetterUploadPath.substring(mLetterUploadPath.lastIndexOf('/')+1);
	Trace.i("LEN", "name = " + name);
	// The new name keeps the local folder and takes the last segment of the server path.
	String rename = s_AllName.substring(0, s_AllName.lastIndexOf('/')+1) + name;
	Trace.i("LEN", "rename = " + rename);
	try
	{
		File   renamedFile = new File(rename);
		File dir = MyUtil.getSDSendPicFolder();
		File     f = new File(dir, s_TempName);//按时间名字命名
		f.renameTo(renamedFile);
	}
	catch(Exception e)
	{
		Trace.e("LEN", "receiveSuccessResult error = " + e);
	}
	sendMessage(mLetterUploadPath);
	if(Const.openWeiBo && mOpenWeibo)
	{
		// sendMessage adds its own leading slash to its copy, so the path is added again here for
		// the Weibo URL.
		if(!mLetterUploadPath.startsWith("/"))
		{
			mLetterUploadPath = "/" + mLetterUploadPath;
		}
		Trace.i("LEN", "Config.mDownResUrl+mLetterUploadPath = " + Config.mDownResUrl+mLetterUploadPath);
		CShareControl.getInstance().SendWeiBo(s_message, Config.mDownResUrl+mLetterUploadPath);
	}
	CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.send_success));

	resetImg();
	
	if(CStack.getInstance().getStackSize()>1)
	{
		CStack.getInstance().back();
	}
	else
	{
		InteractiveActivity.gv.setRun(false);
		InteractiveActivity.start.finish();
	}
	// Cleared last so no second send can start while this screen is being left.
	mIsBusy = false;
}


public void receiveFailResult(BaseResult json)
{
	CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.send_failed));
	mIsBusy=false;
	deleteImg();
}

/**
 * Also called from saveAndSendPic with null when nothing could be saved or uploaded.
 */
public void receiveException(Exception e)
{
	CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.send_failed));
	mIsBusy=false;
	deleteImg();
}

/**
 * Removes the saved picture named s_TempName under Config.SDSendPic in external storage.
 */
private void deleteImg()
{
		if(MyUtil.sdCardIsReady())
		{
				{MyUtil.delFile(Environment.getExternalStorageDirectory()+Config.SDSendPic+s_TempName);}
		}
}

/**
 * Empties the recipients, puts the hint back in the message box and frees the composed picture;
 * s_message itself is left unchanged.
 */
private void resetImg()
{
	clearFriend(false);
	paint_Obj=paint_Default;
	ss_EditMessage=StrUtil.splitStringByWidthIdentifier(StrUtil.getStringXML(R.string.PicDefaultMessage), (int)(rect_Edite.right-rect_Edite.left-n_OffSetEditeX*2), paint_Default, null);
	if(img_SendPic!=null) {img_SendPic.recycle();}
	img_SendPic =null;
}
}
