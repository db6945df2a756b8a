/*
 * Record type codes stored in animation script files and dispatched by CAnimEngine.findTitle.
 */
package com.garnetia.anim;

/**
 * 动画引擎
 */
public interface IEngIndex
{
    public static final int SETTALK = 0;
    public static final int OPENTALK = 1;
    public static final int CLOSETALK = 2;
    public static final int ADDANIM = 3;
    public static final int SETTALKRECT = 4;
}
