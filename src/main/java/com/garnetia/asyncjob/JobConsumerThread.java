/*
 * Worker loop that takes jobs from a JobQueue one at a time, runs them and delivers each job's
 * callback.
 */
package com.garnetia.asyncjob;

import com.garnetia.util.Trace;

/**
 * 消耗线程
 * 
 */
public class JobConsumerThread extends Thread
{
    private static final String TAG = "jobqueue";
    private JobQueue queue;
    private boolean isCanceled = false;
    private boolean isIdle = false;

    public JobConsumerThread(JobQueue queue)
    {
        this.queue = queue;
    }

    public boolean isCanceled()
    {
        return isCanceled;
    }

    public void setCanceled(boolean isCanceled)
    {
        this.isCanceled = isCanceled;
    }

    public boolean isIdle()
    {
        return isIdle;
    }

    @Override
    public void run()
    {
        // Each pass checks the cancel flag first; AsyncQueue.shutdown sets it and then interrupts,
        // which makes getJob return null.
        do
        {
            if (isCanceled)
            {
                Trace.d(TAG,
                        "thread " + Thread.currentThread().getId() + " canceled");
                return;
            }
            // Idle while blocked in getJob and for skipped jobs; false from the start of execute
            // until the next pass.
            isIdle = true;
            AsyncJob job = null;
            try
            {
                job = queue.getJob();
                // A null job means the wait was interrupted; continue goes back to the cancel
                // check.
                if (job == null)
                {

                    if (job != null)
                    {
                        try
                        {
                            job.asyncJobForResult();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }
                // Cancelled jobs, and jobs taken while validRequest is false, are not executed.
                if (job != null && !job.isCancel() && AsyncQueue.isValidRequest())
                {
                    isIdle = false;
                    job.execute();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Trace.d(TAG, "thread " + Thread.currentThread().getId() + " exception " + ex.getMessage());
                // A throwing execute marks the job failed; the callback still runs in finally.
                if (job != null)
                {
                    job.setSuccess(false);
                }
            }
            finally
            {
                // Runs for every job taken, executed or not; AsyncJob suppresses the call for
                // cancelled jobs, and callback errors are printed so the loop keeps going.
                if (job != null)
                {
                    try
                    {
                        job.asyncJobForResult();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        while (true);
    }
}
