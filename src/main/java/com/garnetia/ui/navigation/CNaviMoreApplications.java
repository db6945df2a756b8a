/*
 * Navigation view for the shared "more applications" mode view, kept in a static field and built
 * only on first use. Its item action goes back one stack level. When this view is the only one on
 * the stack, it stops the game view's run loop, finishes the activity and destroys itself. Three
 * background images are released in onDestroy.
 */
package com.garnetia.ui.navigation;

import com.garnetia.memory.pool.SingleImage;
import com.garnetia.ui.CItemView;
import com.garnetia.ui.CStack;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.mode.CModeMoreApplications;
import com.garnetia.util.BmpUtil;
import com.garnetia.viewlistener.IItemListener;

public class CNaviMoreApplications extends CNavigationView implements IItemListener{
	private SingleImage img_Back = null;
	private SingleImage img_ButtonBg0;
	private SingleImage img_ButtonBg1;

	public CNaviMoreApplications() {
		creatNavigation();
		setItemListener(this);
	}

	private void creatNavigation() {
		img_Back = BmpUtil.getSingleImage("image/hongdi_xwz04.png");
		img_ButtonBg0 = BmpUtil.getSingleImage("image/hongdi03.png");
		img_ButtonBg1 = BmpUtil.getSingleImage("image/hongdi04.png");
		int bgWidth = img_ButtonBg0.getBitmap().getWidth();
		int bgHeight = img_ButtonBg0.getBitmap().getHeight();
		if (CModeMoreApplications.cModeMoreApplications == null) {
			CModeMoreApplications.cModeMoreApplications = new CModeMoreApplications();
		}
		this.addView(CModeMoreApplications.cModeMoreApplications);
		this.setCurView(0);
	}

	
	@Override
	public boolean onItemLogic(CItemView item, boolean checked) {
		// Only when another view sits below this one can the stack go back; otherwise leaving
		// means closing the activity.
		if (CStack.getInstance().getStackSize() > 1) {
			CStack.getInstance().back();
		} else {
			InteractiveActivity.gv.setRun(false);
			InteractiveActivity.start.finish();
			this.onDestroy();
			return false;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (img_Back != null) {
			img_Back.release();
			img_Back = null;
		}
		if (img_ButtonBg0 != null) {
			img_ButtonBg0.release();
			img_ButtonBg0 = null;
		}
		if (img_ButtonBg1 != null) {
			img_ButtonBg1.release();
			img_ButtonBg1 = null;
		}
	}
}
