/*
 * Navigation view wrapping the shared index mode view in CModeIndexView.cmi, built only on first
 * use; item actions do nothing and return false.
 */
package com.garnetia.ui.navigation;

import com.garnetia.ui.CItemView;
import com.garnetia.ui.mode.CModeIndexView;
import com.garnetia.viewlistener.IItemListener;

public class CNaviIndexView extends CNavigationView implements IItemListener {

	public CNaviIndexView() {
		creatNavigation();
		setItemListener(this);
	}

	private void creatNavigation() {
		if (CModeIndexView.cmi == null)
			CModeIndexView.cmi = new CModeIndexView();
		this.addView(CModeIndexView.cmi);
		this.setDefaultView(0);
	}

	public boolean onItemLogic(CItemView item, boolean checked)
	{
		return false;
	}

}
