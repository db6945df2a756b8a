/*
 * Receives a job once AsyncJob.asyncJobForResult delivers its result.
 */
package com.garnetia.asyncjob;

public abstract interface JobCallback
{
    public abstract void asyncJobForResult(BaseJob job);
}
