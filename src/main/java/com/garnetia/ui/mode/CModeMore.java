/*
 * Shows a settings-style menu screen as a grid of tiles: friends, more applications, exit/show,
 * sound, about, and one slot that holds either a download tile or an install tile. init loads
 * pooled bitmaps and computes the tile rectangles, and onShow calls reset to read the stored
 * version record into three state flags. drawNeiRong paints the tiles from those flags and, while
 * a download runs, also polls DownApkTask each frame to move between the download, in-progress and
 * install states. onLogic turns a touch press and its release into an action, and onDestroy hands
 * the pooled bitmaps back.
 */
package com.garnetia.ui.mode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;

import com.garnetia.R;
import com.garnetia.helper.rms.CVersionRms;
import com.garnetia.httpx.DownApkTask;
import com.garnetia.service.CMainService;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviFriendView;
import com.garnetia.ui.navigation.CNaviMoreApplications;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.MyUtil;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;

import java.io.File;

public class CModeMore extends CTemplateView {
	/**
	 * Values for n_selectIndex. INDEX_SHOW picks the exit/show tile in r_neirongExit.
	 * INDEX_DOWNLOAD and INDEX_INSTALL share the rDownload rectangle, and the current flags decide
	 * which of the two it stands for.
	 */
	private static final int INDEX_FRIEND = 0;
	private static final int INDEX_MOREAPPLICATION = 1;
	private static final int INDEX_SHOW = 2;
	private static final int INDEX_SOUND = 3;
	private static final int INDEX_DOWNLOAD = 4;
	private static final int INDEX_INSTALL = 5; 
	private static final int INDEX_ABOUT = 6; 
	private Paint mButtonBarP;

	/**
	 * Tile rectangles set in init: each row has three columns of width w, the img_bottom1 width.
	 * Column i runs from (w+33)*i+33 to (w+33)*(i+1), which leaves a 33-pixel gap before every
	 * tile.
	 */
	private RectF r_friend, r_more, r_neirongExit, r_About;
	private Bitmap img_TitleBottom;

	private Bitmap img_title;
	private RectF rProcess = null;
	private Paint mProcess;
	private RectF rDownload = null,rSound;
	private Bitmap img_friend, img_more, img_exit, img_show,bmpAbout,bmpAboutWord;
	private Bitmap img_friendword, img_moreword, img_exitword, img_showword,bmpDownloadword,bmpInstallword;
	private Bitmap img_soundOn,img_soundOff,img_soundword;
	private Bitmap img_bottom1, img_bottom2;
	private Bitmap bmpApkDown,bmpApkDownBar,bmpApkDownBottom,bmpDownload,bmpInstall;
	private float p_movePointX;
	private float p_movePointY;
	private float p_downPointX;
	private float p_downPointY;
	
	/**
	 * Total update size read from the version record in reset. It is the divisor for the progress
	 * bar length.
	 */
	long mApkSize;
	/**
	 * Download state: isNeedDown offers a download, isApkDowning shows the progress bar, and
	 * isNeedInstall offers the install tile. reset and drawNeiRong set at most one of them to
	 * true.
	 */
	boolean isNeedDown,isApkDowning,isNeedInstall;
	/**
	 * Tile chosen on touch press, or -1 for none. onLogic sets it to -1 again at the end of every
	 * release.
	 */
	private int n_selectIndex = -1;

	/**
	 * Points at the live instance. The constructor and init set it, and onDestroy clears it.
	 */
	public static CModeMore more = null;

	public CModeMore() {
		Trace.i("Zero", "CMore new........");
		more=this;
	}

	/**
	 * Must run before paint or onLogic, because both read the rectangles and bitmaps built here.
	 * Any exception is only printed, which leaves later fields null.
	 */
	public void init() {
		Trace.i("Zero", "CMore init........");
		try {
			more=this;
			mButtonBarP = new Paint();
			mButtonBarP.setColor(0x28000000);
			mButtonBarP.setStyle(Paint.Style.FILL);
			
			img_title = BmpUtil.getLibBmpPool("image/hongdi_dwz04.png");
			img_TitleBottom = BmpUtil.getLibBmpPool("image/hongdi01.png");

			img_bottom1 = BmpUtil.getLibBmpPool("image/kuang01.png");
			img_bottom2 = BmpUtil.getLibBmpPool("image/kuang02.png");
			
			img_friend = BmpUtil.getLibBmpPool("image/kuang_tp01.png");
			img_friendword = BmpUtil.getLibBmpPool("image/kuang_wz01.png");
			img_more = BmpUtil.getLibBmpPool("image/kuang_tp02.png");
			img_moreword = BmpUtil.getLibBmpPool("image/kuang_wz02.png");
			img_exit = BmpUtil.getLibBmpPool("image/kuang_tp03.png");
			img_exitword = BmpUtil.getLibBmpPool("image/kuang_wz03.png");
			img_show = BmpUtil.getLibBmpPool("image/kuang_tp06.png");
			img_showword = BmpUtil.getLibBmpPool("image/kuang_wz06.png");
			
			bmpDownload=BmpUtil.getLibBmpPool("image/kuang_tp07.png");
			bmpInstall=BmpUtil.getLibBmpPool("image/kuang_tp05.png");
			bmpDownloadword=BmpUtil.getLibBmpPool("image/kuang_wz07.png");
			bmpInstallword=BmpUtil.getLibBmpPool("image/kuang_wz05.png");
			
			img_soundOn=BmpUtil.getLibBmpPool("image/kuang_tp04.png");
			img_soundOff=BmpUtil.getLibBmpPool("image/kuang_tp041.png");
			img_soundword=BmpUtil.getLibBmpPool("image/kuang_wz04.png");
			
			bmpAbout=BmpUtil.getLibBmpPool("image/kuang_tp08.png");
			bmpAboutWord=BmpUtil.getLibBmpPool("image/kuang_wz08.png");
			
			// First row starts 33 pixels below the title bar. Example: w=100 and a title bar 80
			// high give r_friend (33,113)-(133,113+h), r_more from x=166 to 266, and r_neirongExit
			// from x=299 to 399.
			r_friend = new RectF(
					33.0f,
					img_TitleBottom.getHeight() + 33,
					img_bottom1.getWidth() + 33,
					img_TitleBottom.getHeight() + 33
							+ img_bottom1.getHeight());

			r_more = new RectF(
					img_bottom1.getWidth() + 33 + 33,
					img_TitleBottom.getHeight() + 33,
					(img_bottom1.getWidth() + 33) * 2,
					img_TitleBottom.getHeight() + 33
							+ img_bottom1.getHeight());

			r_neirongExit = new RectF(
					(img_bottom1.getWidth() + 33) * 2 + 33,
					img_TitleBottom.getHeight() + 33,
					(img_bottom1.getWidth() + 33) * 3,
					img_TitleBottom.getHeight() + 33
							+ img_bottom1.getHeight());

			// Second row uses the same three columns and starts 50 pixels below the bottom of the
			// first row.
			rSound= new RectF(
					33.0f,
					r_friend.bottom+50f,
					img_bottom1.getWidth() + 33,
					r_friend.bottom+50f
							+ img_bottom1.getHeight());
			
			
			r_About = new RectF(
					img_bottom1.getWidth() + 33 + 33,
					r_friend.bottom+50f,
					(img_bottom1.getWidth() + 33) * 2,
					r_friend.bottom+50f
							+ img_bottom1.getHeight());
			
			rDownload = new RectF(
					(img_bottom1.getWidth() + 33) * 2 + 33,
					r_friend.bottom+50f,
					(img_bottom1.getWidth() + 33) * 3,
					r_friend.bottom+50f
							+ img_bottom1.getHeight());
			
			bmpApkDown=BmpUtil.getLibBmpPool("image/updatebar01.png");
			bmpApkDownBar=BmpUtil.getLibBmpPool("image/updatebar.png");
			bmpApkDownBottom=BmpUtil.getLibBmpPool("image/updatebarbottom.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Recomputes the flags from the stored version record. Because onShow calls it, each showing
	 * of the screen reflects the current download state.
	 */
	public void reset()
	{
		Trace.i("Zero", "CMore reset.....");
		try {
			isNeedInstall=false;
			isNeedDown=false;
			isApkDowning=false;
			CVersionRms crms=new CVersionRms(CMainService.getInstance().appContext );
			mApkSize= crms.getVersionSize();
			// Counts as downloading only when the task reports it and the stored size is positive,
			// so the progress bar never divides by a zero size.
			isApkDowning=(DownApkTask.getInstance().getApkDowning()&&mApkSize>0);
			if (!isApkDowning)
			{
			// When no download is running, install wins if the download finished and the SD card
			// is ready. Otherwise a download is offered if a newer version exists that has not
			// finished downloading.
			isNeedInstall=crms.getIsDownFinished()&&MyUtil.sdCardIsReady() ;
				if (!isNeedInstall)
					isNeedDown=crms.getIsNewVersion()&& !crms.getIsDownFinished();
			}
			crms.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Paints in layers: background colour, then the title bar and title image, then the tiles.
	 */
	public void paint(Canvas c) {
		try {
			c.drawColor(0xFFF2EEE8);
			
			drawButton(c);

			GraphicsUtil.drawBmp(c, img_TitleBottom,
					0.0f, 0.0f);
			
			GraphicsUtil.drawBmp(c, img_title,
					30.0f, 30.0f);

			drawNeiRong(c);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void drawButton(Canvas c) {
	}

	// Anchor 3 centres the bitmap on the point; anchor 17 centres it horizontally below the point.
	private void drawNeiRong(Canvas c) {
		try {
			// A tile's frame shows img_bottom2 while that tile is the pressed selection, and
			// img_bottom1 otherwise.
			GraphicsUtil.drawBmp(c, n_selectIndex == INDEX_FRIEND ? img_bottom2
					: img_bottom1, r_friend.left, r_friend.top);
			GraphicsUtil.drawBmp(c, img_friend, r_friend.centerX(),
					r_friend.centerY(),3);
			GraphicsUtil.drawBmp(c, img_friendword, r_friend.centerX(),
					r_friend.bottom + 10.0f,17);

			GraphicsUtil.drawBmp(c,
					n_selectIndex == INDEX_MOREAPPLICATION ? img_bottom2
							: img_bottom1, r_more.left, r_more.top);
			GraphicsUtil.drawBmp(c, img_more, r_more.centerX(),
					r_more.centerY(),3);
			GraphicsUtil.drawBmp(c, img_moreword, r_more.centerX(),
					r_more.bottom + 10.0f,17);

			GraphicsUtil.drawBmp(c, n_selectIndex == INDEX_SHOW ? img_bottom2
					: img_bottom1, r_neirongExit.left, r_neirongExit.top);
			// While the service runs in the background, this tile shows the show image and text
			// instead of the exit ones, and onLogic acts on the same flag.
			GraphicsUtil.drawBmp(c,
					CMainService.getInstance( ).isRuntimeInBackGround ? img_show :img_exit  , r_neirongExit
							.centerX(), r_neirongExit.centerY(),3);
			GraphicsUtil.drawBmp(c,
					CMainService.getInstance( ).isRuntimeInBackGround ? img_showword :img_exitword , r_neirongExit
							.centerX(), r_neirongExit.bottom + 10.0f,17);

			
			GraphicsUtil.drawBmp(c, n_selectIndex == INDEX_SOUND ? img_bottom2
					: img_bottom1, rSound.left, rSound.top);
			// Icon follows the sound switch's current state, so a toggle in onLogic shows on the
			// next frame.
			GraphicsUtil.drawBmp(c, CMainService.getInstance( ).sound.getSwicth()?img_soundOn:img_soundOff,
					rSound.centerX(), rSound.centerY(),3);
			GraphicsUtil.drawBmp(c, img_soundword, rSound.centerX(),
					rSound.bottom + 10.0f,17);
			
			GraphicsUtil.drawBmp(c, n_selectIndex == INDEX_ABOUT ? img_bottom2
					: img_bottom1, r_About.left, r_About.top);
			GraphicsUtil.drawBmp(c, bmpAbout,
					r_About.centerX(), r_About.centerY(),3);
			GraphicsUtil.drawBmp(c, bmpAboutWord, r_About.centerX(),
					r_About.bottom + 10.0f,17);
			
			
			// The shared slot shows the download tile while a download is offered or running.
			// Install appears there only when neither is true.
			if (isNeedDown||isApkDowning) {
				GraphicsUtil.drawBmp(c, n_selectIndex == INDEX_DOWNLOAD ? img_bottom2
						: img_bottom1, rDownload.left, rDownload.top);
				GraphicsUtil.drawBmp(c, bmpDownload,
						rDownload.centerX(), rDownload.centerY(),3);
				GraphicsUtil.drawBmp(c, bmpDownloadword, rDownload.centerX(),
						rDownload.bottom + 10.0f,17);
				
				// Download was offered, but the task may have started since then. Re-checking here
				// switches to the progress bar without calling reset again.
				if ( isNeedDown)
				{
					isApkDowning=DownApkTask.getInstance().getApkDowning();
					if (isApkDowning)
						isNeedDown=false;
				}
				if (isApkDowning )
				{
					isNeedDown=false;
					if (rProcess==null)
					{
				        // Places the bar near the bottom of the tile: the frame height minus 8 is
				        // scaled by mBmpZoom/mLayoutY, and the bar runs from 20 to 8 pixels above
				        // that offset. The rectangle is built once and kept until onDestroy nulls
				        // it.
				        float y=(img_bottom1.getHeight()- 8)*CMainService.getInstance().mBmpZoom
				        		/CMainService.getInstance().mLayoutY;
						// Left edge centres the bar-background width inside the tile. The right
						// edge set here is replaced every frame before it is used.
						rProcess=new RectF(rDownload.left
								+(rDownload.width()-bmpApkDownBottom.getWidth())/2.0f
								,rDownload.top+y-20
								,rDownload.left -(rDownload.width()-bmpApkDownBottom.getWidth())/2.0f
								,rDownload.top +y-8
								);
					}
					if (mProcess==null)
					{
						mProcess=new Paint();
						mProcess.setColor(0xFF00FF00);
						mProcess.setStyle(Paint.Style.FILL);
					}
					// On completion the record decides the next state: a record still flagged as a
					// new version goes back to offering a download, and any other value offers
					// install. The bar is still drawn once more in this frame.
					if (DownApkTask.getInstance().getApkDownFinish())
					{
						CVersionRms crms=new CVersionRms(CMainService.getInstance().appContext);
						if (crms.getIsNewVersion())
						{
							isNeedDown=true;
							isApkDowning=false;
							isNeedInstall=false;
						}
						else
						{
							isNeedDown=false;
							isApkDowning=false;
							isNeedInstall=true;
						}
						crms.close();
					}

					// Example: bar width 200, knob width 10 and zoom 1 give totallen 180, so 50 of
					// 100 bytes gives len 90. When mApkSize is 0 the length is 0.
					float size= DownApkTask.getInstance().getDownSize() ;
					float totallen=(bmpApkDownBar.getWidth()-bmpApkDown.getWidth()*2)
							*CMainService.getInstance().mBmpZoom;
					float len=mApkSize>0?size*totallen/mApkSize:0;

					mProcess.setStyle(Paint.Style.STROKE);
					rProcess.right=rProcess.left+len;
	
					GraphicsUtil.drawBmp(c, bmpApkDownBottom,
							rProcess.left, rProcess.top);
					
					// The clip reveals only the left part of the full bar image, up to right plus
					// the knob width. save/restore keeps that clip from cutting the knob and later
					// draws.
					c.save();
					GraphicsUtil.clipRect(c, rProcess.left, rProcess.top
							, rProcess.right+bmpApkDown.getWidth()
							, rProcess.top+bmpApkDownBottom.getHeight());
					
					GraphicsUtil.drawBmp(c, bmpApkDownBar,
							rProcess.left, rProcess.top);
					
					c.restore();

					
					GraphicsUtil.drawBmp(c, bmpApkDown,
							rProcess.right+bmpApkDown.getWidth(), rProcess.top);
					
				}
				else
				{
					// Download is offered but not yet running, so poll the task and let the next
					// frame switch to the progress bar.
					isApkDowning=DownApkTask.getInstance().getApkDowning();
				}
				
			}
			else
			if (isNeedInstall) {
				GraphicsUtil.drawBmp(c, n_selectIndex == INDEX_INSTALL ? img_bottom2
						: img_bottom1, rDownload.left, rDownload.top);
				GraphicsUtil.drawBmp(c, bmpInstall,
						rDownload.centerX(), rDownload.centerY(),3);
				GraphicsUtil.drawBmp(c, bmpInstallword, rDownload.centerX(),
						rDownload.bottom + 10.0f,17);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Releases each pooled bitmap by the same path init used to load it, and nulls most
	 * rectangles.
	 */
	@Override
	public void onDestroy() {
		try{
			Trace.i("Zero", "CMore Destroy......");
			more=null;
			img_TitleBottom=BmpUtil.releasBmpPool("image/hongdi01.png");
			img_title =BmpUtil.releasBmpPool("image/hongdi_dwz04.png");
			img_friend =BmpUtil. releasBmpPool("image/kuang_tp01.png");
			img_friendword = BmpUtil.releasBmpPool("image/kuang_wz01.png");
			img_more = BmpUtil.releasBmpPool("image/kuang_tp02.png");
			img_moreword = BmpUtil.releasBmpPool("image/kuang_wz02.png");
			img_exit = BmpUtil.releasBmpPool("image/kuang_tp03.png");
			img_exitword =BmpUtil. releasBmpPool("image/kuang_wz03.png");
			img_show = BmpUtil.releasBmpPool("image/kuang_tp06.png");
			img_showword =BmpUtil. releasBmpPool("image/kuang_wz06.png");
			img_bottom1 = BmpUtil.releasBmpPool("image/kuang01.png");
			img_bottom2 =BmpUtil. releasBmpPool("image/kuang02.png");
			r_friend = null;
			r_more = null;
			rProcess=null ;
			r_neirongExit = null;
			mButtonBarP = null;
			
			bmpDownload=BmpUtil.releasBmpPool("image/kuang_tp07.png");
			bmpInstall=BmpUtil.releasBmpPool("image/kuang_tp05.png");
			bmpDownloadword=BmpUtil.releasBmpPool("image/kuang_wz07.png");
			bmpInstallword=BmpUtil.releasBmpPool("image/kuang_wz05.png");
			rDownload = null;
			
			img_soundOn=BmpUtil.releasBmpPool("image/kuang_tp04.png");
			img_soundOff=BmpUtil.releasBmpPool("image/kuang_tp041.png");
			img_soundword=BmpUtil.releasBmpPool("image/kuang_wz04.png");
			rSound=null;
			
			bmpApkDown=BmpUtil.releasBmpPool("image/updatebar01.png");
			bmpApkDownBar=BmpUtil.releasBmpPool("image/updatebar.png");
			bmpApkDownBottom=BmpUtil.releasBmpPool("image/updatebarbottom.png");

			bmpAbout=BmpUtil.releasBmpPool("image/kuang_tp08.png");
			bmpAboutWord=BmpUtil.releasBmpPool("image/kuang_wz08.png");

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onDraw(Canvas c) {
		paint(c);
	}

	@Override
	public void onHide(Bundle data) {
		Trace.i("Zero", "CMore onHide......");
	}

	/**
	 * Runs once per logic tick. It returns true after the back key or after a show, more, friend,
	 * download or install action, and false for sound, about or no action.
	 */
	@Override
	public boolean onLogic() {
		try {
			// With more than one screen on the stack, key 2 pops back to the previous one. On the
			// last screen it stops the game view and finishes the start activity.
			if (KeyHandler.isKeyPressed(2) )
			{
				if (CStack.getInstance().getStackSize()>1) {
					 CStack.getInstance().back();
					
				} else {
					InteractiveActivity.gv.setRun(false);
					InteractiveActivity.start.finish();
				}
				return true;
			}
			
			if (KeyHandler.isPointPressed()) {
				p_downPointX = KeyHandler.downPoint.x;
				p_downPointY = KeyHandler.downPoint.y;

				// Hit test order matters only for the shared slot: it can be selected only while
				// isNeedDown or isNeedInstall is true. While a download is running, pressing that
				// tile does nothing.
				if (r_friend.contains(p_downPointX, p_downPointY)) {
					n_selectIndex = INDEX_FRIEND;
				} else if (r_neirongExit.contains(p_downPointX, p_downPointY)) {
					n_selectIndex = INDEX_SHOW;
				} else if (r_more.contains(p_downPointX, p_downPointY)) {
					n_selectIndex = INDEX_MOREAPPLICATION;
				} else if (isNeedDown && rDownload.contains(p_downPointX, p_downPointY)) {
					n_selectIndex = INDEX_DOWNLOAD;
				}
				else if (isNeedInstall && rDownload.contains(p_downPointX, p_downPointY)) {
					n_selectIndex = INDEX_INSTALL;
				}
				else if (rSound.contains(p_downPointX, p_downPointY)) {
					n_selectIndex = INDEX_SOUND;
				}
				else if (r_About.contains(p_downPointX, p_downPointY)){
					n_selectIndex = INDEX_ABOUT;
				}
			}

			if (KeyHandler.isPointReleased()) {
				float upX = KeyHandler.upPoint.x;
				float upY = KeyHandler.upPoint.y;

				// Every action needs the release point inside the same tile that was pressed, so
				// sliding off a tile before lifting cancels the tap.
				if (n_selectIndex == INDEX_SHOW && r_neirongExit.contains(upX, upY)) {
					n_selectIndex = -1;
					// In the foreground this asks the start activity with message 0. In the
					// background it broadcasts the foreground action and shows a toast.
					if(CMainService.getInstance( ).isRuntimeInBackGround==false)
					{
							InteractiveActivity.start.sendMessage(0);
					}
					else
					{
						CMainService.getInstance( ).sendBroadcast("com.garnetia.runtime_in_foreground");
						CMainService.getInstance( ).showToast( StrUtil.getStringXML(R.string.runinforeground));
					}
					return true;
				} else if (n_selectIndex == INDEX_MOREAPPLICATION	&& r_more.contains(upX, upY)) {
					n_selectIndex = -1;
					CNaviMoreApplications cma = new CNaviMoreApplications();
					CStack.getInstance().push(cma, null, null);
					return true;
				} else if (n_selectIndex == INDEX_FRIEND
						&& r_friend.contains(upX, upY)) {
					n_selectIndex = -1;
					 CNaviFriendView cf = new CNaviFriendView(false);
					 CStack.getInstance().push(cf, null, null);
					return true;
				}
				else if (n_selectIndex == INDEX_DOWNLOAD
						&& rDownload.contains(upX, upY)) {
					// Message 999 asks the start activity to begin the download. The progress bar
					// then appears once drawNeiRong sees the task running.
					InteractiveActivity.start.sendMessage(999);
					n_selectIndex = -1;
					return true;
				}
				else if (n_selectIndex == INDEX_INSTALL
						&& rDownload.contains(upX, upY)&&MyUtil.sdCardIsReady()) {

					try
					{
						// Looks for update.apk in the cache download folder. If it is present, it
						// is installed and the record is marked installed.
						File f=MyUtil.getCacheDownFolder( );
						
						f=new File(f, "update.apk");
						
						if (f.exists( ) )
						{
							
								CMainService.getInstance( ).installApk(f );
								CVersionRms crms=new CVersionRms(CMainService.getInstance( ).appContext );
								crms.setIsInstalled(true );
								crms.close();
						}
						else
						{
							// With the file gone, the record is rewritten to not installed, not
							// finished and new version. isNeedDown is then recomputed from that
							// record, so the tile can offer the download again.
							CVersionRms crms=new CVersionRms(CMainService.getInstance( ).appContext );
							crms.setIsInstalled( false);
							crms.setIsDownFinished(false);
							crms.setIsNewVersion(true);
							isNeedDown =crms.getIsNewVersion()&& !crms.getIsDownFinished();
							crms.close();
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace( 	);
					}
					
					n_selectIndex = -1;
					return true;
				}
				else if (n_selectIndex == INDEX_SOUND&& rSound.contains(upX, upY)) {
					// Turns the sound switch to the opposite of its current state.
					CMainService.getInstance( ).setVoice(false,!CMainService.getInstance( ).sound.getSwicth());
					n_selectIndex = -1;
				}
				else if (n_selectIndex == INDEX_ABOUT&& r_About.contains(upX, upY)) {
					CTutorial.getInstance( ).show( );
					n_selectIndex = -1;
				}
				// Clears the selection after every release, including a release outside the
				// pressed tile and the sound and about cases.
				n_selectIndex = -1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	@Override
	public void onPreDraw(Canvas c) {
	}

	@Override
	public void onBack() {
	}

	/**
	 * Calls reset so the download and install tiles match the stored state each time the screen
	 * appears.
	 */
	@Override
	public void onShow(Bundle data) {
		Trace.i("Zero", "CMore onShow.....");
		reset();
	}
}
