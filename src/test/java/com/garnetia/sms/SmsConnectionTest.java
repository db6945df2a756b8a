/*
 * Checks SmsConnection's batch send through the app service. send() starts the service, gives a
 * number-to-text map to message 9011, idles the main looper and returns the shadow SMS manager
 * that recorded the sends. A short text goes out as a single message and the long one as a
 * multipart message. The tests fire the recorded sent PendingIntents with result codes through
 * result() and check the summary toast shown once both numbers have a result.
 */
package com.garnetia.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.service.CMainService;

@RunWith(TestRunner.class)
public class SmsConnectionTest {
	/**
	 * Long enough to go out as a multipart message, so one number of each batch takes the
	 * multipart path; the tests join the parts to compare.
	 */
	private static final String LONG = "我在桌面精灵里给你发了一封信，安装桌面精灵就能看到它，还能养一只会动会说话的精灵，快来一起玩吧！下载地址："
			+ "http://127.0.0.1/res/apk";

	/** the app sends a batch as its screens do: SmsConnection with number -> text, then 9011 */
	private static ShadowSmsManager send(HashMap<String, String> body) throws Exception {
		CMainService s = AppHarness.start();
		SmsConnection sms = new SmsConnection(s.appContext);
		sms.setSmsBody(body);
		s.sendMsg(9011, sms);
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow for the default subscription is the one that recorded the app's sends.
		return shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId()));
	}

	private static void result(PendingIntent sent, int code) throws Exception {
		// The code is delivered as the result of the sent broadcast, and idling runs the app's
		// receiver on the main looper.
		sent.send(RuntimeEnvironment.getApplication(), code, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batchOfTwoIsSentAndReported() throws Exception {
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("13800000001", "桌面精灵给你送来一份祝福");
		body.put("13800000002", LONG);
		ShadowSmsManager sm = send(body);
		ShadowSmsManager.TextSmsParams text = sm.getLastSentTextMessageParams();
		ShadowSmsManager.TextMultipartParams multi = sm.getLastSentMultipartTextMessageParams();
		assertEquals("13800000001", text.getDestinationAddress());
		assertEquals("桌面精灵给你送来一份祝福", text.getText());
		assertEquals("13800000002", multi.getDestinationAddress());
		assertEquals(LONG, String.join("", multi.getParts()));
		List<PendingIntent> sents = multi.getSentIntents();
		result(text.getSentIntent(), Activity.RESULT_OK);
		// Only the last part's sent intent of the multipart message is fired, giving the second
		// number its result.
		result(sents.get(sents.size() - 1), Activity.RESULT_OK);
		assertEquals("消息已送达！", ShadowToast.getTextOfLatestToast());
		Application app = RuntimeEnvironment.getApplication();
		// Once both numbers are reported, no receiver matches the sent intent, so the receiver has
		// been unregistered.
		assertEquals(0, shadowOf(app).getReceiversForIntent(shadowOf(text.getSentIntent()).getSavedIntent()).size());
	}

	@Test
	public void failedSendIsReported() throws Exception {
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("13800000003", "桌面精灵给你送来一份祝福");
		body.put("13800000004", LONG);
		ShadowSmsManager sm = send(body);
		result(sm.getLastSentTextMessageParams().getSentIntent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		List<PendingIntent> sents = sm.getLastSentMultipartTextMessageParams().getSentIntents();
		result(sents.get(sents.size() - 1), SmsManager.RESULT_ERROR_RADIO_OFF); // any other failure counts too
		// Both the generic failure and the radio-off code are counted as failures in the summary:
		// none sent, two failed.
		assertEquals("发送成功 0条，失败 2 条", ShadowToast.getTextOfLatestToast());
	}
}
