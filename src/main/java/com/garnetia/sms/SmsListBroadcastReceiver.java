/*
 * Tallies the send results for a batch of count SMS sends: each broadcast raises the success or
 * failure count and lowers the pending count. When the pending count reaches zero it shows one
 * toast if nothing failed, or a toast with both counts, and sends message 9012 together with this
 * receiver's action string.
 */
package com.garnetia.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.garnetia.service.CMainService;
import com.garnetia.util.Trace;

public class SmsListBroadcastReceiver extends BroadcastReceiver{
	
	/**
	 * The creation time in milliseconds is appended, so receivers created at different moments get
	 * different action strings; getSMS_END_ACTION returns this same value.
	 */
	public String sms_End_Action = "sms_end_action" + System.currentTimeMillis();
	
	public String getSMS_END_ACTION(){
		return sms_End_Action;
	}

	private int sucCount = 0;
	private int failCount = 0;
	private int allCount = 0;

	/**
	 * count is the number of results expected before the summary runs.
	 */
	public SmsListBroadcastReceiver(int count){
		allCount = count;
		Trace.i("LEN", "SmsListBroadcastReceiver allCount = " + count + " , sms_End_Action = " + sms_End_Action);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {

		case Activity.RESULT_OK:
			sucCount ++;allCount --;
			Trace.i("LEN", "sucCount = " + sucCount + " , sms_End_Action = " + sms_End_Action);
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			failCount ++;allCount --;
			Trace.i("LEN", "failCount = " + failCount + " , sms_End_Action = " + sms_End_Action);
			break;
		// Every other result (radio off, no service, null PDU) is a failure too, as in
		// SmsBroadcastReceiver, so each result moves the batch toward zero.
		default:
			failCount ++;allCount --;
			break;
		}
		
		Trace.i("LEN", "allCount = " + allCount + " , sms_End_Action = " + sms_End_Action);
		// Example: count 3 with results OK, OK, failure ends at sucCount 2 and failCount 1, so the
		// second toast is shown. With count 0 the first result drives allCount to -1 and this
		// branch never runs.
		if(allCount == 0){
			Trace.i("LEN", "----------------------------");
			if(failCount == 0){
				CMainService.getInstance().showToast("消息已送达！");
			}else{
				CMainService.getInstance().showToast("发送成功 " + sucCount + "条，失败 " + failCount + " 条" );
			}
			CMainService.getInstance().sendMsg(9012, this.sms_End_Action);
		}
	}

}
