package com.garnetia.httpx;

import com.garnetia.service.CMainService;
import com.garnetia.util.Trace;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads each queued file with its listener on a worker thread. The list is dropped when the run
 * ends, so each list is sent only once.
 */
public class UploadSharePicFile implements Runnable {

	private Map<File, IHttpSendListener> mList;
	
	private volatile boolean isBusing = false;
	private volatile boolean isCanceled = false;


	public UploadSharePicFile() {
		
	}

	public UploadSharePicFile(Map<File, IHttpSendListener> aUrlList) {
		this();
		setUploadList(aUrlList);		
	}
	
	/**
	 * Replaces any pending list with this single file.
	 */
	synchronized public void setUrlList(File key, IHttpSendListener url) {
		HashMap<File, IHttpSendListener> map = new HashMap<File, IHttpSendListener>();
		map.put(key, url);		
		setUploadList(map);
		// a cancel ends only the upload it was meant for
		isCanceled = false;
	}

	synchronized private void setUploadList(Map<File, IHttpSendListener> aUrlList) {	
		mList = aUrlList;
	}

	/**
	 * Does nothing for an empty list. Each call starts a new thread.
	 */
	public void startThread() {
		if (mList == null || mList.size() == 0) {
			return;
		}
		else
		{
			new Thread(this).start();
		}
	}

	public void startThread(File file, IHttpSendListener listener) {	
		setUrlList(file, listener);		
		startThread();
	}
	
	public boolean isBusying() {
		return isBusing;
	}
	
	synchronized public boolean isCanceled() {
		return isCanceled;
	}

	// not synchronized: run() holds the lock for the whole upload, and a cancel must not wait for it
	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	/**
	 * run holds this object's lock for the whole upload, so isCanceled and setUrlList
	 * called from other threads wait until it finishes.
	 */
	synchronized public void run() {
		isBusing = true;
		Trace.d("http", "begin upload share pic....");
		// A full pass ends the run; a failed pass is retried after a short pause.
		while (!isCanceled && mList != null && mList.size()>0) {
			try {							
				for (Map.Entry<File, IHttpSendListener> en : mList.entrySet()) {					
					// When offline, the file is skipped after a 50 ms pause and is not retried.
					if (!isCanceled && NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) {
												
						try {
							Trace.d("http", "upLoadSharePic.......");
							HttpSender.upLoadSharePic(en.getValue(),
									en.getKey());
						} catch (Exception e) {
							e.printStackTrace();
						}
						finally{
							try {
								Thread.sleep(50);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}						
					}		
					else
					{
						if(en.getKey() != null)
						{
							try {
								Thread.sleep(50);
							} catch (Exception e) {
								e.printStackTrace();
							}							
						}
					}
				}
				// Reached after one pass over the list, whether or not each upload succeeded.
				break;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}				
			}
		}
		isBusing = false;
		
		// With the list cleared, startThread does nothing until a new list is set.
		mList = null;
	}	
}
