/*
 * Receives each Controller when it finishes; ResTaskManager implements it to schedule the next
 * task.
 */
package com.garnetia.resource.controller;

public interface WorkCallBack {
    public void callBack(Controller controller);
}
