package com.garnetia.anim;

/**
 * 动画引擎的回调：CAnimEngine 读到脚本命令（见 IEngIndex）时调用
 */
public interface IEngListenter
{
    /** SETTALK：选择对话 */
    public void setTalk(int id);

    /** OPENTALK：time 毫秒后打开对话框 */
    public void openTalk(int time);

    /** CLOSETALK：time 毫秒后关闭对话框 */
    public void closeTalk(int time);

    /** ADDANIM：两个精灵各自的动作、镜像、位置、速度、移动时间、距离和结束动作 */
    public void addAnim(int sp1ActionId, int isMirror, int x, int y,
            int speedx, int speedy, int movetime, int xLen, int yLen,
            int overActionId, int overActionMirror1, int sp2ActionId,
            int isMirror2, int x2, int y2, int speedx2, int speedy2,
            int movetime2, int xLen2, int yLen2, int overActionId2,
            int overActionMirror2);

    /** SETTALKRECT：对话框的位置和大小 */
    public void setTalkRect(int left, int top, int width, int height);
}
