/*
 * Builds a bottom navigation bar of four tab buttons tied to four mode views and draws the current
 * view under a shaded strip. It also adds or removes an extra download-prompt item depending on
 * the resource-download state. The constructor loads the images, creates the items and views, and
 * picks the starting view from a stored help flag. Each logic tick either lets the tutorial
 * consume the touch, or refreshes the prompt item and then runs the base-class touch handling.
 * Tapping a tab switches the view through the navigation on top of the stack, except while a
 * forced APK download is running.
 */
package com.garnetia.ui.navigation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.garnetia.Time.CTask;
import com.garnetia.Time.TimeControl;
import com.garnetia.helper.db.CDownSpriteTable;
import com.garnetia.helper.rms.CTableRms;
import com.garnetia.helper.rms.RMS;
import com.garnetia.httpx.DownApkTask;
import com.garnetia.httpx.NetUtil;
import com.garnetia.memory.pool.SingleImage;
import com.garnetia.resource.controller.DownSpriteWork;
import com.garnetia.resource.controller.ResTaskManager;
import com.garnetia.service.CMainService;
import com.garnetia.ui.CItemView;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CSubItemView;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.mode.CModeFootprint;
import com.garnetia.ui.mode.CModeGallery;
import com.garnetia.ui.mode.CModeInteractive;
import com.garnetia.ui.mode.CModeMore;
import com.garnetia.ui.mode.CTutorial;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.Trace;
import com.garnetia.viewlistener.IItemListener;

public class CNaviTopView extends CNavigationView implements IItemListener{
	/**
	 * Created lazily by addDownSpriteItem; null means the prompt item is not in the item list.
	 */
	CSubItemView newUpdate;//下载资源提示条目
	SingleImage si_Button;
	SingleImage si_ButtonSelect;
	SingleImage si_ButtonPattern1;
	SingleImage si_ButtonPattern2;
	SingleImage si_ButtonPattern3;
	SingleImage si_ButtonPattern4;
	SingleImage si_ButtonPattern5;//上面更新下载资源的按钮
	SingleImage si_ButtonPattern6;
	/**
	 * Height of the shaded strip, set to the button height plus 12; it stays 0 if image loading
	 * throws, so no strip is drawn.
	 */
	private int navigationHt = 0;

	public CNaviTopView() {
		creatNavigation();
		setItemListener(this);
	}
	
	/**
	 * Draw order matters: the mode view first, then the strip over it, then the tab items, then
	 * the view's overlay pass, and the tutorial last so it covers everything.
	 */
	public void onDraw(Canvas c){
		getCurView().onDraw(c);
		Paint mButtonBarP = new Paint();
		mButtonBarP.setColor(0x28000000);
		mButtonBarP.setStyle(Paint.Style.FILL);
		// The strip spans the full width from mSH-navigationHt down to mSH; a 80-pixel button
		// gives a 92-pixel strip.
		GraphicsUtil.drawRect(c, 0.0F, CMainService.getInstance().mSH-navigationHt, CMainService.getInstance().mSW, CMainService.getInstance().mSH, mButtonBarP);
		drawItem(c);
		getCurView().onPreDraw(c);
		//引导
		CTutorial.getInstance().drawSp(c);
	}
	
	@SuppressWarnings("deprecation")
	private void creatNavigation() {
		try {
			si_Button = BmpUtil.getSingleImage("image/fenye_di01.png");
			si_ButtonSelect = BmpUtil.getSingleImage("image/fenye_di02.png");
			si_ButtonPattern1 = BmpUtil.getSingleImage("image/fenye_tp01.png");
			si_ButtonPattern2 = BmpUtil.getSingleImage("image/fenye_tp02.png");
			si_ButtonPattern3 = BmpUtil.getSingleImage("image/fenye_tp03.png");
			si_ButtonPattern4 = BmpUtil.getSingleImage("image/fenye_tp04.png");
			si_ButtonPattern5 = BmpUtil.getSingleImage("image/newupdate.png");//点击下载资源按钮
			int w = si_Button.getBitmap().getWidth(); 
			int h = si_Button.getBitmap().getHeight();
			// Buttons sit 6 pixels above the bottom, so the extra 12 leaves 6 pixels above and
			// below them.
			navigationHt = h+12;
			// Buttons are laid out right to left with a stride of w+20: with mSW 720 and w 100, i1
			// to i4 start at x 240, 360, 480 and 600, leaving a 20-pixel right margin.
			CItemView i1 = new CItemView(si_Button, null, si_ButtonSelect,
					null, null, si_ButtonPattern1,
					CMainService.getInstance().mSW-(w+20)*4,CMainService.getInstance().mSH-6-h,null);
			CItemView i2 = new CItemView(si_Button, null, si_ButtonSelect,
							null, null, si_ButtonPattern2,
							CMainService.getInstance().mSW-(w+20)*3,
							CMainService.getInstance().mSH-6-h,null);
			CItemView i3 = new CItemView(si_Button, null, si_ButtonSelect,
					null, null, si_ButtonPattern3,
					CMainService.getInstance().mSW-(w+20)*2,
					CMainService.getInstance().mSH-6-h,null);
			CItemView i4 = new CItemView(si_Button, null, si_ButtonSelect,
					null, null, si_ButtonPattern4,
					CMainService.getInstance().mSW-(w+20),
					CMainService.getInstance().mSH-6-h,null);
			// Interactive and more are shared instances that are re-initialised on every
			// construction, footprint is created only once and not re-initialised, and the gallery
			// is always new.
			if(CModeInteractive.interactive == null ){
				CModeInteractive.interactive = new CModeInteractive();
			}
			CModeInteractive.interactive.init();//互动
			if(CModeMore.more == null){
				CModeMore.more = new CModeMore();
			}
			CModeMore.more.init();//更多
			if(CModeFootprint.cf == null){
				CModeFootprint.cf = new CModeFootprint();
			}
			CModeGallery cg = new CModeGallery();
			// Items i1 to i4 must stay in the same order as the views (interactive, gallery,
			// footprint, more), because an item's index is used as the view index.
			i1.setSelect(true);
			addItem(i1);
			addItem(i2);
			addItem(i3);
			addItem(i4);
			addView(CModeInteractive.interactive);
			addView(cg);
			addView(CModeFootprint.cf);
			addView(CModeMore.more);
			// When flag 100 in "RMS_HELP" reads false, the gallery (index 1) opens and the
			// tutorial is shown; otherwise the interactive view (index 0) opens.
			RMS rms = new RMS(CMainService.getInstance().appContext,"RMS_HELP");
			setmHelp(rms.getBooleanofRMS(100));
			rms.closeRMS();
			if(!ismHelp()){
				setDefaultView(1);
				//启动向导
				CTutorial.getInstance().show();
			}else{
				setDefaultView(0);
			}
			//从rms中读取是否开启通知下载
			CTableRms ctRms = ResTaskManager.getInstance().getRms();
			// Key 104 of the task manager's table decides whether downloading starts by itself or
			// only shows the prompt.
			ResTaskManager.getInstance().setDownFileStart(ctRms.getBoolean(104));
			
			Trace.d("down","isNeedNoticeBeforeDownFile======ss"+ResTaskManager.getInstance().isNeedNoticeBeforeDownFile());
	
		} catch (Exception e) {
			// Any failure, such as a missing image, is only logged, which can leave the bar partly
			// built.
			e.printStackTrace();
		}
	}
	
	/**
	 * isNeedNoticeBeforeDownFile() 
	 *  如果是true : 显示通知下载，可点击，
	 *  如果是false: 不显示
	 */
	public void addDownSpriteItem(){
		//有需要下载 --> 加入全视图上上面通知更新资源条目
		if(ResTaskManager.getInstance().isNeedNoticeBeforeDownFile()){
			//如果是标示为下载任务不开启，仅仅显示需要通知下载
			if(!ResTaskManager.getInstance().isDownFileStart()){
				// This runs every tick, so the null check keeps the item from being added twice.
				// Its x is to the left of the four tabs: mSW-4(w+20)-patternWidth-20, so 720, 100
				// and 60 give 160.
				if(newUpdate == null){
					newUpdate = new CSubItemView(CMainService.getInstance().mSW-(si_Button
							.getBitmap().getWidth() + 20) * 4-si_ButtonPattern5.getBitmap().getWidth()-20, CMainService.getInstance().mSH-6-si_Button
							.getBitmap().getHeight());
					// In this branch the download dialog message is sent only once, when the item
					// is first added.
					InteractiveActivity.start.sendMessage(1);
					addItem(newUpdate);
				}
			//如果标示下载开启,立即下载
			}else{
				if(newUpdate == null){
					newUpdate = new CSubItemView(CMainService.getInstance().mSW-(si_Button
							.getBitmap().getWidth() + 20) * 4-si_ButtonPattern5.getBitmap().getWidth()-20, CMainService.getInstance().mSH-6-si_Button
							.getBitmap().getHeight());
					addItem(newUpdate);
				}
				//开始下载？
				boolean netopen = NetUtil.isNetworkAvailable(CMainService.getInstance())?true:false;
				// Task key 1007 stops a second sprite download from being queued while one exists;
				// if the table reports no bytes to fetch, the notice is closed instead.
				if(netopen && !ResTaskManager.getInstance().existsTask(1007)){
					//判断是不是需要有精灵可以下载
					CDownSpriteTable cdTable = new CDownSpriteTable();
					int fs = cdTable.SumFileSize();
					if(fs > 0){
						String key = "1007";
						DownSpriteWork control = new DownSpriteWork(ResTaskManager.getInstance(),key);
						ResTaskManager.getInstance().addTask(key, control);
					}else{
						ResTaskManager.getInstance().closeNoticeDownSpriteRes();
					}
				}
				//计时器的事件需要加快后移
				if(netopen){
					// If the auto-check task is due in two minutes or more, it is moved to start
					// 15 seconds from now with a 45-second period; a task due in 5 minutes then
					// runs in 15 seconds.
					CTask task= TimeControl.getCurrentTimeControl().getTask("AutoCheckUpdateTask");
					if(task != null){
						long timetodo = task.getTaskStartTime();
						long curtime = System.currentTimeMillis();
						if((timetodo - curtime)>=2*60*1000){//距离计时器任务不少于2分钟
							task.setTaskStartNowDelaySecond(15);
							task.setTaskPeroidChangeValue(0L);
							task.setTaskPeroidTimeBySencond(45);
						}
					}
				}
			}
		}else{
			// When no notice is needed, the item is removed and destroyed, so a later need creates
			// a new one.
			if(newUpdate != null){
				removeItem(newUpdate);
				newUpdate.onDestroy();
				newUpdate = null;
			}
		}
		
	}
	
	
	/**
	 * While the tutorial shows, the tick is consumed and returns true, skipping the download check
	 * and all tab and view logic. Otherwise it returns false whatever the base class returns.
	 */
	public boolean onLogic(){
		if(CTutorial.getInstance().isShowing()){
			//指引显示后，直接根据点击屏幕就消失
			CTutorial.getInstance().onTouchEvent();
			return true;
		}
		addDownSpriteItem();//判断是否要加下载精灵提示
		super.onLogic();
		return false;
	}
	
	/**
	 * Called from the base onLogic after updataSelect has set the next index. The prompt item only
	 * opens the dialog if downloading has not started. Another tab switches the view only if it is
	 * not already the current item. While a forced APK download is running, it returns false
	 * without changing the view.
	 */
	public boolean onItemLogic(CItemView item, boolean press) {
		if(item == newUpdate){//点击的是更新条目
			//如果未开始下载
				if(!ResTaskManager.getInstance().isDownFileStart()){
					//显示下载精灵对话框
					InteractiveActivity.start.sendMessage(1);
				}
			return true;
		}else if(CStack.getInstance().getCurNavigationView().getCurItem()!=item){
			if(DownApkTask.getInstance().isFoucedDown() && DownApkTask.getInstance().getApkDowning()){
				//强制更新的apk下载线程已启动
				return false;
			}
			CStack.getInstance().getCurNavigationView().setCurView(CStack.getInstance().getCurNavigationView().getNextItemIndex());
			return true;
		}
		return false;
	}

	public void ChangeUpdate() {
	}
	
	/**
	 * The base class destroys the views and items first; each image is then released and set to
	 * null, so a second call skips it.
	 */
	public void onDestroy(){
		super.onDestroy();
		
		if(si_Button!=null){
			si_Button.release();
			si_Button = null;
		}

		if(si_ButtonSelect!=null){
			si_ButtonSelect.release();
			si_ButtonSelect = null;
		}
		
		if(si_ButtonPattern1!=null){
			si_ButtonPattern1.release();
			si_ButtonPattern1 = null;
		}
		
		if(si_ButtonPattern2!=null){
			si_ButtonPattern2.release();
			si_ButtonPattern2 = null;
		}
		
		if(si_ButtonPattern3!=null){
			si_ButtonPattern3.release();
			si_ButtonPattern3 = null;
		}
		
		if(si_ButtonPattern4!=null){
			si_ButtonPattern4.release();
			si_ButtonPattern4 = null;
		}
		
		if(si_ButtonPattern5!=null){
			si_ButtonPattern5.release();
			si_ButtonPattern5 = null;
		}
		
	}
}
