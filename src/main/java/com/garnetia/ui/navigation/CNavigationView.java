/*
 * Holds two matching lists of content views and tab items, where item index i selects view i.
 * Touches are handled in two phases: a press records the item that was hit, and a release on that
 * same item selects it and notifies the listener. mNextItemIndex changes only when updataSelect
 * accepts a selectable item, and is then copied into mCurItemIndex. Touch handling runs only while
 * the current view's ismHelp is true.
 */
package com.garnetia.ui.navigation;

import android.graphics.Canvas;
import android.os.Bundle;

import com.garnetia.ui.CItemView;
import com.garnetia.ui.CTemplateView;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.Trace;
import com.garnetia.viewlistener.IItemListener;

import java.util.ArrayList;

public class CNavigationView extends CTemplateView {

	private int mCurItemIndex;
	
	private int mNextItemIndex;
	
	/**
	 * Returns null when there are no items; otherwise mCurItemIndex is assumed to be in range.
	 */
	public CItemView getCurItem(){
		return mItemList.size() == 0 ? null : mItemList.get(mCurItemIndex);
	}

	public int getCurItemIndex(){
		return mCurItemIndex;
	}
	
	public int getNextItemIndex(){
		return mNextItemIndex;
	}
	
	/**
	 * Unlike setCurView, this neither hides the previous view nor calls onShow. The index must be
	 * valid for the item list as well, because updataSelect is outside the try.
	 */
	public void setDefaultView(int index){
		
		curViewIndex = index;
		
		try {
			curView = mviewList.get(curViewIndex);
			curView.onCreat();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		updataSelect(index);
		// If the item at index cannot be selected, mNextItemIndex keeps its old value and the
		// current index does not move.
		mCurItemIndex = mNextItemIndex;
	}
	
	public void setCurView(int index){
		setCurView(index, null, null);
	}
	
	/**
	 * Hides the old view with curbundle before switching. A bad index is only logged there, but
	 * the old view stays hidden.
	 */
	public synchronized void setCurView(int index,Bundle curbundle,Bundle nextbundle){
		if(curView!=null){
			curView.onHide(curbundle);
		}
		
		curViewIndex = index;
		
		try {
			curView = mviewList.get(curViewIndex);
			curView.onCreat();
			curView.onShow(nextbundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		updataSelect(index);
		mCurItemIndex = mNextItemIndex;
	}
	
	public int getCurViewIndex(){
		return curViewIndex;
	}
	
	public CTemplateView getCurView() {
		return curView;
	}

	public void setViewList(ArrayList<CTemplateView> list) {
		for (CTemplateView iterable_element : list) {
			if(iterable_element!=null){
				iterable_element.setNavigation(this);
			}
		}
		mviewList = list;
	}
	
	/**
	 * Null views may be stored in the list; only setNavigation is skipped for them.
	 */
	public void addView(CTemplateView view){
		if(view!=null){
			view.setNavigation(this);
		}
		mviewList.add(view);
	}

	public void setItemList(ArrayList<CItemView> list) {
		mItemList = list;
	}

	public ArrayList<CItemView> getItemList(){
		return mItemList;
	}
	
	public void addItem(CItemView item){
		mItemList.add(item);
	}
	
	public void removeItem(CItemView item){
		mItemList.remove(item);
	}

	private IItemListener mitemlistener;

	private CTemplateView curView;

	private ArrayList<CTemplateView> mviewList = new ArrayList<CTemplateView>();
	
	private ArrayList<CItemView> mItemList = new ArrayList<CItemView>();
	
	private int curViewIndex;
	
	/**
	 * Index of the item hit by the pending press, or -1 when there is none.
	 */
	private int itemselect = -1;
	
	public CNavigationView() {
		
	}
	
	public void onPreDraw(Canvas c) {
		
	}
	
	
	public void onDraw(Canvas c) {
		
		curView.onDraw(c);
		
		drawItem(c);
		
		curView.onPreDraw(c);
	}
	
	/**
	 * Items are painted from last to first, so index 0 ends up on top of later items.
	 */
	protected void drawItem(Canvas c){
		//保证条目前后层级
		for (int i = mItemList.size()-1; i >=0; i--) {
			mItemList.get(i).onDraw(c);
		}
	}

	/**
	 * Views are destroyed in reverse order, then both lists are cleared and set to null, so the
	 * object must not be used again afterwards.
	 */
	public void onDestroy() {
		
		
		try {
			if(mviewList!=null){
				for(int i = mviewList.size()-1;i>=0;i--){
					mviewList.get(i).onDestroy();
				}
				mviewList.clear();
				mviewList = null;
			}
			
			if(mItemList!=null){
				for (CItemView iterable_element : mItemList) {
					iterable_element.onDestroy();
				}
				mItemList.clear();
				mItemList = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	public void onBack() {
	}

	public void onHide(Bundle bundle) {
		curView.onHide(bundle);
	}

	/**
	 * Example: a press inside item 2 marks it pressed, sets itemselect to 2 and clears the press.
	 * A release inside item 2 selects it, calls the listener and commits the index. A release
	 * elsewhere only unpresses the items and resets itemselect.
	 */
	public boolean onLogic() {
		
		if (KeyHandler.isPointPressed()&&curView.ismHelp()) {
			float x = KeyHandler.downPoint.x;
			float y = KeyHandler.downPoint.y;
			for (int i = mItemList.size() - 1; i >= 0; i--) {
				if (mItemList.get(i).rSelect().contains(x, y)) {
					if (mItemList.get(i).isCanPress()) {
						mItemList.get(i).setPress(true);
					}
					itemselect = i;
					KeyHandler.pointInit();
					break;
				}
			}

		}

		if (KeyHandler.isPointReleased()&&curView.ismHelp()) {
			float x = KeyHandler.upPoint.x;
			float y = KeyHandler.upPoint.y;
			if (itemselect != -1) {
				for (int i = mItemList.size() - 1; i >= 0; i--) {
					if (mItemList.get(i).isCanPress()) {
						mItemList.get(i).setPress(false);
					}
					if (itemselect == i&&mItemList.get(i).rSelect().contains(x, y)) {
						updataSelect( i );
						if(mitemlistener!= null){
							mitemlistener.onItemLogic(mItemList.get(i),false);
						}else{
							Trace.i("Zero", "mitemlistener ===== null");
						}
						mCurItemIndex = mNextItemIndex;
						itemselect = -1;
						KeyHandler.pointInit();
						break;
					}
				}
				itemselect = -1;
			}
		}
		
		if( curView.onLogic() ){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Does nothing on an empty list or a non-selectable item; otherwise clears every selection and
	 * marks only index.
	 */
	private void updataSelect(int index) {
		if(mItemList.size() > 0 ){
			if(mItemList.get(index).isCanSelect()){
				for (int j = mItemList.size()-1; j >=0; j--) {
					mItemList.get(j).setSelect(false);
				}
				mItemList.get(index).setSelect(true);
				mNextItemIndex = index;
			}
		}
	}
	
	public void onShow(Bundle bundle) {
		if(curView!=null){
			curView.onShow(bundle);
		}
	}
	
	public void setItemListener(IItemListener itemlistener){
		mitemlistener = itemlistener;
	}
	
}
