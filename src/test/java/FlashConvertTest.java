/*
 * Writes a 6x4 PNG and a text description into the cache folder and runs FlashConvert.main on
 * them. It then loads the resulting t.bin through FlashSprite from the same SD sprite folder and
 * checks the image width, the action count, the frames per action, a frame box and collision
 * rectangles. The expected rectangles are the description's numbers minus the action's offsets.
 * For action 0 (10 20), "box 5 5 10 10" becomes (-5, -15, 5, -5), and frame 1 at 1 1, sized 30 40,
 * becomes (-9, -19, 21, 21).
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.Environment;

import com.garnetia.sprite.FlashSprite;
import com.garnetia.util.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** FlashConvert writes a sprite from a description; the app's FlashSprite reads it back from the SD sprite folder. */
@RunWith(com.garnetia.TestRunner.class)
public class FlashConvertTest {
	@Test
	public void writtenSpriteLoadsInFlashSprite() throws Exception {
		File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src");
		src.mkdirs();
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_ARGB), "png", new File(src, "body.png"));
		FileWriter w = new FileWriter(new File(src, "t.txt"));
		w.write("image body.png\n"
				+ "action 0 10 20\n"
				+ "frame 0 0 30 40\nel 0 12 22\nbox 5 5 10 10\n"
				+ "frame 1 1 30 40\nel 0 1 0 0 1 13 23 0.5\n"
				+ "frame 2 2 30 40\n"
				+ "action 48 0 0  # birth\n"
				+ "frame 0 0 8 9\nbox 1 2 3 4\nbox 0 0 1 1\n"
				+ "frame 0 0 8 9\nel 0 0 0\n");
		// Closed before the conversion so the description is fully on disk.
		w.close();
		File out = new File(Environment.getExternalStorageDirectory() + Config.SDSpritePath);
		// The output folder comes first, then the description file; the sprite is loaded below as
		// t.bin.
		FlashConvert.main(new String[] { out.getPath(), new File(src, "t.txt").getPath() });

		FlashSprite fs = new FlashSprite(RuntimeEnvironment.getApplication(), Config.SDSpritePath, "t.bin", 0, null);
		assertTrue(fs.isReady());
		assertEquals(6, fs.getBmps()[0].getBitmap().getWidth());
		assertEquals(2, fs.getActionCount());
		assertTrue(fs.setActionID(0));
		assertEquals(3, fs.getFrameLength());
		fs.setFrameIndex(1);
		assertArrayEquals(new float[] { -9, -19, 21, 21 }, fs.getFrameBoxAsOrigin(), 0);
		fs.setFrameIndex(0);
		assertEquals(new RectF(-5, -15, 5, -5), fs.getCurCollisonRect(0));
		assertTrue(fs.setActionID(48));
		assertEquals(48, fs.getCurActionIdx());
		// Action 48 has two frames, and its first frame holds two boxes; the second box is what
		// getCollisonCount counts as 2.
		assertEquals(2, fs.getFrameLength());
		assertEquals(2, fs.getCollisonCount());
		// With offsets 0 0, "box 1 2 3 4" keeps its position and gives right 1+3 and bottom 2+4.
		assertEquals(new RectF(1, 2, 4, 6), fs.getCurCollisonRect(0));
	}
}
