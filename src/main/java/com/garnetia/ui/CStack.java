/*
 * Keeps a single global stack of navigation views, where the top view is the active screen. push
 * hides the current top, shows the new view, and then stacks it. The back methods pop views,
 * calling onHide and onDestroy on each, then call onCreat and onShow on the view that becomes the
 * top. Exceptions from view callbacks are logged, so one failing screen does not block stack
 * changes.
 */
package com.garnetia.ui;

import android.os.Bundle;

import com.garnetia.ui.navigation.CNavigationView;

import java.util.Stack;

/**
 * 游戏中UI的栈管理器
 */
public class CStack {
	private static CStack mCstack=null;
	private Stack<CNavigationView> mstack=null;
	
	public CStack(){
		mstack=new Stack<CNavigationView>();
	}
	
	public static CStack getInstance(){
		if(mCstack==null){
			mCstack=new CStack();
		}
		if(mCstack.mstack==null){
			mCstack.mstack=new Stack<CNavigationView>();
		}
		return mCstack;
	}
	
	public synchronized void push(CNavigationView nView,Bundle curIntent,Bundle nextIntent){
		try{
			if(mstack.size()>0){
				// The outgoing view is hidden before the new one is shown.
				mstack.peek().onHide(curIntent);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			// onShow runs before the push. If it throws, the view is not added to the stack.
			nView.onShow(nextIntent);
			mstack.push(nView);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public synchronized CNavigationView getCurNavigationView(){
		if(mstack.size()>0){
			return mstack.peek();
		}else{
			return null;
		}
		
	}
	
	public synchronized int getStackSize(){
		return mstack.size();
	}
	
	public synchronized void onDestroy(){
		popAll();
	}
	
	public synchronized void popAll(){
		while(mstack!=null&&mstack.size()>0){
			try{
				// Null is passed as the hide bundle. A view is popped even when its callbacks
				// throw.
				mstack.peek().onHide(null);
				mstack.peek().onDestroy();
			}catch(Exception e){
				e.printStackTrace();
			}
			mstack.pop();
		}
		mstack.clear();
	}
	
	public synchronized void back(Bundle curbundle ,Bundle lastbundle){
		try{
			if(mstack.size()>0){
				CNavigationView nv=mstack.peek();
				// The view is popped before its callbacks, so it is removed even if hide or
				// destroy fails.
				mstack.pop();
				nv.onHide(curbundle);
				nv.onDestroy();
				System.gc();
		    	
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		try{
				if(mstack.size()>0){
				// The revealed view is re-created before it is shown, matching what back(int)
				// does.
				mstack.peek().onCreat();
				mstack.peek().onShow(lastbundle);

			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public synchronized void back(){
		back(1);
	}
	
	public synchronized void back(int deepth){
		// A depth of zero or less does nothing.
		if(deepth>0){
			int de=deepth;
			try{
				// Example: a depth of 2 makes de go 1, 0, then -1, so at most two views are
				// popped. The loop stops early once the stack is empty.
				while(--de>=0&&mstack.size()>0){
					try{
						mstack.peek().onHide(null);
							mstack.peek().onDestroy();
					}catch(Exception e){
						e.printStackTrace();
					}
					mstack.pop();
				}
				if(mstack.size()>0){
					mstack.peek().onCreat();
					mstack.peek().onShow(null);
				}
					
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
}
