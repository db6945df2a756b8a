/*
 * Base unit of work for the job queue: cancel and success flags, a vector for caller data, and an
 * id from a static counter, so ids run 1, 2, 3 in construction order. execute is what a consumer
 * thread runs; this default only sleeps 500 ms and logs.
 */
package com.garnetia.asyncjob;

import com.garnetia.util.Trace;

import java.util.Vector;

/**
 * 基础的Job
 */
public class BaseJob
{
    private final String TAG = "jobqueue";
    private boolean isCancel;
    private boolean isSuccess;
    public Vector<Object> vector = new Vector<Object>();
    private static int count = 0;
    private int jobId;

    public BaseJob()
    {
        count++;
        jobId = count;
    }

    public boolean isCancel()
    {
        return isCancel;
    }

    public void setCancel(boolean isCancel)
    {
        this.isCancel = isCancel;
    }

    public boolean isSuccess()
    {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess)
    {
        this.isSuccess = isSuccess;
    }

    public int getJobId()
    {
        return jobId;
    }

    public void execute()
    {
        long sleeptime = 500;
        Trace.d(TAG, " job id=" + getJobId() + " start running() sleep with "
                + sleeptime);
        try
        {
            Thread.sleep(sleeptime);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        Trace.d(TAG, " job id=" + jobId + " end");
    }
}
