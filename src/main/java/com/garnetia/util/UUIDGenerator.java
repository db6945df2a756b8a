/*
 * Builds identifier strings of at most 64 characters from a device id, the current time, a hash,
 * random digits and an incrementing counter. The first instance constructed fills the static
 * deviceId from MyUtil.getIMEI, or with 16 random digits when that returns null, and seeds count
 * at a random start; later instances reuse both.
 */
package com.garnetia.util;

import com.garnetia.service.CMainService;

import java.util.Random;

public class UUIDGenerator {
	static UUIDGenerator uui;
	static String deviceId;
	static int count = 0;

	public static UUIDGenerator getInstance() {
		if (uui == null) {
			uui = new UUIDGenerator();
		}
		return uui;
	}

	public UUIDGenerator() {
		// deviceId is static, so only the first construction does this work.
		if (null == deviceId) {
			deviceId = MyUtil.getIMEI(CMainService.getInstance().appContext);
			if (deviceId == null) {
				deviceId = getRandomNumber(16);
			}
			count = Math.abs(new Random().nextInt());
		}
	}

	private String toHex(String number) {
		StringBuffer sb = new StringBuffer();
		int len = number.length();
		int i = 0;
		while (i < len) {
			int i1 = len - i;
			try {
				if (i1 >= 9) {
					String s = number.substring(i, i + 9);
					sb.append(format(Integer.parseInt(s)));
					i = i + 9;
				} else if ((len - i) >= 4) {
					String s = number.substring(i, i + 4);
					sb.append(format((short) Integer.parseInt(s)));
					i = i + 4;
				} else {
					String s = number.substring(i);
					sb.append(format((short) Integer.parseInt(s)));
					i = len;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	private String getRandomNumber(int len) {
		StringBuffer sb = new StringBuffer();
		Random rd = new Random(System.currentTimeMillis());
		for (int l = 0; l < len;) {
			// Each step appends a value from 0 to 899, one to three digits long; the loop stops
			// once at least len digits exist, and the surplus is cut off.
			int a = Math.abs(rd.nextInt() % 900);
			l = l + ("" + a).length();
			sb.append(a);
		}
		return sb.toString().substring(0, len);
	}

	/**
	 * Format an integer as a zero-padded big-endian hex string.
	 */
	protected String format(int intval) {
		String formatted = Integer.toHexString(intval);
		if (formatted.length() > 8) {
			formatted = formatted.substring(formatted.length() - 8);
		}
		StringBuffer buf = new StringBuffer("00000000");
		buf.replace(8 - formatted.length(), 8, formatted);
		return buf.toString();
	}

	/**
	 * Format a short as a zero-padded big-endian hex string.
	 */
	protected String format(short shortval) {
		// toHexString sign-extends a negative short to eight digits, so (short)-1 gives ffffffff,
		// trimmed here to its last four, ffff.
		String formatted = Integer.toHexString(shortval);
		if (formatted.length() > 4) {
			formatted = formatted.substring(formatted.length() - 4);
		}
		StringBuffer buf = new StringBuffer("0000");
		buf.replace(4 - formatted.length(), 4, formatted);

		return buf.toString();
	}

	/**
	 * Return the lowest 16 bits of the high 32 bits of the current time.
	 */
	protected short getHiTime() {
		return (short) (System.currentTimeMillis() >>> 32);
	}

	/**
	 * Return the low 32 bits of the current time.
	 */
	protected int getLoTime() {
		return (int) System.currentTimeMillis();
	}

	public static synchronized int getCount() {
		// A count that went negative, for instance through overflow, restarts so the next value is
		// 1.
		if (count < 0)
			count = 0;
		return ++count;
	}

	/**
	 * Generate a UUID.
	 */
	public String generateUUID() {
		StringBuffer sb = new StringBuffer();
		sb.append(deviceId);
		sb.append(System.currentTimeMillis());
		// StringBuffer keeps Object's hashCode, so this hex part comes from the buffer's identity,
		// not its text.
		sb.append(format((sb.hashCode())));
		sb.append(getRandomNumber(16));
		sb.append(format(getCount()));
		Random r = new Random(System.currentTimeMillis());
		// The sum modulo 4 lies between -3 and 3, so len is 0 to 3 extra digits.
		int len = (int) Math.abs((r.nextInt() + r.nextLong()) % 4);
		if (len > 0) {
			sb.append(getRandomNumber(len));
		}
		String uuid = sb.toString();
		// Cut to 64 characters when the parts together run longer.
		if (uuid.length() > 64) {
			uuid = uuid.substring(0, 64);
		}
		return uuid;
	}

}
