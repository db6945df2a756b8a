package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.helper.db.CGoodWordTable;
import com.garnetia.helper.interactive.GoodWordData;
import com.garnetia.localInteract.Const;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.service.CMainService;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.util.Config;

@RunWith(TestRunner.class)
public class CModeBlessingTest extends AppHarness {
	@Test
	public void blessingGoesToUsersOverXmppAndToOthersBySms() throws Exception {
		String alice = AppHarness.otherPhone("13900000001", "")[0];
		AppHarness.phone(AppHarness.newMobile(), "Alice", "13900000001", "Bob", "13900000002");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its card
		AppHarness.born();
		// only one of good morning / good night is offered, by the time of day
		boolean am = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
		int occasion = am ? Const.ANIM_BLESSGOODMORNING : Const.ANIM_BLESSGOODNIGHT, type = am ? 0 : 1;
		AppHarness.waitFor(() -> ResLoadUtil.getInstance().actionDictionary.containsKey("" + occasion)); // the action table is in
		openMainScreen(true);
		tab(1);
		tap(((RectF[]) get(view(), "rItem"))[0]);
		CModeBlessing b = (CModeBlessing) view();
		int[] ids = (int[]) get(b, "recordActionId");
		int i = indexOf(ids, occasion);
		assertEquals(((RectF[]) get(b, "r_action")).length, ids.length);
		assertEquals(-1, indexOf(ids, am ? Const.ANIM_BLESSGOODNIGHT : Const.ANIM_BLESSGOODMORNING));
		// its text is a word of the goodword table (fetched when there are none) or its default;
		// the refresh key takes the next word, the pen edits it
		tap(((RectF[]) get(b, "r_action"))[i]);
		String shown = (String) get(b, "s_message");
		assertTrue(shown, shown.equals(ResLoadUtil.getInstance().actionDictionary.get("" + occasion).getmDefaultText()) || inTable(type, shown));
		AppHarness.waitFor(() -> new CGoodWordTable().countRecord(type) > 0);
		tap((RectF) get(b, "rUpdateWord"));
		tap((RectF) get(b, "r_write"));
		String word = InteractiveActivity.laInput.getText().toString();
		assertTrue(word, inTable(type, word) && !word.equals(shown));
		String text = word + "明天见";
		type(text);
		// a second tap on the chosen occasion previews it
		tap(((RectF[]) get(b, "r_action"))[i]);
		assertEquals(View.VISIBLE, InteractiveActivity.start.mFlash.getVisibility());
		InteractiveActivity.start.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHarness.waitFor(() -> InteractiveActivity.start.mFlash.getVisibility() == View.GONE);
		// friends: Alice uses the app, Bob doesn't
		tap((RectF) get(b, "r_addFriend"));
		pick("Alice", "Bob");
		tap(240, 740); // confirmed
		AppHarness.waitFor(() -> CMainService.getInstance().isOnline());
		int n = AppHarness.stub().footprints.size();
		RectF bobX = ((RectF[]) get(b, "rCancel"))[0];
		RectF go = (RectF) get(b, "r_ButtonGO");
		clearSms();
		tap(go.left + 20, go.centerY());
		AppHarness.waitFor(() -> footprint(n, alice) != null && sms() != null);
		String f = footprint(n, alice);
		assertTrue(f, f.contains("\"toUserMap\":{\"" + alice) && f.contains(text) && f.contains("\"footprintType\":10"));
		String key = null;
		for (String k : AppHarness.stub().blessings.keySet())
			key = text.equals(AppHarness.stub().blessings.get(k)) ? k : key;
		assertEquals("13900000002:" + text + RuntimeEnvironment.getApplication().getString(com.garnetia.R.string.blessMessage)
				+ Config.BLESSING_URL + occasion + "&k=" + key, sms());
		// the names are gone with the send: a tap where an x was finds none
		tap(bobX);
		assertEquals(-1, (Object) get(b, "mFriendIndex"));
	}

	private static boolean inTable(int type, String word) {
		for (GoodWordData w : new CGoodWordTable().getAllWord(type))
			if (w.getWord().equals(word))
				return true;
		return false;
	}

	private static int indexOf(int[] a, int v) {
		for (int i = 0; i < a.length; i++)
			if (a[i] == v)
				return i;
		return -1;
	}
}
