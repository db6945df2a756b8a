/*
 * Navigation view hosting the shared recommend-friend mode view. The view is kept in the static
 * CModeRecommendFriendView.crf and built only on first use. Any item action sends onBack to the
 * current view on the stack. Three background images are loaded at construction and released in
 * onDestroy.
 */
package com.garnetia.ui.navigation;

import com.garnetia.memory.pool.SingleImage;
import com.garnetia.ui.CItemView;
import com.garnetia.ui.CStack;
import com.garnetia.ui.mode.CModeRecommendFriendView;
import com.garnetia.util.BmpUtil;
import com.garnetia.viewlistener.IItemListener;

public class CNaviFriendView extends CNavigationView implements IItemListener{
	private SingleImage img_Back = null;
	private SingleImage img_ButtonBg0;
	private SingleImage img_ButtonBg1;
	private boolean mChooseFriend = false;
	public CNaviFriendView(boolean value) {
		// Must be set before creatNavigation, which passes it to the shared view only when that
		// view is first created; later instances reuse the existing view and their flag has no
		// effect.
		mChooseFriend = value;
		creatNavigation();
		setItemListener(this);
	}
	public void setMessage(String message){
		// The message is forwarded only if both it and the shared view exist.
		if (message != null && CModeRecommendFriendView.crf != null) {
			CModeRecommendFriendView.crf.setMessageText(message);
		}
	}
	private void creatNavigation() {
		img_Back = BmpUtil.getSingleImage("image/hongdi_xwz04.png");
		img_ButtonBg0 = BmpUtil.getSingleImage("image/hongdi03.png");
		img_ButtonBg1 = BmpUtil.getSingleImage("image/hongdi04.png");
		int bgWidth = img_ButtonBg0.getBitmap().getWidth();
		int bgHeight = img_ButtonBg0.getBitmap().getHeight();
		if (CModeRecommendFriendView.crf == null) {
			CModeRecommendFriendView.crf = new CModeRecommendFriendView(mChooseFriend);
		}
		this.addView(CModeRecommendFriendView.crf);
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
