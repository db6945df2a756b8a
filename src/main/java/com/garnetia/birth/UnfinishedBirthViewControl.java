/*
 * Shows one looping sprite in a floating view that the user can drag; a plain tap posts messages
 * 8003 and 8002 to CMainService. onPreDraw records the view's default size once, centres it and
 * places the sprite, and those defaults drive onMove. Releasing a drag more than a quarter of the
 * sprite width past either side docks the view at half width on that edge; while docked, a release
 * dragged further than half the default width restores the full view. misAtScreenLeft and
 * misAtScreenRight record which mode onMove is in.
 */
package com.garnetia.birth;

import android.content.Context;
import android.graphics.Canvas;

import com.garnetia.mode.event.CClickEvent;
import com.garnetia.mode.event.CLongEvent;
import com.garnetia.mode.event.CMoveEvent;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.view.CBaseView;
import com.garnetia.viewlistener.ISpriteControl;
import com.garnetia.viewlistener.ITouchEventListener;

//未完成出生  
public class UnfinishedBirthViewControl implements ISpriteControl,ITouchEventListener{
	private FlashSprite curSprite;
	private static final String TAG = "UnfinishedBirthViewControl";
	/**
	 * A release whose x or y displacement reaches 10 px counts as a drag, and onClickUp then posts
	 * nothing.
	 */
	private static final float DRAG_LIMIT = 10; //判断拖动的阀值
	private boolean isDrag;
	private int viewDefaultW,viewDefaultH;
	private int spriteDefaultX,spriteDefaultY;
	private CBaseView mBaseView;
	private boolean misAtScreenLeft = false;
	private boolean misAtScreenRight = false;
	private boolean isMoveEvent = false;
	private boolean isinit = false;
	
	public UnfinishedBirthViewControl(Context ctx, CBaseView view ){ 
		isDrag = false;
		mBaseView = view; 
		// Lets the base view be moved freely, which the drag-to-dock behaviour relies on.
		mBaseView.setIsCanVirsualMoved(true); 
		
		curSprite = CSpriteManager.loadSprite(ctx, 1002);

		curSprite.setActionID(1);   
	}

	@Override
	public void onClickDown(CClickEvent event) {   
		 
	}

	@Override
	public void onClickUp(CClickEvent event) { 
		// isDrag reflects the last release seen by onMove, so only a release that moved less than
		// 10 px on both axes posts 8003 and then 8002 with the argument 200.
		if(!isDrag){ 
			CMainService.getInstance().sendMsg(8003); 
			CMainService.getInstance().sendMsg(8002 ,200); 
		} 
	}

	@Override
	public boolean onLongPressed(CLongEvent event) {
		return false;
	}

	@Override
	public void onMove(CMoveEvent event) {
		int st = event.getEventState();

		// 拖动隐藏效果 
		if(!misAtScreenLeft && !misAtScreenRight){
			if (102 == st) { 
				isMoveEvent = false;
				// With a frame 120 px wide, an offset of -30 or less docks the view on the left
				// and 30 or more docks it on the right.
				if(mBaseView.getOffDx() <= 0 - curSprite.getCurrentFrameWidth()/4f){   // left
					misAtScreenLeft = true;
					mBaseView.setIsCanMoved(false);

					synchronized (this) {
						// The view shrinks to half width and the sprite shifts by the offset so it
						// appears partly hidden at the edge.
						mBaseView.updateViewSize(viewDefaultW/2, viewDefaultH);
						curSprite.setPostion(-mBaseView.getOffDx(), spriteDefaultY);
					} 
				}else if(mBaseView.getOffDx() >= curSprite.getCurrentFrameWidth()/4f){ // right
					misAtScreenRight = true; 
					mBaseView.setIsCanMoved(false); 

					synchronized (this) { 
						mBaseView.updateViewSize(viewDefaultW/2, viewDefaultH);
						// Moves the half-width view so its right edge meets the screen's right
						// edge, keeping its y.
						mBaseView.updateViewPosition(mBaseView.getScreenWidth() - viewDefaultW/2,mBaseView.getYOnSreen());
						curSprite.setPostion(viewDefaultW/2-mBaseView.getOffDx(), spriteDefaultY);
					}
				}
				
				isDrag = Math.abs(event.getDifX()) >= DRAG_LIMIT
						|| Math.abs(event.getDifY()) >= DRAG_LIMIT;
				
			}else if(101 == st){
				if(!isMoveEvent){ 
					int dx = (int)event.getDifX();
					int dy = (int)event.getDifY();
					// Movement past 5 px on either axis while the touch is down sets isMoveEvent;
					// a release clears it.
					if(dx > 5 || dx < -5 || dy > 5 || dy < -5){    
						isMoveEvent = true; 
					}
				}
				
			} 
		}else {   //拖动出来的效果  拖动结束之后,恢复原有的控件大小 和精灵位置
			if (102 == st) { 
				synchronized (this) {
					// Restores only when this drag is wider than half the default width; e.g. a
					// 200 px view needs more than 100 px. The view size, sprite position and
					// offset all go back to their onPreDraw defaults.
					if(Math.abs(event.getDifX()) > viewDefaultW/2){  

						mBaseView.setIsCanMoved(true); 
						misAtScreenLeft = false;
						misAtScreenRight = false; 

						mBaseView.updateViewSize(viewDefaultW, viewDefaultH); 
						curSprite.setPostion(spriteDefaultX, spriteDefaultY); 
						mBaseView.setOffDx(0.0f); 
					}
				}
				
				isDrag = Math.abs(event.getDifX()) >= DRAG_LIMIT
						|| Math.abs(event.getDifY()) >= DRAG_LIMIT;
			}
		}
		
	}

	@Override
	public void onPreDraw() {
		// Runs once, when the view's size is first known. It centres the view on the screen (in
		// pixels) above the toolbar and places the sprite bottom-centre, 20 px up scaled by mMaxZoom,
		// as MainViewControl does.
		if(!isinit){
			isinit = true;    
			viewDefaultW = mBaseView.getWidth();
			viewDefaultH = mBaseView.getHeight();
			
			mBaseView.moveAt((CMainService.getInstance().trueSW - viewDefaultW)/2,
					(CMainService.getInstance().trueSH - viewDefaultH - CBaseView.mToolbarHeight)/2);
			 
			spriteDefaultX = viewDefaultW/2;
			spriteDefaultY = viewDefaultH-(int)(20*CMainService.getInstance().mMaxZoom);  
			curSprite.setPostion(spriteDefaultX, spriteDefaultY);  
		}	
	}

	@Override
	public void onDraw(Canvas c, float zoomX, float zoomY, float offx, float offy) { 
		if(null != curSprite){ 
			// The sprite's position is relative to the view, so the draw offset is added to it.
			curSprite.onDraw(c, curSprite.getX() + offx, curSprite.getY() +offy);
		}
	}

	@Override
	public void onPreUpdate() {
		
	}

	@Override
	public void onUpdate() {
		if(null != curSprite){  
			curSprite.update();
		}
	}

	@Override
	public void onDestroy() {
		if(null != curSprite){ 
			CSpriteManager.releaseSprite(curSprite);
			curSprite = null;
		}
	}

	@Override
	public void setSprite(FlashSprite sp) {
		// Replaces the sprite that onDraw, onUpdate and onDestroy use.
		curSprite = sp; 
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
