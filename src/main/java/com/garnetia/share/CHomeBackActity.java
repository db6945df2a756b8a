/*
 * Receives the authorization redirect URI. It reads the platform index and message code from the
 * running CShareActity and stores the token through CShareControl. On success it sends the handler
 * a message whose what is the code and whose arg1 is the index. It then closes both activities;
 * with no running CShareActity it only finishes itself.
 */
package com.garnetia.share;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.garnetia.util.Trace;

public class CHomeBackActity extends Activity {
	
	int n_Index = 0;
	int n_ClassState = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		// Without a data URI the activity only logs and stays open.
		if(uri != null)
		{
			if(CShareActity.cShareActity == null)
			{
				finish();
				return;
			}
			n_Index = CShareActity.cShareActity.getN_Index();
			n_ClassState = CShareActity.cShareActity.getN_ClassState();
			
			boolean bSave = CShareControl.getInstance().saveToken(n_Index, uri);
			if(CShareActity.cShareActity.webV!=null)
				CShareActity.cShareActity.webV.removeAllViews();
			CShareActity.cShareActity.webV = null;
			if(bSave)
			{
				Trace.i("LEN", "数据保存了");
				Message msg = MsgCallbackDialog.getInstance().getMyHandle().obtainMessage(n_ClassState,
						n_Index, 0);	
				MsgCallbackDialog.getInstance().getMyHandle().sendMessage(msg);
			}
			else
			{
				Trace.e("LEN", "保存错误");				
			}
			
			CShareActity.cShareActity.finish();
			CShareActity.cShareActity = null;
			finish();
		}
		else
		{
			Trace.e("LEN", "返回地址错误");
		}
	}

	
	
	
	
}
