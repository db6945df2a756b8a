/*
 * Writes messages to the Android log and, when saveLog is on, also buffers them with a timestamp,
 * handing the buffer to MyUtil.saveLogFile once it holds 100 lines. ON gates every method, and the
 * message-taking ones ignore a null message. toFile appends raw bytes to a fixed file, and
 * clearLog deletes old files from MyUtil's cache log folder on a new thread.
 */
package com.garnetia.util;

import android.text.format.Time;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Trace {
	private static final String TAG = "FlySprite";
	private static final int MaxBufferSize = 8192;
	private static final String FILE_NAME = "data/data/com.garnetia/log.txt";
	/**
	 * Pending timestamped lines; every write goes through the synchronized addLog.
	 */
	private static Vector<String> log = new Vector<String>();
	/**
	 * One shared Time, reused by every addLog call.
	 */
	private static Time time = new Time();
	public static boolean ON = true;
	public static boolean saveLog = true;

	public synchronized static void d(String sMessage) {
		if (ON) {
			d(TAG, sMessage);
		}
	}

	public synchronized static void i(String sMessage) {
		if (ON) {
			i(TAG, sMessage);
		}
	}

	public synchronized static void d(String sTag, String sMessage) {
		if (ON && (sMessage != null)) {
			if (saveLog) {
				addLog(sTag, sMessage);
			}
			Log.d(sTag, sMessage);
		}
	}

	public synchronized static void i(String sTag, String sMessage) {
		if (ON && (sMessage != null)) {
			if (saveLog) {
				addLog(sTag, sMessage);
			}
			Log.i(sTag, sMessage);
		}
	}

	public synchronized static void l(String tag, String msg) {
		if (ON && (msg != null)) {
			if (saveLog) {
				addLog(tag, msg);
			}
			Log.d(tag, msg);
		}
	}

	synchronized private static void addLog(String tag, String msg) {
		time.setToNow();
		// android.text.format.Time counts months from 0, and no field is zero-padded.
		String r = "[" + time.year + "-" + time.month + "-" + time.monthDay + " "
				+ time.hour + ":" + time.minute + ":" + time.second + "]";
		r = r + tag + " , ";
		r = r + msg;

		r = r + "\r\n";

		log.add(r);
		// The file name is built from day, hour, minute and second. If the save fails, the lines
		// are kept and retried on each later call until more than 2048 pile up and are dropped.
		if (log.size() >= 100) {
			// 最大2048
			if (MyUtil.saveLogFile(log, time.monthDay + "_" + time.hour + "_"
					+ time.minute + "_" + time.second + ".txt")) {
				log.clear();
			} else {
				if (log.size() > 2048) {
					log.clear();
				}
			}
		}

	}

	/**
	 * Not synchronized itself, but its buffering still runs inside the synchronized addLog.
	 */
	public static void w(String sTag, String sMessage) {
		if (ON && (sMessage != null)) {
			if (saveLog) {
				addLog(sTag, sMessage);
			}
			Log.w(sTag, sMessage);
		}
	}

	public static void e(String sMessage) {
		if (ON && (sMessage != null)) {
			e(TAG, sMessage);
		}
	}

	public static void e(String sTag, String sMessage) {
		if (ON && (sMessage != null)) {
			if (saveLog) {
				addLog(sTag, sMessage);
			}
			Log.e(sTag, sMessage);
		}
	}

	public static void toFile(byte[] traceInfo) {
		if (ON) {
			File file = new File(FILE_NAME);
			try {
				// createNewFile does nothing if the file exists; the stream appends, so earlier
				// traces are kept, and the finally block closes it even when write fails.
				file.createNewFile();
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
						new FileOutputStream(file, true), MaxBufferSize);
				try {
					bufferedOutputStream.write(traceInfo);
				} finally {
					bufferedOutputStream.close();
				}
			} catch (IOException e) {
				// Failures are only logged; callers never see the exception.
				d(e.getMessage());
			}
		}
	}

	/**
	 * Deletes cached log files older than five days on a background thread.
	 */
	public static void clearLog() {
		// The SD card is checked before starting and again for each file, so if the card goes away
		// mid-scan, no further deletes happen.
		if (ON && MyUtil.sdCardIsReady()) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int i = 0;
						// Five days in milliseconds, 432,000,000, which fits in an int before the
						// cast.
						long tm = (long) (1000 * 60 * 60 * 24 * 5);
						File file = MyUtil.getCacheLogFolder();
						if (file.exists() && file.isDirectory()) {
							String[] names = file.list();
							for (String name : names) {
								i++;
								try {
									if (MyUtil.sdCardIsReady()) {
										File fl = new File(file, name);
										if (fl.exists()) {
											if (System.currentTimeMillis()
													- fl.lastModified() >= tm) {
												fl.delete();
												Trace.i("DEL", "DEL LOG:" + name);
												try {
													// i counts every listed name, so the 20 ms pause
													// comes only when a deleted file sits at a position
													// that is a multiple of ten.
													if (i % 10 == 0) {
														Thread.sleep(20);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						d(e.getMessage());
					}
				}
			});
			t.start();
		}
	}
}
