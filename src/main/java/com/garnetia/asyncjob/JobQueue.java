/*
 * FIFO of pending AsyncJobs shared by submitters and consumer threads, guarded by the singleton's
 * monitor: addJob appends and notifies, getJob blocks until it can take the head.
 */
package com.garnetia.asyncjob;

import com.garnetia.util.Trace;

import java.util.Iterator;
import java.util.Vector;

public class JobQueue
{
    private static final String TAG = "jobqueue";

    private static Vector<AsyncJob> queue = new Vector<AsyncJob>();
    private static JobQueue instance = null;

    public static synchronized JobQueue getInstance()
    {
        if (instance == null)
        {
            instance = new JobQueue();
        }
        return instance;
    }

    public synchronized void addJob(AsyncJob job)
    {
        try
        {
            queue.addElement(job);
            // notify wakes a single waiter, one per added job, which suits the single consumer
            // AsyncQueue starts.
            notify();
            Trace.d(TAG, "Thread " + Thread.currentThread().getId() + " is notify job queue");
        }
        finally
        {
        }
    }

    public synchronized AsyncJob getJob()
    {
        AsyncJob job = null;
        // The loop rechecks after every wakeup because wait() may return without a job; an interrupt
        // keeps the thread's interrupt flag set and ends the wait, returning null.
        while (queue.isEmpty())
        {
            try
            {
                Trace.d(TAG, "Thread " + Thread.currentThread().getId() + " is waiting for job queue");
                wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // The queue is empty here only after an interrupt, and null is returned.
        if (!queue.isEmpty())
        {
            job = queue.elementAt(0);
            queue.removeElementAt(0);
        }
        return job;
    }

    /**
     * Marks each queued job cancelled before dropping it, so code still holding one sees it as
     * cancelled.
     */
    public synchronized void removeAllJobs()
    {
        Iterator<AsyncJob> it = queue.iterator();
        while (it.hasNext())
        {
            AsyncJob job = it.next();
            if (job != null)
            {
                job.setCancel(true);
            }
        }
        queue.removeAllElements();
    }
}
