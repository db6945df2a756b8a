/*
 * Runs a dialog in which the user picks between a newly built fairy and a previously selected one.
 * The constructor starts a background thread that loads sprites, bitmaps and strings while onDraw
 * shows a percentage counter. Loading then switches the state to the opening-box animation, and
 * onUpdate advances it until it ends and the choosing state lays out the hit rectangles. Tapping a
 * role frame sets pressedID and moves the selection markers; tapping OK calls chooseRole, which
 * saves or keeps the fairy data, uploads it and posts a message to CMainService. The loader thread
 * writes state, haveRes and the loaded resources that the draw, update and touch callbacks read.
 */
package com.garnetia.birth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.garnetia.R;
import com.garnetia.helper.db.LocalContactManager;
import com.garnetia.helper.db.UserManager;
import com.garnetia.mode.event.CClickEvent;
import com.garnetia.mode.event.CLongEvent;
import com.garnetia.mode.event.CMoveEvent;
import com.garnetia.mode.user.CUserData;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.SDCardInvalidException;
import com.garnetia.resource.provider.SpriteFileNotFoundException;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.MyUtil;
import com.garnetia.util.Trace;
import com.garnetia.view.CBaseView;
import com.garnetia.viewlistener.ISpriteControl;
import com.garnetia.viewlistener.ITouchEventListener;

/**
 * 设置精灵ID
 */
public class SetFairyIDViewControl implements ISpriteControl,
		ITouchEventListener {
	private final static String TAG = "Sam";
	/**
	 * Runs init() off the calling thread; onDestroy interrupts and joins it before releasing
	 * anything.
	 */
	private Thread loadThread;
	private final static int ST_LOADING = 0;
	private final static int ST_WAITE_CHOOSE_ROLE = 3;
	private final static int ST_OPENNING_GROUP_BOX = 5;
	/**
	 * Holds one of the three ST_ values and is only assigned at the end of setState.
	 */
	private int state;

	/**
	 * mNewSprite is built from the current user's figure and group; mOldSprite from the fairy
	 * selected in UserManager.
	 */
	private FlashSprite mNewSprite, mOldSprite;
	private FlashSprite groupBg;
	/**
	 * Both markers are hidden after loading and shown together over whichever role sprite was
	 * tapped.
	 */
	private FlashSprite chooseFlag1,chooseFlag2;
	
	/**
	 * Set only after every resource has loaded, so the touch, draw and update paths that check it
	 * never see half-loaded fields.
	 */
	private boolean haveRes = false;

	private int SW;
	private int SH;
	private Context mContext;
	private Bitmap bmpClose;
	private RectF rBtnOk,rNewBmp,rOldBmp;
	private Paint paintDialogNotice;
	/**
	 * -1 means no role chosen, 0 the new one, 1 the old one; it keeps the int default 0 until the
	 * choosing layout resets it.
	 */
	private int pressedID;
	private Bitmap bmpBtnOk, bmpBtnDefault,bmpBtnOkPressed, bmpChoosedRoleBg;
	private String chooseRoleNotice, newRoleNotice, oldRoleNotice;
	
	private static final int ABSOLTE_SW = 480;
	private static final int ABSOLTE_SH = 800;
	private static final boolean USE_AUTO_FIT_SCREEN = true;
	/**
	 * loadingPercent is the real progress set by init(); showPercent is the displayed value that
	 * onDraw moves towards it.
	 */
	private int loadingPercent;
	private int showPercent;

	/**
	 * Stay at 1.0 unless the service reports zooming; touch points are divided by them and sprite
	 * positions multiplied by them.
	 */
	private float zoomX;
	private float layoutY;
	
	/**
	 * True while OK is held, so onDraw shows the pressed bitmap.
	 */
	private boolean isDown;
	
	public SetFairyIDViewControl(Context context, CBaseView baseView) {
		this.mContext = context;
		loadingPercent = 0;
		showPercent = 0;

		isDown = false;
		haveRes = false;
		zoomX = 1.0f;
		layoutY = 1.0f;
		if (CMainService.getInstance().mIsZoom) {
			zoomX = CMainService.getInstance().mZoomX;
			layoutY = CMainService.getInstance().mLayoutY;
		}
		setState(ST_LOADING);
	}

	private void setState(int st) {
		try {
			Trace.i(TAG, st + "");
			switch (st) {
			case ST_LOADING:
				// Loading runs here so the UI thread can keep drawing the percentage.
				loadThread = new Thread() {
					public void run() {
						init();
					}
				};
				loadThread.start();

				break;

			case ST_WAITE_CHOOSE_ROLE: 
				pressedID = -1;   

				// The OK button is centred horizontally and sits 34 px above the box's bottom
				// edge, since the box is centred at SH/2; e.g. SW 480 and button width 150 give x
				// = 165.
				float x = (SW - bmpBtnOk.getWidth()) / 2;
				float y = (SH+groupBg.getCurrentFrameHeight()) / 2.0f - bmpBtnOk.getHeight()-34.0f;
				rBtnOk = new RectF(x, y, x + bmpBtnOk.getWidth(), y
						+ bmpBtnOk.getHeight());
				
				// Splits the space the two frames leave in the box into quarters; e.g. box width
				// 400 and frame width 120 give dx = 160 / 4 = 40.
				float dx = ( groupBg.getCurrentFrameWidth() - (bmpChoosedRoleBg.getWidth()*2))/4.0f;  
				Trace.d(TAG,"dx "+dx);
				// With SW 480, frame 120 and dx 40 the new frame starts at x = 240 - 120 - 40 + 4
				// = 84 and the old one at 240 + 40 - 19 = 261; both sit 65 px below the box's top
				// edge.
				x = (SW/2)-bmpChoosedRoleBg.getWidth()-dx+4.0f;   
				y = (SH/2)-(groupBg.getCurrentFrameHeight() / 2.0f) + 65.0f;   
				rNewBmp = new RectF(x, y, x + bmpChoosedRoleBg.getWidth(), y
						+ bmpChoosedRoleBg.getHeight());
				
				x = (SW/2)+dx-15.0f-4.0f;    
				rOldBmp = new RectF(x, y, x + bmpChoosedRoleBg.getWidth(), y
						+ bmpChoosedRoleBg.getHeight());
				
				Trace.i(TAG,
						"getCurrentFrameWidth "
								+ groupBg.getCurrentFrameWidth() + ","
								+ groupBg.getCurrentFrameHeight());
				Trace.i(TAG, "getCurrentFrameWidth "+SW+","+SH+",zoomX "+zoomX+",layoutY "+layoutY);
				 
				
				CSpriteManager.setSpTalkStart(mNewSprite); 
				// Each role sprite stands on its frame's bottom centre, 20 px up, scaled into
				// screen space.
				mNewSprite.setPostion(rNewBmp.centerX() * zoomX, (rNewBmp.bottom-20.0f) *layoutY);
				CSpriteManager.setSpTalkStart(mOldSprite);
				mOldSprite.setPostion(rOldBmp.centerX() * zoomX, (rOldBmp.bottom-20.0f) *layoutY);

				break;

			case ST_OPENNING_GROUP_BOX:
				groupBg.setActionID(0);
				groupBg.setVisible(true);

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when the switch threw, so the state advances regardless.
		state = st;

	}

	private void init() {
		try {
			// A second call leaves the loaded resources in place and only completes the progress
			// counters.
			if (haveRes) {
				loadingPercent = 100;
				showPercent = 100;
			} else {
				loadingPercent = 0;
				showPercent = 0;

				SW = CMainService.getInstance().mSW;
				SH = CMainService.getInstance().mSH;

				loadingPercent = 13;
				// The loadingPercent steps (13, 40, 70, 80, 90, 100) are what the counter in
				// onDraw animates towards.
				chooseFlag1 = CSpriteManager.loadSprite(mContext, 1004);  
				chooseFlag1.setVisible(false);
				
				chooseFlag2 = CSpriteManager.loadSprite(mContext, 1003);  
				chooseFlag2.setVisible(false);
				
				loadingPercent = 40;
				groupBg = CSpriteManager.loadSprite(mContext, 1010);
				// The box is centred on the screen and stays hidden until the opening state shows
				// it.
				groupBg.setPostion(SW >> 1, SH >> 1);
				groupBg.setVisible(false);

				CUserData u = CUserData.getSingleUser();
				try {
					mNewSprite = ResLoadUtil
							.getInstance()
							.getSprite(
									u.getFairyFigureID(),
									9988,
									u.convertMapToArray(),
									false);
				} catch (SDCardInvalidException e) {
					e.printStackTrace();
				} catch (SpriteFileNotFoundException e) {
					e.printStackTrace();
				}
				
				loadingPercent = 70;
				String txt = UserManager.getInstance().getSelectFairyGroupText();
				 
				try { 
					mOldSprite = ResLoadUtil.getInstance().getSprite(UserManager.getInstance().getSelectFairyFigureID(), 
							9988, 
							CUserData.convertMapToArray(txt), false);
				} catch (SDCardInvalidException e) {
					e.printStackTrace();
				} catch (SpriteFileNotFoundException e) {
					e.printStackTrace();
				}
				
				// If either role sprite failed to load, chooseRole runs straight away; pressedID
				// is still its default 0 here, so the else branch runs and posts 8012, while
				// haveRes stays false and the dialog never leaves the loading state.
				if (null == mOldSprite || null == mNewSprite) { 
					chooseRole(0); 
					return; 
				}

				loadingPercent = 80;
				// ************************* load resource ****************************************
				bmpBtnOk = BmpUtil.getLibBmp("image/cs_anniu10.png");
				bmpBtnOkPressed = BmpUtil.getLibBmp("image/cs_anniu11.png");
				bmpBtnDefault = BmpUtil.getLibBmp("image/cs_anniu12.png");  
				bmpChoosedRoleBg = BmpUtil.getLibBmp("image/cs_zbk01.png");
				loadingPercent = 90;

				chooseRoleNotice = MyUtil.getXmlStr(mContext,R.string.set_role_notice);
				newRoleNotice = MyUtil.getXmlStr(mContext,R.string.new_role_notice);
				oldRoleNotice = MyUtil.getXmlStr(mContext,R.string.old_role_notice);
				
				paintDialogNotice = new Paint(); 
				paintDialogNotice.setAntiAlias(true);
				paintDialogNotice.setColor(0xff855c36);
				paintDialogNotice.setStrokeWidth(18.0f); 
				paintDialogNotice.setTextSize(18.0f); 
				paintDialogNotice.setTextAlign(Paint.Align.CENTER); 

				// haveRes is set before the state change so onUpdate can start the box animation
				// as soon as state changes.
				haveRes = true;
				setState(ST_OPENNING_GROUP_BOX );

				loadingPercent = 100;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClickDown(CClickEvent event) {
		// The buttons are laid out only once the box has opened.
		if (haveRes && state == ST_WAITE_CHOOSE_ROLE) {
			PointF eventPoint = event.getNowDownPoint();
			float x = eventPoint.x;
			float y = eventPoint.y;
			x /= zoomX;
			y /= layoutY;
			
			 // The press only registers after a role has been chosen, matching the default,
			 // unpressable button drawn until then.
			 if(pressedID >= 0 && rBtnOk.contains(x, y)) { 
				isDown = true; 
			 }
		}
	}

	/**
	 * 精灵的 类型  0新的精灵  1 旧的精灵
	 * @param id
	 */
	private void chooseRole(int id){
		Trace.i(">>>>>", " == chooseRole==:"+id);
		// The branch depends on the field pressedID, not on the id argument, which is only traced.
		if(pressedID == 1){  
			int figureid = UserManager.getInstance().getSelectFairyFigureID();  
			String txt = UserManager.getInstance().getSelectFairyGroupText();  
			String fairyid = UserManager.getInstance().getSelectFairyID();  
			// Copies the selected fairy's figure, group text and ID into the current user, then
			// persists it both as fairy data and as login data.
			CUserData.getSingleUser().setFairyFigureID(figureid);  
			CUserData.getSingleUser().setFairyGroup(txt);
			CUserData.getSingleUser().setFairyId(fairyid);  
			UserManager.getInstance().saveFairyData(CUserData.getSingleUser());
			UserManager.getInstance().saveLoginUserData(CUserData.getSingleUser());  
			UserManager.getInstance().setFinishSelectFairyID(true);  
			
			LocalContactManager.getInstance().uploadFairyData();
			
			CMainService.getInstance().sendMsg(8013); 
		} else {
			// Keeps the new fairy as is and only marks the selection done before uploading.
			UserManager.getInstance().setFinishSelectFairyID(true);
			//上传
			LocalContactManager.getInstance().uploadFairyData();
			CMainService.getInstance().sendMsg(8012);   
		}
	}
	
	@Override
	public void onClickUp(CClickEvent event) {
		if (haveRes && state == ST_WAITE_CHOOSE_ROLE) {
			PointF eventPoint = event.getNowDownPoint();
			float x = eventPoint.x;
			float y = eventPoint.y;
			x /= zoomX;
			y /= layoutY;

			// OK is tested first, so a release on OK submits the current choice before the frames
			// are checked.
			if(pressedID >= 0 && rBtnOk.contains(x, y)) {
				// ok  
				isDown = false;
				chooseRole(pressedID); 
				
			} else if(rNewBmp.contains(x, y)){   //点击 NEW 
				pressedID = 0; 
				chooseFlag1.setVisible(true); 
				chooseFlag2.setVisible(true); 
				// Both markers are placed on the tapped sprite's position, which is already in
				// screen space.
				chooseFlag1.setPostion(mNewSprite.getX(), mNewSprite.getY());
				chooseFlag2.setPostion(mNewSprite.getX(), mNewSprite.getY());
			} else if(rOldBmp.contains(x, y)){  //点击 old
				pressedID = 1;
				chooseFlag1.setVisible(true); 
				chooseFlag2.setVisible(true); 
				chooseFlag1.setPostion(mOldSprite.getX(), mOldSprite.getY());
				chooseFlag2.setPostion(mOldSprite.getX(), mOldSprite.getY());
			}  
		}
	}

	@Override
	public boolean onLongPressed(CLongEvent event) {
		return false;
	}

	@Override
	public void onMove(CMoveEvent event) {
		int st = event.getEventState();
		// When the move event reports state 102, isDown is cleared so the OK button is drawn
		// unpressed again.
		if (st == 102) {
			isDown = false;
		}
	}

	@Override
	public void onPreDraw() {

	}

	@Override
	public void onDraw(Canvas c, float zoomX, float zoomY, float offx, float offy) {
		try { 
			// Dims whatever lies behind the dialog before each state draws over it.
			c.drawColor(0x77000000);
			if (state == ST_LOADING) {
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setColor(0xff00ff00);
				p.setTextSize(32.0f);
				p.setTextAlign(Paint.Align.CENTER);

				GraphicsUtil.drawString(c, showPercent + "%", SW >> 1,
						SH >> 1, p);
				// The counter jumps by 5 while it trails by more than 30, then by 1; e.g. loading
				// 40 from 0 shows 5, 10, then 11, 12 and so on up to 40.
				if (showPercent < loadingPercent) {
					if (loadingPercent - showPercent > 30) {
						showPercent += 5;
					} else {
						showPercent++;

						if (showPercent >= 100) {
							showPercent = 100;
						}
					}
				}
			} else if (haveRes) {
				switch (state) {

				case ST_WAITE_CHOOSE_ROLE:
					
					// The box's stored position is in layout space, so it is scaled before the
					// view offset is added.
					groupBg.onDraw(c, toZoomX(groupBg.getX()) + offx,
							toZoomY(groupBg.getY()) + offy);   
 
					// Until a role is chosen, the default bitmap is drawn in place of OK.
					if(pressedID >= 0)
						GraphicsUtil.drawBmp(c, isDown ? bmpBtnOkPressed:bmpBtnOk,rBtnOk.left, rBtnOk.top);
					else 
						GraphicsUtil.drawBmp(c, bmpBtnDefault,rBtnOk.left, rBtnOk.top);
					float y = rBtnOk.top - 15.0f;
					if(null != chooseRoleNotice)
						GraphicsUtil.drawString(c, chooseRoleNotice,SW>>1,y,paintDialogNotice);

					// 两个按钮  
					if(null != bmpChoosedRoleBg && null != rOldBmp && null != rNewBmp){
						GraphicsUtil.drawBmp(c, bmpChoosedRoleBg, rNewBmp.left, rNewBmp.top);  
						GraphicsUtil.drawBmp(c, bmpChoosedRoleBg, rOldBmp.left, rOldBmp.top); 
					}
					
					GraphicsUtil.drawString(c, newRoleNotice,rNewBmp.centerX() , rNewBmp.top-15.0f,paintDialogNotice);
					GraphicsUtil.drawString(c, oldRoleNotice,rOldBmp.centerX() , rOldBmp.top-15.0f,paintDialogNotice);

					if(null != mNewSprite){
						mNewSprite.onDraw(c);
						mNewSprite.update();
					}
					if(null != mOldSprite){
						mOldSprite.onDraw(c);
						mOldSprite.update();
					}
					
					// Markers are drawn last so they sit over the role sprites.
					if(pressedID >= 0){    //设置选中 了  
						chooseFlag1.onDraw(c);
						chooseFlag1.update();
						
						chooseFlag2.onDraw(c);
						chooseFlag2.update();
					}
					break;

				case ST_OPENNING_GROUP_BOX:

					groupBg.onDraw(c, toZoomX(groupBg.getX()) + offx,
							toZoomY(groupBg.getY()) + offy);

					break;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPreUpdate() {

	}

	@Override
	public void onUpdate() { 
		if (haveRes) {
			try {
				switch (state) {

				case ST_OPENNING_GROUP_BOX:
					// Once the box's opening animation has ended, the choosing layout is built;
					// until then each update advances it one step.
					if (groupBg.isActionEnd()) {
						setState(ST_WAITE_CHOOSE_ROLE);

					} else {
						groupBg.update();
					}

					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		Trace.i(TAG, " SeFairyIDView onDestroy ......");
		newRoleNotice = oldRoleNotice = null;
		// Interrupts the loader and keeps retrying join until it returns, so init() has stopped
		// before resources are released.
		if (loadThread != null) {
			try {
				loadThread.interrupt();
			} catch (Exception e) {
			}

			boolean retry = true;

			while (retry) {
				try {
					loadThread.join();
					retry = false;
				} catch (Exception e) {
				}
			}

			loadThread = null;
		}
		// Resources are released only when loading finished; haveRes is cleared first so the other
		// callbacks stop using them.
		if (haveRes)
		{
			haveRes = false;

			if (chooseFlag1 != null) {
				CSpriteManager.releaseSprite(chooseFlag1);
				chooseFlag1 = null;
			}
			if (chooseFlag2 != null) {
				CSpriteManager.releaseSprite(chooseFlag2);
				chooseFlag2 = null;
			}
			if (groupBg != null) {
				groupBg.onDestroy();
				groupBg = null;
			}

			if (mNewSprite != null) {
				CSpriteManager.releaseSprite(mNewSprite);
				mNewSprite = null;
			}

			if (mOldSprite != null) {
				CSpriteManager.releaseSprite(mOldSprite);
				mOldSprite = null;
			}
 
			paintDialogNotice = null;
			rBtnOk = rNewBmp = rOldBmp = null;

			chooseRoleNotice = null;
			// release bmp  
			bmpBtnOk = MyUtil.recycleBitmap(bmpBtnOk);
			bmpBtnOkPressed = MyUtil.recycleBitmap(bmpBtnOkPressed);
			bmpChoosedRoleBg = MyUtil.recycleBitmap(bmpChoosedRoleBg);
 
			bmpChoosedRoleBg = MyUtil.recycleBitmap(bmpChoosedRoleBg);
			bmpClose = MyUtil.recycleBitmap(bmpClose);
			paintDialogNotice = null;
		}
	}
	
	/**
	 * Maps a layout-space x to screen space with the zoom taken from CMainService.
	 */
	private float toZoomX(float x)
	{
		return zoomX * x;
	}
	
	private float toZoomY(float y)
	{
		return layoutY * y;
	}

	@Override
	public void setSprite(FlashSprite sp) { 
	}

	@Override
	public void setSprite(FlashSprite sp1, FlashSprite sp2) {
		
	}

	@Override
	public void setName(String name1, String name2) {
		
	}

	@Override
	public void setText(String text) {
		
	}

}
