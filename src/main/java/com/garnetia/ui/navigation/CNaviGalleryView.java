/*
 * Navigation view holding one new mode view chosen by index: 0 blessing, 1 phone image, 2
 * handwriting; any other value adds none. Unlike the friend and index views, it builds a fresh
 * mode view on each construction. Any item action sends onBack to the current view on the stack.
 * Three background images are released in onDestroy.
 */
package com.garnetia.ui.navigation;

import com.garnetia.memory.pool.SingleImage;
import com.garnetia.ui.CItemView;
import com.garnetia.ui.CStack;
import com.garnetia.ui.mode.CModeBlessing;
import com.garnetia.ui.mode.CModeHandwriting;
import com.garnetia.ui.mode.CModePhoneImage;
import com.garnetia.util.BmpUtil;
import com.garnetia.viewlistener.IItemListener;

public class CNaviGalleryView extends CNavigationView implements IItemListener{
	private SingleImage img_Back = null;
	private SingleImage img_ButtonBg0;
	private SingleImage img_ButtonBg1;

	public CNaviGalleryView(int item) {
		addModeView(item);
		setItemListener(this);
	}

	private void addModeView(int item) {
		img_Back = BmpUtil.getSingleImage("image/hongdi_xwz04.png");
		img_ButtonBg0 = BmpUtil.getSingleImage("image/hongdi03.png");
		img_ButtonBg1 = BmpUtil.getSingleImage("image/hongdi04.png");
		int bgWidth = img_ButtonBg0.getBitmap().getWidth();
		int bgHeight = img_ButtonBg0.getBitmap().getHeight();
		if (item == 0) {
			CModeBlessing cb = new CModeBlessing();
			this.addView(cb);
		} else if (item == 1) {
			CModePhoneImage cp = new CModePhoneImage();
			this.addView(cp);
		} else if (item == 2) {
			CModeHandwriting ch = new CModeHandwriting();
			this.addView(ch);
		}
		this.setDefaultView(0);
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

	public boolean onItemLogic(CItemView item, boolean checked){
		CStack.getInstance().getCurNavigationView().getCurView().onBack();
		return false;
	}
}
