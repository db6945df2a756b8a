package com.garnetia.resource.controller;

/**
 * Base for runnable tasks identified by controllerKey. isWorking marks a run in progress, and
 * finish must end each run.
 */
public abstract class Controller implements Runnable
{
    private String controllerKey;
    private int rmsKey;
    public static final int MAX_PRIORITY = 10;
    public static final int MIN_PRIORITY = 1;
    public static final int NORMAL_PRIORITY = 5;
    private boolean taskResultFlag = true;
    /**
     * Set at construction; the download workers reset it whenever a run starts.
     */
    private long startTime = System.currentTimeMillis();
    private boolean isWorking = false;
    private int priority = NORMAL_PRIORITY;
    protected WorkCallBack call;
    protected abstract void finish();
    protected void stop()
    {
    }
    public abstract void workNow();
    public long getWorkTime()
    {
        // Zero whenever no run is in progress, whatever startTime holds.
        return isWorking?(System.currentTimeMillis() - startTime):0;
    }
    public void setStartTime(long value)
    {
        startTime = value;
    }
    public boolean isTaskResultFlag()
    {
        return taskResultFlag;
    }
    public void setTaskResultFlag(boolean taskResultFlag)
    {
        this.taskResultFlag = taskResultFlag;
    }
    /**
     * @return the rmsKey
     */
    public int getRmsKey()
    {
        return rmsKey;
    }
    /**
     * @param rmsKey the rmsKey to set
     */
    public void setRmsKey(int rmsKey)
    {
        this.rmsKey = rmsKey;
    }
    /**
     * @return the call
     */
    public WorkCallBack getCall()
    {
        return call;
    }
    /**
     * @param call the call to set
     */
    public void setCall(WorkCallBack call)
    {
        this.call = call;
    }
    /**
     * @return the controllerKey
     */
    public String getControllerKey()
    {
        return controllerKey;
    }
    /**
     * @param controllerKey the controllerKey to set
     */
    public void setControllerKey(String controllerKey)
    {
        this.controllerKey = controllerKey;
    }
	/**
	 * @return the isWorking
	 */
	public boolean isWorking()
	{
		return isWorking;
	}
	/**
	 * @param isWorking the isWorking to set
	 */
	public void setWorking(boolean isWorking)
	{
		this.isWorking = isWorking;
	}
	/**
	 * @return the priority
	 */
	public int getPriority()
	{
		return priority;
	}
	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority)
	{
		this.priority = priority;
		// Out-of-range values are clamped, not rejected: 12 becomes 10 and 0 becomes 1.
		if (this.priority > MAX_PRIORITY)
		{
			this.priority = MAX_PRIORITY;
		}
		else if (this.priority < MIN_PRIORITY)
		{
			this.priority = MIN_PRIORITY;
		}
	}
}
