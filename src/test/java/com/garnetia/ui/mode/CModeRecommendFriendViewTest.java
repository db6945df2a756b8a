package com.garnetia.ui.mode;

import static com.garnetia.AppHarness.frame;
import static com.garnetia.AppHarness.get;
import static com.garnetia.AppHarness.idle;
import static com.garnetia.AppHarness.tab;
import static com.garnetia.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.RectF;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.garnetia.AppHarness;
import com.garnetia.R;
import com.garnetia.TestRunner;
import com.garnetia.mode.ui.CRecommendFriendBean;
import com.garnetia.ui.CStack;
import com.garnetia.util.Config;

@RunWith(TestRunner.class)
public class CModeRecommendFriendViewTest {
	/** taps a contact's row in the friend list (the list is not scrolled), a frame after it shows */
	private static void tapRow(String name) {
		frame();
		for (CRecommendFriendBean b : CModeRecommendFriendView.crf.al_Paint)
			if (name.equals(b.getS_Name()) && !b.is_Title())
				tap(b.getRectf());
	}

	private static List<String> rows() {
		List<String> names = new ArrayList<String>();
		for (CRecommendFriendBean b : CModeRecommendFriendView.crf.al_Paint)
			names.add(b.getS_Name() + (b.isIs_Select() ? "*" : ""));
		return names;
	}

	/** the add-contact dialog filled in and confirmed */
	private static AlertDialog addContact(String name, String phone) {
		AlertDialog d = null;
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (String.valueOf(shadowOf(shown).getTitle()).equals(RuntimeEnvironment.getApplication().getString(R.string.addusertitle)))
				d = (AlertDialog) shown;
		((EditText) d.findViewById(R.id.contactNameEditT)).setText(name);
		((EditText) d.findViewById(R.id.contactPhoneEditT)).setText(phone);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	@Test
	public void contactsByPinyinInvitedChosenForComposerAndAdded() throws Exception {
		RoboCursor contacts = new RoboCursor(); // the phone's address book
		contacts.setColumnNames(Arrays.asList(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER));
		contacts.setResults(new Object[][] { { 1L, "张三", "138 0000 0001" }, { 2L, "Alice", "+8613800000002" },
				{ 3L, "李四", "13800000003" }, { 4L, "王五", "13800000004" } });
		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		resolver.setCursor(Phone.CONTENT_URI, contacts);
		AppHarness.born();
		AppHarness.openMainScreen(true); // the tutorial was seen
		tab(3);
		tap((RectF) get(CModeMore.more, "r_friend"));
		assertEquals(Arrays.asList("A", "Alice", "L", "李四", "W", "王五", "Z", "张三"), rows());

		// invite: select two, unselect one, confirm in the button bar
		tapRow("张三");
		tapRow("Alice");
		tapRow("Alice");
		assertEquals(Arrays.asList("A", "Alice", "L", "李四", "W", "王五", "Z", "张三*"), rows());
		tap(240, 740);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId()))
				.getLastSentTextMessageParams();
		assertEquals("13800000001", sms.getDestinationAddress());
		assertTrue(sms.getText().contains(Config.INVOTE_URL));
		assertEquals(Arrays.asList("A", "Alice", "L", "李四", "W", "王五", "Z", "张三"), rows());

		// add a contact: an empty name and a wrong number are refused, the dialog stays
		tap(460, 30);
		AlertDialog add = addContact("", "13800000009");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nameRule), ShadowToast.getTextOfLatestToast());
		addContact("赵六", "2380000000");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phoneRule), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
		addContact("赵六", "13800000009");
		assertEquals(Arrays.asList("A", "Alice", "L", "李四", "W", "王五", "Z", "张三", "赵六*"), rows());
		ContentValues phone = resolver.getInsertStatements().get(2).getContentValues();
		assertEquals("13800000009", phone.getAsString(Phone.NUMBER));

		// choose mode: the blessing composer asks for friends and gets the chosen one back
		AppHarness.back();
		tab(1);
		tap(((RectF[]) get(CStack.getInstance().getCurNavigationView().getCurView(), "rItem"))[0]);
		Object composer = CStack.getInstance().getCurNavigationView().getCurView();
		tap((RectF) get(composer, "r_addFriend"));
		tapRow("王五");
		tap(240, 740);
		assertEquals(Arrays.asList("王五"), get(composer, "txlName"));
	}
}
