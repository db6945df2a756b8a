package com.garnetia.share;

import com.garnetia.httpx.NetUtil;
import com.garnetia.service.CMainService;
import com.garnetia.util.Trace;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * A daemon thread that takes queued share jobs and sends them one by one.
 * Once the queue runs empty, a toast reports the result of the last batch.
 */
public class CSharePacketWriter {

    private Thread writerThread;
    private final BlockingQueue<CShareThreadBean> queue;
    private boolean done;
    private boolean isOk = false;
    private boolean isSend = false;

    /**
     * Creates a new packet writer and starts its thread.
     */
    public CSharePacketWriter() {
	// Fair bounded queue of 500; put blocks the caller while it is full.
	queue = new ArrayBlockingQueue<CShareThreadBean>(500, true);
	init();
    }

    /**
     * Creates the writer thread and starts it.
     */
    protected void init()
    {
	done = false;
	writerThread = new Thread()
	{
	    public void run() {
		writePackets(this);
	    }
	};
	writerThread.setName("Socket CShareThreadBean Writer ("
		+ System.currentTimeMillis() + ")");
	writerThread.setDaemon(true);
	startup();
    }

    /**
     * Queues the specified packet for sending.
     *
     * @param packet the packet to send.
     */
    public void sendPacket(CShareThreadBean packet) {
	// After shutdown, packets are dropped without notice. Clearing isOk starts a new batch result.
	if (!done)
	{
	    isOk = false;
	    // Add packet to the queue.
	    try {
		Trace.i("http","put a packet into queue.");
		queue.put(packet);
	    }
	    catch (InterruptedException ie)
	    {
		ie.printStackTrace();
		return;
	    }

	    // The writer waits on the queue's monitor rather than blocking in take, so it must be
	    // woken explicitly.
	    synchronized (queue) {
		queue.notifyAll();
	    }
	}
    }

    /**
     * Starts the packet writer thread.
     */
    public void startup() {
	writerThread.start();
    }

    /**
     * Shuts down the packet writer. Once this method has been called, no further
     * packets will be sent.
     */
    public void shutdown() {
	//确保其能够被中断或者是其它的操作能够进行
	try
	{	    
	    done = true;
		synchronized (queue) {
			queue.notifyAll();
		}
	}
	catch (Exception e) 
	{
		e.printStackTrace();
	}
    }

    /**
     * Returns the next available packet from the queue for writing.
     *
     * @return the next packet for writing.
     */
    private CShareThreadBean nextPacket() {
	// Waits while not done and either the queue is empty or the network is down. Before each wait,
	// the previous batch result is shown once and the flags are reset. That gives success if any
	// send succeeded, and failure if something was sent and none succeeded.
	CShareThreadBean packet = null;
	// Wait until there's a packet and the network is available, or we're done.
	while (!done && packet == null && (packet = queue.poll()) == null ||
		!done && packet != null && !NetUtil.isNetworkAvailable(CMainService.getInstance().appContext)) 
	{
	    try {
		synchronized (queue) {
			if(isOk)
			{
				CMainService.getInstance().showToast("已将此互动分享到相应微博");
				Trace.i("LEN", "已将此互动分享到相应微博");
			}
			else if(isSend)
			{
				CMainService.getInstance().showToast("微博分享失败！");
				Trace.i("LEN", "微博分享失败！");
			}
			isSend = false;
			isOk = false;
			if (!done && (packet != null || queue.isEmpty()))
				queue.wait();
		}
	    }
	    catch (InterruptedException ie) {}
	}

	return packet;
    }

    /**
     * Takes packets from the queue and sends them.
     *
     */
    private void writePackets(Thread thisThread)
    {
	try
	{
		// Stops when done or when init has replaced the thread.
		while (!done && this.writerThread == thisThread) {
			// Without an app context the writer shuts itself down.
			if (CMainService.getInstance().appContext != null) {

				// Get the next CShareThreadBean that should be sent.
				CShareThreadBean packet = nextPacket();
				if (packet != null) {
					boolean isOk2 = false;
					try {
						isOk2 = packet.sendWeiBo();// 只具备发送功能
					} catch (Exception e) {
						e.printStackTrace();
					}

					isSend = true;

					// Once any send in the batch succeeds, isOk stays true until the next toast.
					if (isOk2 && !isOk)
						isOk = true;

					packet.onDestroy();
				}
			} else {
				try {
					shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Trace.i("LEN",
						"CMainService.getInstance().appContext =null shutdown");
				return;
			}
		}
		// On a normal stop, jobs still queued are discarded.
		queue.clear();
	} 
    catch (Exception ioe)
	{
		ioe.printStackTrace();
		done = true;
	}
    }
}
