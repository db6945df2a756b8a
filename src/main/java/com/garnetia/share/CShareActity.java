/*
 * Hosts the authorization web page for the platform at intent extra "index"; extra "state" is the
 * message code reported once the token is saved. It publishes itself in the static cShareActity so
 * CHomeBackActity can read both values and close it when the redirect arrives as an intent. When
 * the platform's authorize state is 1, a WebViewClient instead tries saveToken on every page start
 * and closes the activity on success.
 */
package com.garnetia.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnetia.util.Trace;

public class CShareActity extends Activity {
	
	/**
	 * Set in onCreate and cleared by the success path, by CHomeBackActity, or by onDestroy.
	 */
	public static CShareActity cShareActity = null;
	
	Context context = null;
	
	WebView webV = null;
	
	private int n_Index = 0;
	private int n_ClassState = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState == null && getIntent() == null)
		{
			finish();
		}		
		else
		{				
			cShareActity = this;
			context = this;
			
			Intent intent = getIntent();
			Uri uri = getIntent().getData();
			
			// A data URI means this activity was launched the wrong way; the redirect belongs to
			// CHomeBackActity.
			if(uri == null)
			{

				n_Index = intent.getIntExtra("index", -1);
				n_ClassState = intent.getIntExtra("state", -1);

				if(n_Index == -1||n_ClassState==-1)
				{
					//首先保证获取到正确的值，如果有问题就直接结束											
					Trace.e("LEN", "n_Index == -1");
					finish();				
				}
				else
				{
						
					if(webV == null)
						webV = new WebView(context);
					
					//支持js  
					webV.getSettings().setJavaScriptEnabled(true);
					try
					{					 
						int n_State  = CShareControl.getInstance().getAuthorizeState(n_Index);
						String url0 = CShareControl.getInstance().getAuthorizeUrl(n_Index);
						Trace.i("LEN", "url0 = "+url0);
						webV.loadUrl(url0);
						
						switch (n_State) 
						{
						// Only state 1 installs the URL-checking client; other states add no
						// client here.
						case 1://判断url，根据各个微博的不同
							WebViewClient wvc = new WebViewClient(){
								@Override
								public void onPageStarted(WebView view, String url, Bitmap favicon) {	
									super.onPageStarted(view, url, favicon);
									
									String reUrl = url;
									Trace.i("LEN", "reUrl0 =" + reUrl);
									
									if (reUrl != null) 
									{
										//先进行保存

										boolean bSave = CShareControl.getInstance().saveToken(n_Index, Uri.parse(reUrl));
										// saveToken returns false for any page that lacks a token
										// or matching state, so intermediate pages only log.
										if(bSave)
										{
											Trace.i("LEN", "数据保存了");
											Message msg = MsgCallbackDialog.getInstance().getMyHandle().obtainMessage(n_ClassState,
													n_Index, 0);	
											MsgCallbackDialog.getInstance().getMyHandle().sendMessage(msg);
											
											
											webV = null;
											
											
											finish();
											cShareActity = null;
										}
										else
										{
											Trace.e("LEN", "不做保存处理");
										}
									}
									
								}
							};
							webV.setWebViewClient(wvc);//这样就可以回调了							
							break;							
						default:
							break;
						}	
						setContentView(webV);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}		
			}
			else
			{		
				Trace.e("LEN", "传送数据有问题");
				finish();	
			}
		}
		
	}
	
	public WebView getWebV()
	{
		return webV;
	}
	
	public int getN_ClassState() {
		return n_ClassState;
	}

	public int getN_Index() {
		return n_Index;
	}

	@Override
	protected void onDestroy() {
		// Compared first so that a newer instance's reference is not cleared.
		if(cShareActity == this)
			cShareActity = null;
		super.onDestroy();
	}
}
