/*
 * Process-wide front end for background jobs: the singleton starts one JobConsumerThread on the
 * shared JobQueue, submitJob enqueues work, and shutdown stops the thread and empties the queue.
 * The static validRequest flag is raised by submitJob and lowered by removeAllJobFromQueue;
 * consumers skip execute while it is false but still deliver the callback.
 */
package com.garnetia.asyncjob;

import com.garnetia.util.Trace;

public class AsyncQueue
{
    private static final String TAG = "jobqueue";

    private static final int NUM_THREADS = 1;

    private JobQueue q = null;
    private Thread[] threads = null;
    private static volatile AsyncQueue instance = null;
    private static boolean validRequest = false;

    /**
     * Each construction starts NUM_THREADS more consumers on the same JobQueue singleton;
     * getInstance builds one instance at a time.
     */
    public AsyncQueue()
    {
        q = JobQueue.getInstance();
        threads = new Thread[NUM_THREADS];

        for (int i = 0; i < NUM_THREADS; i++)
        {
            threads[i] = new JobConsumerThread(q);
            threads[i].start();
        }
    }

    public static AsyncQueue getInstance()
    {
        // Double-checked locking; instance is volatile, so a thread that reads it non-null sees a
        // fully constructed queue.
        if (instance == null)
        {
            synchronized (AsyncQueue.class)
            {
                if (instance == null)
                {
                    instance = new AsyncQueue();
                }
            }
        }
        return instance;
    }

    public static boolean isValidRequest()
    {
        return validRequest;
    }

    public void removeAllJobFromQueue()
    {
        q.removeAllJobs();
        validRequest = false;
    }

    /**
     * Only flags the job: it stays queued, and the consumer later skips both execute and the
     * callback for it.
     */
    public void cancelJob(AsyncJob job)
    {
        if (job != null)
        {
            job.setCancel(true);
        }
    }

    /**
     * Cancel flag first, then interrupt to wake the thread out of wait in getJob, then join.
     * Clearing instance lets the next getInstance start fresh threads.
     */
    public void shutdown()
    {
        for (int i = 0; i < NUM_THREADS; i++)
        {
            ((JobConsumerThread)threads[i]).setCanceled(true);
            threads[i].interrupt();
            try
            {
                threads[i].join();
            }
            catch (Exception e)
            {
            }
            threads[i] = null;
        }

        removeAllJobFromQueue();
        instance = null;
    }

    public void submitJob(AsyncJob job)
    {
        if (job != null)
        {
            Trace.d(TAG, " submit job id " + job.getJobId());

            if (!validRequest)
            {
                validRequest = true;
            }
            q.addJob(job);
        }
    }

    public void status()
    {
        if (Trace.ON)
        {

            Trace.d(TAG, " there have total " + NUM_THREADS);

            for (int i = 0; i < NUM_THREADS; i++)
            {
                Trace.d(TAG, "Thread " + i + " threadid=" + threads[i].getId()
                        + " isidle " + ((JobConsumerThread)threads[i]).isIdle());
            }
        }
    }
}
