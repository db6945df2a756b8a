/*
 * Sends one text per map entry through SmsManager, tying each to a broadcast for the caller's
 * action that is limited to this app. getSmsCount gives how many results a receiver should expect.
 */
package com.garnetia.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.Map;

/**
 * 一批短信：号码 -> 内容。由 CMainService 的 9011 处理发送，
 * 每条短信的发送结果以 SmsListBroadcastReceiver 的 action 广播回来。
 */
public class SmsConnection {

	private Context mContext;
	private Map<String, String> mSmsBody;

	public SmsConnection(Context context) {
		mContext = context;
	}

	public void setSmsBody(Map<String, String> smsBody) {
		mSmsBody = smsBody;
	}

	public int getSmsCount() {
		// With no map set the count is 0, which matches send doing nothing.
		return mSmsBody == null ? 0 : mSmsBody.size();
	}

	/**
	 * 逐条发送，每条带一个发送结果 PendingIntent（长短信只在最后一段带）。
	 * 发送时抛出异常的短信直接以失败结果回报，保证批次能计数到 0。
	 */
	public void send(String resultAction) {
		if (mSmsBody == null)
			return;
		// 有默认短信卡时用它，否则交给系统默认
		int sub = SmsManager.getDefaultSmsSubscriptionId();
		// The default subscription's manager is used when one is set; otherwise the platform
		// default is used.
		SmsManager sm = sub == SubscriptionManager.INVALID_SUBSCRIPTION_ID ? SmsManager.getDefault()
				: SmsManager.getSmsManagerForSubscriptionId(sub);
		int i = 0;
		for (Map.Entry<String, String> e : mSmsBody.entrySet()) {
			Intent it = new Intent(resultAction).setPackage(mContext.getPackageName());
			// The request code i differs for each entry so the identical intents yield separate
			// PendingIntents; FLAG_ONE_SHOT lets each fire only once.
			PendingIntent sent = PendingIntent.getBroadcast(mContext, i++, it,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
			try {
				ArrayList<String> parts = sm.divideMessage(e.getValue());
				if (parts.size() > 1) {
					ArrayList<PendingIntent> sents = new ArrayList<PendingIntent>();
					for (int p = 0; p < parts.size(); p++)
						sents.add(p == parts.size() - 1 ? sent : null);
					sm.sendMultipartTextMessage(e.getKey(), null, parts, sents, null);
				} else {
					sm.sendTextMessage(e.getKey(), null, e.getValue(), sent, null);
				}
			} catch (Exception ex) {
				Trace.e("sms", "send to " + e.getKey() + " failed: " + ex);
				try {
					// The failure goes through the same PendingIntent, so the receiver sees
					// RESULT_ERROR_GENERIC_FAILURE like any other result.
					sent.send(mContext, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
				} catch (PendingIntent.CanceledException ce) {
					ce.printStackTrace();
				}
			}
		}
	}
}
