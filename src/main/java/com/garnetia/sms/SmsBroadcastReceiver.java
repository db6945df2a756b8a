/*
 * Records the outcome of one sent SMS in UserManager (success only for RESULT_OK, failure for
 * every other code), then sends message 9005 to CMainService.
 */
package com.garnetia.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.garnetia.helper.db.UserManager;
import com.garnetia.service.CMainService;

public class SmsBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			UserManager.getInstance().smsSendSuccess();
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			UserManager.getInstance().smsSendFail();
			break;
		default:
			UserManager.getInstance().smsSendFail();
		}
		// Sent for every result code, after UserManager has recorded the outcome.
		CMainService.getInstance().sendMsg(9005);
	}

}
