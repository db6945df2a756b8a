package com.garnetia.ui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.garnetia.AppHarness;
import com.garnetia.R;
import com.garnetia.TestRunner;
import com.garnetia.localInteract.Const;
import com.garnetia.service.CMainService;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.util.Config;
import com.garnetia.util.MyUtil;

@RunWith(TestRunner.class)
public class CModePhoneImageTest extends AppHarness {
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the composed picture's pixels are read
	public void photoLetterIsUploadedAndSharedWithUsersOrTextedToOthers() throws Exception {
		String alice = AppHarness.otherPhone("13900000001", "")[0], carol = AppHarness.otherPhone("13900000003", "")[0];
		AppHarness.phone(AppHarness.newMobile(), "Alice", "13900000001", "Bob", "13900000002", "Carol", "13900000003");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its card
		AppHarness.born();
		openMainScreen(true);
		tab(1);
		tap(((RectF[]) get(view(), "rItem"))[1]);
		// the camera: its app saves a 400x300 photo where it was asked to
		listDialog(Const.PIC_MESSAGE[0]);
		Activity a = InteractiveActivity.start;
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		frames(2);
		CModePhoneImage p = (CModePhoneImage) view();
		assertEquals(400f, (Object) get(p, "n_ImgW"));
		// a tap on the photo turns it a quarter
		tap((RectF) get(p, "rect_Imge"));
		assertEquals(300f, (Object) get(p, "n_ImgW"));
		tap((RectF) get(p, "rect_Edite"));
		type("我们的新家");
		tap((RectF) get(p, "r_addFriend"));
		pick("Alice", "Bob", "Carol");
		tap(240, 740); // confirmed
		tap(((RectF[]) get(p, "rCancel"))[((List<?>) get(p, "txlName")).indexOf("Carol")]); // Carol is taken off again
		AppHarness.waitFor(() -> CMainService.getInstance().isOnline());
		RectF go = (RectF) get(p, "r_ButtonGO");
		// with the card out nothing can be saved: the send fails and says so, and the screen stays usable
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		tap(go.left + 20, go.centerY());
		assertFalse((Boolean) get(p, "mIsBusy"));
		assertEquals(a.getString(R.string.send_failed), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int n = AppHarness.stub().footprints.size(), u = AppHarness.stub().uploads.size();
		clearSms();
		tap(go.left + 20, go.centerY());
		AppHarness.waitFor(() -> footprint(n, alice) != null && sms() != null && view() instanceof CModeGallery);
		assertEquals(u + 1, AppHarness.stub().uploads.size());
		String path = "/" + AppHarness.stub().uploads.keySet().toArray()[u];
		String f = footprint(n, alice);
		assertTrue(f, f.contains("\"toUserMap\":{\"" + alice) && f.contains(path) && f.contains("我们的新家") && f.contains("\"footprintType\":12"));
		assertFalse(f, f.contains(carol));
		assertEquals("13900000002:" + a.getString(R.string.send_sms_pic_message) + " " + Config.mDownResUrl + path, sms());
		// the composed picture is kept under the server's name
		assertTrue(new File(MyUtil.getSDSendPicFolder(), path.substring(path.lastIndexOf('/') + 1)).exists());
		// the uploaded picture holds the text: white letters in the grey box under the photo (its right end is box)
		byte[] png = AppHarness.stub().uploads.values().toArray(new byte[0][])[u];
		Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
		int letters = 0;
		for (int y = 0; y < sent.getHeight(); y++)
			for (int x = 16; sent.getPixel(sent.getWidth() - 20, y) == 0xff797670 && x < sent.getWidth() - 20; x++)
				letters += sent.getPixel(x, y) == Color.WHITE ? 1 : 0;
		assertTrue(letters > 50);
	}
}
