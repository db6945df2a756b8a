/*
 * Drives the friend list of the more tab with four seeded contacts and reads its rows back as
 * names, with "*" marking a selected row. It checks the letter-grouped order and an SMS invite to
 * the selected contact, after which the selections clear. It then checks the add-contact dialog's
 * refusals and a successful add, and that the list, opened from the blessing composer, returns the
 * picked name to the composer. The steps share one state, so the later row lists include the
 * contact added earlier.
 */
package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.RectF;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.garnetia.AppHarness;
import com.garnetia.R;
import com.garnetia.TestRunner;
import com.garnetia.mode.ui.CRecommendFriendBean;
import com.garnetia.util.Config;

@RunWith(TestRunner.class)
public class CModeRecommendFriendViewTest extends AppHarness {
	/**
	 * The single letters in the expected lists are group rows taken from the same list as the
	 * contacts.
	 */
	private static List<String> rows() {
		List<String> names = new ArrayList<String>();
		for (CRecommendFriendBean b : CModeRecommendFriendView.crf.al_Paint)
			names.add(b.getS_Name() + (b.isIs_Select() ? "*" : ""));
		return names;
	}

	/** the add-contact dialog filled in and confirmed */
	private static AlertDialog addContact(String name, String phone) throws Exception {
		// Idles after the click so the toast and any list change are in place when the caller
		// asserts.
		AlertDialog d = dialog(RuntimeEnvironment.getApplication().getString(R.string.addusertitle));
		((EditText) d.findViewById(R.id.contactNameEditT)).setText(name);
		((EditText) d.findViewById(R.id.contactPhoneEditT)).setText(phone);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	@Test
	public void contactsByPinyinInvitedChosenForComposerAndAdded() throws Exception {
		AppHarness.phone(AppHarness.newMobile(), "张三", "138 0000 0001", "Alice", "+8613800000002", "李四", "13800000003", "王五", "13800000004");
		AppHarness.born();
		openMainScreen(true); // the tutorial was seen
		tab(3);
		tap((RectF) get(CModeMore.more, "r_friend"));
		assertEquals(Arrays.asList("A", "Alice", "L", "李四", "W", "王五", "Z", "张三"), rows());

		// invite: select two, unselect one, confirm in the button bar
		pick("张三", "Alice", "Alice");
		// Alice, picked twice, ends up unselected.
		assertEquals(Arrays.asList("A", "Alice", "L", "李四", "W", "王五", "Z", "张三*"), rows());
		tap(240, 740);
		// The spaced number "138 0000 0001" reaches the SMS as plain digits.
		assertTrue(sms(), sms().startsWith("13800000001:") && sms().contains(Config.INVOTE_URL));
		assertEquals(Arrays.asList("A", "Alice", "L", "李四", "W", "王五", "Z", "张三"), rows());

		// add a contact: an empty name and a wrong number are refused, the dialog stays
		tap(460, 30);
		AlertDialog add = addContact("", "13800000009");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nameRule), ShadowToast.getTextOfLatestToast());
		// Refused because this number starts with 2 and has only ten digits.
		addContact("赵六", "2380000000");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phoneRule), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
		addContact("赵六", "13800000009");
		assertEquals(Arrays.asList("A", "Alice", "L", "李四", "W", "王五", "Z", "张三", "赵六*"), rows());
		// Relies on the phone number being the third insert that the resolver recorded.
		ContentValues phone = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(2).getContentValues();
		assertEquals("13800000009", phone.getAsString(Phone.NUMBER));

		// choose mode: the blessing composer asks for friends and gets the chosen one back
		back();
		tab(1);
		tap(((RectF[]) get(view(), "rItem"))[0]);
		Object composer = view();
		tap((RectF) get(composer, "r_addFriend"));
		pick("王五");
		tap(240, 770); // the lower part of the button
		assertEquals(Arrays.asList("王五"), get(composer, "txlName"));
	}
}
