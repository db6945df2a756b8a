package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.RectF;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.garnetia.AppHarness;
import com.garnetia.R;
import com.garnetia.TestRunner;
import com.garnetia.service.CMainService;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.util.Config;

@RunWith(TestRunner.class)
public class CModeHandwritingTest extends AppHarness {
	@Test
	public void handwrittenLetterIsUploadedThenSharedOrTexted() throws Exception {
		String alice = AppHarness.otherPhone("13900000001", "")[0];
		AppHarness.phone(AppHarness.newMobile(), "Alice", "13900000001", "Bob", "13900000002");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its card
		AppHarness.born();
		openMainScreen(true);
		tab(1);
		tap(((RectF[]) get(view(), "rItem"))[2]);
		CModeHandwriting h = (CModeHandwriting) view();
		RectF to = (RectF) get(h, "mRectTitle");
		assertTrue(to.left > 0 && to.left < ((RectF) get(h, "mRectEditReceiver")).left); // the receiver line is on the screen, its edit icon at its end
		CHandwritting hw = (CHandwritting) get(h, "hw");
		RectF[] key = (RectF[]) get(h, "mBtns"); // space, enter, left, right, delete, clear
		// a scribble; clearing it asks first
		write(hw, 1);
		tap(key[5]);
		dialog(RuntimeEnvironment.getApplication().getString(R.string.letter_clear_dialog_message)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertFalse(hw.hasWord());
		// a word, space, a word; back over it and delete the space; forward, enter
		write(hw, 1);
		tap(key[0]);
		write(hw, 3);
		tap(key[2]);
		tap(key[4]);
		tap(key[3]);
		tap(key[1]);
		List<Word.WordType> types = new ArrayList<Word.WordType>();
		for (Word w : hw.getWords())
			types.add(w.mType);
		assertEquals(Arrays.asList(Word.WordType.NORMAL, Word.WordType.NORMAL, Word.WordType.ENTER), types);
		// receivers: Alice uses the app, Bob doesn't
		tap((RectF) get(h, "mRectEditReceiver"));
		pick("Alice", "Bob");
		tap(240, 740); // confirmed
		assertTrue(((String) get(h, "mToReceivers")).matches("To:(Alice|Bob)\\.\\.\\."));
		AppHarness.waitFor(() -> CMainService.getInstance().isOnline());
		RectF go = (RectF) get(h, "r_ButtonGO");
		int n = AppHarness.stub().footprints.size();
		// back while the letter uploads cancels it: nothing goes out, the letter stays
		synchronized (AppHarness.stub()) { // the stand-in holds the upload; the main looper must not wait on it meanwhile
			event(MotionEvent.ACTION_DOWN, go.left + 20, go.centerY());
			event(MotionEvent.ACTION_UP, go.left + 20, go.centerY());
			assertTrue((Boolean) get(h, "mIsBusy"));
			InteractiveActivity.start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			for (int i = 0; i < 100 && (Boolean) get(h, "mIsBusy"); i++)
				Thread.sleep(20);
			assertFalse((Boolean) get(h, "mIsBusy"));
			int f = posted + 3; // and the screen goes on meanwhile
			for (int i = 0; i < 100 && posted < f; i++)
				Thread.sleep(20);
			assertTrue(posted >= f);
			InteractiveActivity.start.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		frames(20);
		assertEquals(null, footprint(n, alice));
		assertTrue(hw.hasWord());
		// sent again: saved, uploaded, then shared with Alice and texted to Bob
		clearSms();
		tap(go.left + 20, go.centerY());
		AppHarness.waitFor(() -> footprint(n, alice) != null && sms() != null && !hw.hasWord());
		String path = "/" + AppHarness.stub().uploads.keySet().toArray()[AppHarness.stub().uploads.size() - 1];
		String f = footprint(n, alice);
		assertTrue(f, f.contains(path) && f.contains("\"footprintType\":13"));
		assertEquals("13900000002:" + RuntimeEnvironment.getApplication().getString(R.string.letter_sms) + Config.mDownResUrl + path, sms());
		assertTrue(new File(Environment.getExternalStorageDirectory() + Config.SD_LETTER + path.substring(path.lastIndexOf('/') + 1)).exists());
		// back with writing on the page asks before leaving
		write(hw, 1);
		back();
		dialog(RuntimeEnvironment.getApplication().getString(R.string.letter_exit_dialog_message)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		frames(2);
		assertTrue(view() instanceof CModeGallery);
	}

	/** one stroke in the writing frame; the page takes it as a word when the pen stays up */
	private static void write(CHandwritting hw, int words) throws Exception {
		drag(150, 250, 250, 350);
		AppHarness.waitFor(() -> hw.getWords().size() == words);
	}
}
