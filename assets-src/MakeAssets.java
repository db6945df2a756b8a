import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the app's placeholder assets from assets-src/assets.txt (not part of the app).
 * Run from the project root: java assets-src/MakeAssets.java assets-src/assets.txt
 * Lines ('#' starts a comment, paths relative to the project root):
 *   png <path.png|.jpg> <w> <h> <rrggbb> [word...]   one solid rectangle, the word centred on it
 *   mp3 <path>...                                     short silent MP3 (MPEG-1 layer III frames)
 *   bin <path>...                                     starts a script (CAnimEngine / CmodeFootprintEng
 *   rec <cmd> [arg...]                                container): i32 count, per record i32 cmd,
 *                                                     i32 n (-1 = none), n x UTF; args split by spaces
 * The sprites are written by FlashConvert from assets-src/sprite/ (see README).
 */
public class MakeAssets {
	public static void main(String[] args) throws Exception {
		List<String[]> recs = null;
		String[] bins = null;
		for (String line : Files.readAllLines(new File(args[0]).toPath())) {
			if (line.indexOf('#') >= 0)
				line = line.substring(0, line.indexOf('#'));
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("png")) {
				int iw = Integer.parseInt(w[2]), ih = Integer.parseInt(w[3]);
				Color c = new Color(Integer.parseInt(w[4], 16));
				BufferedImage img = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(c);
				g.fillRect(0, 0, iw, ih);
				if (w.length > 5) {
					String word = String.join(" ", Arrays.copyOfRange(w, 5, w.length));
					g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					int size = Math.min(ih * 3 / 5, 28);
					do {
						g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size--));
					} while (size > 6 && g.getFontMetrics().stringWidth(word) > iw - 4);
					boolean light = c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114 > 128000;
					g.setColor(light ? Color.BLACK : Color.WHITE);
					g.drawString(word, (iw - g.getFontMetrics().stringWidth(word)) / 2,
							(ih + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
				}
				g.dispose();
				File f = new File(w[1]);
				f.getParentFile().mkdirs();
				ImageIO.write(img, w[1].endsWith(".jpg") ? "jpg" : "png", f);
			} else if (w[0].equals("mp3")) {
				// 4 frames: 32 kbit/s, 44.1 kHz, mono; zero side info and data decode to silence
				byte[] frame = new byte[104];
				frame[0] = (byte) 0xFF;
				frame[1] = (byte) 0xFB;
				frame[2] = (byte) 0x10;
				frame[3] = (byte) 0xC0;
				for (int i = 1; i < w.length; i++) {
					new File(w[i]).getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(w[i]);
					for (int k = 0; k < 4; k++)
						fos.write(frame);
					fos.close();
				}
			} else if (w[0].equals("bin")) {
				writeScripts(bins, recs);
				bins = Arrays.copyOfRange(w, 1, w.length);
				recs = new ArrayList<String[]>();
			} else if (w[0].equals("rec")) {
				recs.add(Arrays.copyOfRange(w, 1, w.length));
			}
		}
		writeScripts(bins, recs);
	}

	private static void writeScripts(String[] bins, List<String[]> recs) throws Exception {
		if (bins == null)
			return;
		for (String path : bins) {
			new File(path).getParentFile().mkdirs();
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(path));
			dos.writeInt(recs.size());
			for (String[] r : recs) {
				dos.writeInt(Integer.parseInt(r[0]));
				dos.writeInt(r.length == 1 ? -1 : r.length - 1);
				for (int i = 1; i < r.length; i++)
					dos.writeUTF(r[i]);
			}
			dos.close();
		}
	}
}
