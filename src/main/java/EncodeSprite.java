import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the sprite files that com.garnetia.sprite.FlashSprite reads.
 *
 * Command: FlashConvert <outDir> <description.txt | folder of *.txt>...
 * Each description gives one sprite named after the file (tt_cs.txt gives tt_cs): <name>.bin (its
 * first byte is the chunk count N), the payload chunks <name>_0.bin .. <name>_{N-1}.bin, and one
 * <part>.sp per part image (the PNG bytes, stored byte-reversed when "encode 1").
 * Description lines, one item each, numbers separated by spaces, '#' starts a comment:
 *   encode 0|1                     store the .sp files byte-reversed (default 1)
 *   image <path.png>               a part image, path relative to the description; ids 0,1,.. in order
 *   group <id> <dressCount> <imageId>...   dress group; its images are named <p>_0.png, and
 *                                  <p>_1.png .. <p>_{dressCount-1}.png must lie beside them
 *   action <id> <anchorX> <anchorY>   starts an action; id is the action number the code plays
 *   frame <x> <y> <w> <h>          starts a frame of the current action, with its frame box
 *   el <imageId> <a> <b> <c> <d> <tx> <ty> <alpha>   an element of the current frame (Flash matrix)
 *   el <imageId> <tx> <ty>         the same with a=d=1, b=c=0 and alpha 1
 *   box <x> <y> <w> <h>            a collision box of the current frame
 * All coordinates are stage coordinates; the reader makes them relative to the action's anchor.
 */
public class EncodeSprite {

	/** 分块文件的最大字节数 */
	static final int CHUNK = 512 * 1024;

	public void encodeFile(String[] args) {
		File out = new File(args[0]);
		out.mkdirs();
		for (int i = 1; i < args.length; i++) {
			File f = new File(args[i]);
			File[] list = f.isDirectory() ? f.listFiles(new FilenameFilter() {
				public boolean accept(File d, String n) {
					return n.endsWith(".txt");
				}
			}) : new File[] { f };
			for (File desc : list) {
				try {
					encode(desc, out);
				} catch (Exception e) {
					throw new RuntimeException(desc + ": " + e, e);
				}
			}
		}
	}

	private void encode(File desc, File out) throws IOException {
		boolean encode = true;
		List<File> images = new ArrayList<File>();
		List<int[]> groups = new ArrayList<int[]>();
		List<String> keys = new ArrayList<String>();
		List<float[]> anchors = new ArrayList<float[]>();
		// 每个动作的帧：帧框、元素、碰撞框
		List<List<float[]>> boxes = new ArrayList<List<float[]>>();
		List<List<List<float[]>>> elms = new ArrayList<List<List<float[]>>>();
		List<List<List<float[]>>> hits = new ArrayList<List<List<float[]>>>();
		BufferedReader br = new BufferedReader(new FileReader(desc));
		String line;
		try {
		while ((line = br.readLine()) != null) {
			if (line.indexOf('#') >= 0)
				line = line.substring(0, line.indexOf('#'));
			String[] w = line.trim().split("\\s+");
			if (w[0].length() == 0)
				continue;
			int last = keys.size() - 1;
			if (w[0].equals("encode")) {
				encode = w[1].equals("1");
			} else if (w[0].equals("image")) {
				images.add(new File(desc.getParentFile(), w[1]));
			} else if (w[0].equals("group")) {
				int[] g = new int[w.length - 1];
				for (int i = 1; i < w.length; i++)
					g[i - 1] = Integer.parseInt(w[i]);
				groups.add(g);
			} else if (w[0].equals("action")) {
				keys.add(w[1]);
				anchors.add(nums(w, 2));
				boxes.add(new ArrayList<float[]>());
				elms.add(new ArrayList<List<float[]>>());
				hits.add(new ArrayList<List<float[]>>());
			} else if (w[0].equals("frame")) {
				boxes.get(last).add(nums(w, 1));
				elms.get(last).add(new ArrayList<float[]>());
				hits.get(last).add(new ArrayList<float[]>());
			} else if (w[0].equals("el")) {
				float[] v = nums(w, 1);
				if (v.length == 3)
					v = new float[] { v[0], 1, 0, 0, 1, v[1], v[2], 1 };
				elms.get(last).get(elms.get(last).size() - 1).add(v);
			} else if (w[0].equals("box")) {
				hits.get(last).get(hits.get(last).size() - 1).add(nums(w, 1));
			} else {
				br.close();
				throw new IOException("unknown line: " + line);
			}
		}
		} finally {
			br.close();
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeByte(0); // 单精度浮点
		dos.writeBoolean(encode);
		dos.writeShort(images.size());
		for (File f : images)
			dos.writeUTF(f.getName());
		dos.writeShort(groups.size());
		for (int i = 0; i < groups.size(); i++) {
			dos.writeShort(groups.get(i)[0]);
			dos.writeShort(i);
			dos.writeShort(groups.get(i)[1]);
		}
		for (int[] g : groups) {
			dos.writeShort(g.length - 2);
			for (int i = 2; i < g.length; i++)
				dos.writeShort(g[i]);
		}
		dos.writeInt(keys.size());
		for (int i = 0; i < keys.size(); i++) {
			dos.writeUTF(keys.get(i));
			dos.writeInt(i);
		}
		for (int a = 0; a < keys.size(); a++) {
			int count = boxes.get(a).size();
			dos.writeInt(count);
			writeFloats(dos, anchors.get(a), 2);
			for (int i = 0; i < count; i++) {
				dos.writeInt(elms.get(a).get(i).size());
				dos.writeInt(8);
				writeFloats(dos, boxes.get(a).get(i), 4);
				for (float[] e : elms.get(a).get(i))
					writeFloats(dos, e, 8);
			}
			for (int i = 0; i < count; i++) {
				dos.writeInt(hits.get(a).get(i).size());
				dos.writeInt(4);
				for (float[] b : hits.get(a).get(i))
					writeFloats(dos, b, 4);
			}
		}
		dos.close();

		String name = desc.getName().substring(0, desc.getName().lastIndexOf('.'));
		byte[] data = bos.toByteArray();
		int n = Math.max(1, (data.length + CHUNK - 1) / CHUNK);
		if (n > 255)
			throw new IOException("too large");
		write(new File(out, name + ".bin"), new byte[] { (byte) n }, false);
		for (int i = 0; i < n; i++) {
			int from = i * CHUNK;
			byte[] part = new byte[Math.min(CHUNK, data.length - from)];
			System.arraycopy(data, from, part, 0, part.length);
			write(new File(out, name + "_" + i + ".bin"), part, false);
		}

		// 贴图：换装组的图片写出全部序号的文件
		List<File> sps = new ArrayList<File>(images);
		for (int[] g : groups) {
			for (int i = 2; i < g.length; i++) {
				File f = images.get(g[i]);
				String p = f.getName();
				String ext = p.substring(p.lastIndexOf('.'));
				p = p.substring(0, p.lastIndexOf('.'));
				p = p.substring(0, p.lastIndexOf('_') + 1);
				for (int k = 0; k < g[1]; k++)
					sps.add(new File(f.getParentFile(), p + k + ext));
			}
		}
		for (File f : sps) {
			byte[] img = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			int off = 0, r;
			while (off < img.length && (r = in.read(img, off, img.length - off)) > 0)
				off += r;
			in.close();
			String p = f.getName();
			write(new File(out, p.substring(0, p.lastIndexOf('.')) + ".sp"), img, encode);
		}
	}

	private static float[] nums(String[] w, int from) {
		float[] v = new float[w.length - from];
		for (int i = from; i < w.length; i++)
			v[i - from] = Float.parseFloat(w[i]);
		return v;
	}

	private static void writeFloats(DataOutputStream dos, float[] v, int n) throws IOException {
		if (v.length != n)
			throw new IOException("need " + n + " numbers");
		for (float f : v)
			dos.writeFloat(f);
	}

	/** reverse为true时整个文件按字节倒序写出，读取端(FlashSprite)再倒回来 */
	private static void write(File f, byte[] data, boolean reverse) throws IOException {
		if (reverse) {
			byte[] r = new byte[data.length];
			for (int i = 0; i < data.length; i++)
				r[i] = data[data.length - 1 - i];
			data = r;
		}
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(data);
		fos.close();
	}
}
