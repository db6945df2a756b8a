/*
 * Job that reports back through a JobCallback after a consumer thread has handled it.
 */
package com.garnetia.asyncjob;

/**
 * 带回调的Job
 * 
 */
public class AsyncJob extends BaseJob
{
    private JobCallback callback = null;

    public AsyncJob(JobCallback jobcallback)
    {
        super();
        callback = jobcallback;
    }

    /**
     * Calls back only when a callback is set and the job is not cancelled, so cancelled jobs
     * finish silently.
     */
    public void asyncJobForResult()
    {
        if (callback != null && !isCancel())
        {
            callback.asyncJobForResult(this);
        }
    }

    public JobCallback getCallback()
    {
        return callback;
    }

    public void setCallback(JobCallback callback)
    {
        this.callback = callback;
    }

}
