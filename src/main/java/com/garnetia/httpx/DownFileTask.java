/*
 * Downloads every URL in a key-to-URL map on a freshly started thread, writing to the file when
 * the key is a File and collecting bytes in memory otherwise. Each entry's outcome goes to the
 * file listener as key, data and success flag, and per-chunk progress goes to the process
 * listener. isBusing is true while run executes, and the URL map is cleared when it ends, so each
 * startThread call supplies a new map. Cancelling sets a volatile flag polled between entries,
 * attempts and chunks, and removes the file listener.
 */
package com.garnetia.httpx;

import android.text.TextUtils;

import com.garnetia.service.CMainService;
import com.garnetia.util.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DownFileTask implements Runnable {

	/**
	 * 对应单个线程 的状态标识
	 */
	private volatile boolean isBusing = false;
	private IDownFileListener mListener = null;
	private IDownProcessListener mPListener;
	/**
	 * Replaced by every setUrlList call; run sets it to null when it finishes.
	 */
	private Map<Object, String> mUrlList = null;
	private volatile boolean isCanceled = false;

	public DownFileTask() {
	}

	public DownFileTask(Map<Object, String> aUrlList) {
		this();
		setUrlList(aUrlList);
	}

	public synchronized void setProcessListener(IDownProcessListener listener) {
		mPListener = listener;
	}

	public synchronized void setDownFileListener(IDownFileListener aListener) {
		mListener = aListener;
	}

	/**
	 * Wraps a single key and URL in a new one-entry map.
	 */
	public synchronized void setUrlList(Object key, String url) {
		Map<Object, String> ulist = new HashMap<Object, String>();
		ulist.put(key, url);
		setUrlList(ulist);
	}

	public synchronized void setUrlList(Map<Object, String> aUrlList) {
		mUrlList = (aUrlList);
	}

	/**
	 * 开启下载线程
	 */
	public void startThread() {
		if (mUrlList == null || mUrlList.size() == 0) {
			return;
		}
		Thread s = new Thread(this);
		s.start();
	}

	public void startThread(String key, String url) {
		setUrlList(key, url);
		startThread();
	}

	public void startThread(Object key, String url) {
		setUrlList(key, url);
		startThread();
	}

	/**
	 * 当前是否下载中
	 */
	public synchronized boolean isBusying() {
		return isBusing;
	}

	/**
	 * 是否已取消下载
	 */
	public synchronized boolean isCanceled() {
		return isCanceled;
	}

	/**
	 * 设置是否取消下载，取消时移除回调
	 */
	public synchronized void setCanceled(boolean isCanceled) {
		if (isCanceled == true) {
			mListener = null;
		}
		this.isCanceled = isCanceled;
	}

	/**
	 * 开始下载线程
	 */
	public void run() {
		isBusing = true;
		while (true) {
			if (isCanceled || mUrlList == null || mUrlList.size() <= 0) {
				break;
			}
			try {

				for (Map.Entry<Object, String> e : mUrlList.entrySet()) {
					// When cancelled or offline, the entry is reported as failed with null data
					// and skipped; after cancel the listener is already null, so nothing is
					// reported.
					if (isCanceled
							|| !NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
						if (mListener != null) {
							mListener.onDownFile(e.getKey(), null, false);
							try {
								Thread.sleep(50);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						continue;
					}

					Object key = e.getKey();
					String url = e.getValue();
					byte[] dfile = null;
					boolean result = false;
					// The finally block reports every attempted entry; success can still carry
					// null data, e.g. an empty URL, a File key or a cancelled download.
					try {
						dfile = downFile(key, url);
						result = true;
					} catch (Exception ex) {
						ex.printStackTrace();
						result = false;
					} finally {
						if (mListener != null) {
							mListener.onDownFile(key, dfile, result);

							try {
								Thread.sleep(50);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// 出现异常时重新遍历下载列表
				continue;
			}
			break;
		}
		isBusing = false;
		mUrlList = null;
	}

	/**
	 * 
	 * @param key
	 *            为File时下载到该文件
	 * @param url
	 * @return 文件byte
	 * @throws Exception
	 */
	private byte[] downFile(Object key, String url) throws Exception {
		byte[] bs = null;
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpURLConnection con = null;
		InputStream is = null;
		DataOutputStream dos = null;
		final String srcUrl = url;
		int trytimes = 0;
		while (true) {
			trytimes++;
			if (trytimes > 2) {
				throw new IOException("not downloaded: " + url);
			}
			if (isCanceled) {// 判断是否被关闭触发下载异常
				break;
			}
			try {
				// 无网络时进入下一次尝试
				if (!NetUtil.isNetworkAvailable(CMainService.getInstance())) {
					continue;
				}
				// 对文件名做URL编码
				url = srcUrl;
				// The part after the last slash is URL-encoded when it has a dot and no query
				// mark, e.g. "app v2.apk" becomes "app+v2.apk".
				int pos = url.lastIndexOf("/");
				if (pos > 0) {
					String path = url.substring(0, pos + 1);
					String fileName = url.substring(pos + 1);
					if (fileName.indexOf("?") <= 0
							&& fileName.indexOf(".") > 0) {
						String name = fileName.substring(0,
								fileName.lastIndexOf("."));
						String exten = fileName.substring(fileName
								.lastIndexOf("."));
						url = path + URLEncoder.encode(name, "UTF-8") + exten;
					}
				}
				con = (HttpURLConnection) new URL(url).openConnection();
				Trace.i("down", "url: " + url);
				Trace.i("down", "trytimes: " + trytimes);
				con.setRequestMethod("GET");
				con.setConnectTimeout(45 * 1000);
				con.setReadTimeout(45 * 1000);
				con.setDoInput(true);
				con.connect();
				is = con.getInputStream();
				// The content length can be -1 when the server does not send it; it is passed to
				// the progress listener unchanged.
				int length = con.getContentLength();

				byte[] buffer = new byte[1024];

				int destPos = 0;
				Trace.i("down", "File length " + length);

				ByteArrayOutputStream bytestream = null;
				dos = null;

				boolean isFile = false;
				// A File key is created if missing and overwritten from the start by
				// FileOutputStream.
				if (key instanceof File) {
					isFile = true;
					File fl = (File) key;
					if (!fl.exists())
						fl.createNewFile();
					dos = new DataOutputStream(
							new FileOutputStream((File) key));
				} else {
					bytestream = new ByteArrayOutputStream();
					dos = new DataOutputStream(bytestream);
				}

				// A cancel stops reading mid-stream, leaving a partial file or discarding the
				// bytes.
				for (int len; (len = is.read(buffer)) > 0;) {
					if (isCanceled) {// 判断是否被关闭触发下载异常
						break;
					}
					dos.write(buffer, 0, len);
					destPos += len;

					if (mPListener != null) {
						mPListener.onReceive(key, destPos, length);
					}
				}

				Trace.i("down", "downed length " + destPos);

				if (isFile) {
					dos.flush();
					dos.close();
				} else {
					bs = bytestream.toByteArray();
					bytestream.close();
					dos.close();
				}
				Trace.i("down", "downFile finish ");
				if (isCanceled) {// 判断是否被关闭触发下载异常
					bs = null;
					break;
				} else {
					break;
				}
			} catch (FileNotFoundException e) {
				Trace.d("down", "Exception " + e);
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				Trace.d("down", "Exception " + e);

				if (trytimes == 2) {
					throw e;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Trace.d("down", "Exception " + e);
				if (trytimes == 2) {
					throw e;
				}
			} finally {
				// Each close is guarded on its own because any of the three may still be null when
				// the attempt failed early.
				try {
					is.close();
				} catch (Exception e) {
				}
				try {
					dos.close();
				} catch (Exception e) {
				}
				try {
					con.disconnect();
				} catch (Exception e) {
				}
			}
		}

		// Returns the collected bytes for non-File keys, and null for File keys or a cancelled
		// download.
		return bs;
	}

}
