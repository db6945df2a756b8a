/*
 * Drives a floating sprite window: it loads the sprite and sounds, listens for broadcasts, and
 * picks one of four role objects by the focus flags in MainState. Each frame, onUpdate steps the
 * hint fade and the current role, or finishes a fold or unfold animation. onPreDraw must run once
 * first to record the default sizes and to start the weather timers. A drag released far enough
 * past either side folds the window to half width at that edge, and a long horizontal swipe
 * unfolds it. Weather is fetched on a timer, saved in shared preferences under today's date and
 * handed to the weather role; learn flags in preferences decide whether a hint sprite appears on
 * clicks.
 */
package com.garnetia.localInteract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;
import android.view.WindowManager;

import com.garnetia.Time.CTask;
import com.garnetia.Time.CTaskEvent;
import com.garnetia.Time.ITaskCallback;
import com.garnetia.Time.TimeControl;
import com.garnetia.helper.db.UserManager;
import com.garnetia.helper.rms.RMS;
import com.garnetia.httpx.IHttpSendListener;
import com.garnetia.httpx.NetUtil;
import com.garnetia.mode.event.CClickEvent;
import com.garnetia.mode.event.CLongEvent;
import com.garnetia.mode.event.CMoveEvent;
import com.garnetia.mode.msg.CSmackMsgList;
import com.garnetia.mode.user.CUserData;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.SDCardInvalidException;
import com.garnetia.resource.provider.SpriteFileNotFoundException;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.util.Trace;
import com.garnetia.view.CBaseView;
import com.garnetia.viewlistener.ISpriteControl;
import com.garnetia.viewlistener.ITouchEventListener;
import com.garnetia.weather.CWeather;
import com.briterix.dtd.json.BaseResult;
import com.briterix.dtd.json.MsgHead;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The view calls back into this instance for frame updates and drawing, for touch events, and for
 * the results of the weather request started through CWeather.
 */
public class MainViewControl implements ISpriteControl,
        ITouchEventListener, IHttpSendListener{

    private static final String TAG = "MainViewControl";

    /**
     * Name of the preferences file that holds the two learn flags; KEY_HIDE and KEY_LONG are keys
     * inside it, while KEY_MSG and KEY_MSGS name intent extras read from message broadcasts.
     */
    private static final String KEY_NOTIFY = "key_notify";
    private static final String KEY_HIDE = "hide_learn";
    private static final String KEY_LONG = "long_learn";
    private static final String KEY_MSG = "msg";
    private static final String KEY_MSGS = "msglist";


    /**
     * Guards the one-time setup in onPreDraw, which reads the view's width and height once they
     * are known.
     */
    private boolean isinit = false;
//////////////////////////////////////////////////////////////////////////////////////////////////
//==========================================事件相关========================================
    private static boolean isScreenOff = false;
//////////////////////////////////////////////////////////////////////////////////////////////////
//==========================================显示相关========================================
    private boolean misAtScreenLeft = false;
    /**
     * Together with misAtScreenLeft, this marks the window as folded at an edge; while either is
     * true, clicks are ignored, moves only look for the unfold swipe, and weather is not drawn.
     */
    private boolean misAtScreenRight = false;
    /**
     * Set once a drag passes the 5-pixel threshold and cleared on finger up, so onMoving reaches
     * the role only once per drag; a long press during a drag uses it to end the move.
     */
    private boolean isMoveEvent = false;
    //界面默认参数
    private int viewDefaultW;
    /**
     * viewDefaultW and this hold the unfolded window size read in onPreDraw; the folded form is
     * half of viewDefaultW wide at the same height.
     */
    private int viewDefaultH;
    /**
     * The sprite's resting point: horizontally centred, and 20 zoom-scaled pixels above the bottom
     * of the window.
     */
    private int spriteDefaultX;
    private int spriteDefaultY;
//////////////////////////////////////////////////////////////////////////////////////////////////
//=========================================状态机==========================================
    public static final int ST_READY = 0;
    /**
     * onUpdate treats ST_READY, ST_AUTO_EVENT, ST_NEW_MSG and ST_WEATHER the same way, by running
     * the current role; only ST_FOLDING and ST_UNFOLDING play the sprite's fold action until it
     * ends.
     */
    public static final int ST_AUTO_EVENT = 0x01;
    public static final int ST_NEW_MSG = 0x02;
    public static final int ST_FOLDING = 0x03;
    public static final int ST_UNFOLDING = 0x04;
    public static final int ST_WEATHER=0x05;

    /**
     * changeState sets nextState, runs the entry effects, then moves state into lastState and
     * nextState into state.
     */
    private int lastState;
    private int state;
    private int nextState;

    //role管理===============================
    private MainState roleState;
    /**
     * Four role objects built once in initRoleState around the same curSprite; roleState points to
     * whichever one checkSpriteFocus picked last.
     */
    private StateStand state_stand = null;
    private StateAutoEvent state_auto_event = null;
    private StateNewMsg state_new_msg = null;
    private StateWeather state_weather = null;
//////////////////////////////////////////////////////////////////////////////////////////////////
//=============================================指示＝========================================
    private boolean hideIsLearn = false;
    /**
     * With hideIsLearn, records whether the user has folded the window and long-pressed; both
     * start from preferences, become true once, and once both are true the hint sprite is
     * released.
     */
    private boolean longClickIsLearn = false;
    /**
     * True from showNotice until a fade-out finishes or hideNoticeNow runs; onDraw draws the hint
     * only while it is set.
     */
    private boolean isNotifyShowing = false;
    /**
     * Hint action: 1 while folding is still unlearned, 0 while only the long press is unlearned;
     * when both are unlearned it alternates on each click.
     */
    private int noticeActionIdx = 0;
    /**
     * Current hint opacity, moved in steps by updateNotice and pushed to notifySprite.
     */
    private float alpha = 0f ;

    /**
     * With a step of 0.1 between 0 and 1, a fade in or out takes about ten onUpdate calls, and the
     * last step clamps to the limit.
     */
    private static final float ALPHA_SHOW = 1.0f; 	//最大透明度
    private static final float ALPHA_HIDE = 0.0f; 	//最小透明度
    private static final float ALPHA_CHANDE = 0.1f;  	//每次改变的透明度

    /**
     * HIDE is idle, SHOWING fades in, SHOW holds at full opacity, and HIDDING fades out, then
     * returns to HIDE.
     */
    private static final int NOTICE_STATE_HIDDING = 1;
    private static final int NOTICE_STATE_HIDE = 2;
    private static final int NOTICE_STATE_SHOWING = 3;
    private static final int NOTICE_STATE_SHOW= 4;
    private int noticeState = NOTICE_STATE_HIDE;
    /**
     * The hold counts keep_count-- < 0 from 60, so the check fails for values 60 down to 0 and the
     * hint starts hiding on the 62nd SHOW update.
     */
    private final int KEEP_COUNT_MAX = 60;	//最大显示时常
    /**
     * Reset only when a hold expires; hideNoticeNow leaves it as it is, so a hold that is cut
     * short resumes from the remaining count.
     */
    private int keep_count = KEEP_COUNT_MAX;			//显示时常计数器
//////////////////////////////////////////////////////////////////////////////////////////////////
//=============================================精灵动画控制======================================
    private FlashSprite curSprite;
    /**
     * Hint sprite 1011, loaded only while some lesson is unlearned and released and nulled once
     * both are learned; every use checks it for null.
     */
    private FlashSprite notifySprite;
    /**
     * Used to reach the learn-flag preferences.
     */
    private Context mContext;
//////////////////////////////////////////////////////////////////////////////////////////////////
//===========================================感应器或广播机制=====================================
    private BroadcastReceiver mBroadcastReveiver;
//////////////////////////////////////////////////////////////////////////////////////////////////
//===========================================调试==============================================
    private static final boolean PRINT_DEBUG_INFO = false;
    /**
     * Countdown used by drawDebugInfo before it drops the oldest on-screen debug line; the other
     * statics hold the lines, their paint and how many lines fit.
     */
    static int debugInfoRemoveWaite = 0;
    static ArrayList<String> debugInfo;
    static int debugInfoW;
    static int debugInfoH;
    static Paint debugInfoPaint;
    static int debugInfoLineCount;
//////////////////////////////////////////////////////////////////////////////////////////////////
//===========================================CBaseView=========================================
    private CBaseView mBaseView;
//////////////////////////////////////////////////////////////////////////////////////////////////
//===========================================CWeather==========================================
    private CWeather mWeather = null;
    /**
     * Task names in TimeControl: UpdateWeather is the daily check and CheckGetWeather is the
     * repeating fetch, and getTask by name is what stops either from being added twice.
     */
    private static final String UpdateWeather ="mvcUpdateWeather";
    private static final String CheckGetWeather="mvcCheckGetWeather";
    /**
     * Read only by drawWeatherInfo as a gate on drawing the weather text.
     */
    private boolean showWeather=true;
    /**
     * Screen-on shows the weather at most this many times; the daily task resets weatherShowCount
     * to 0 when the day changes while the network is up.
     */
    private static final int WEATHER_SHOW_COUNT_MAX=3;
    private int weatherShowCount=0;


    /**
     * Order matters: the roles must exist before checkSpriteFocus, and sizes are unknown until
     * onPreDraw, so positions are set there. Sound effects 0 to 3 are loaded here and unloaded in
     * onDestroy.
     */
    public MainViewControl(Context context, CBaseView bv) {
        mContext = context;
        mBaseView = bv;
        mBaseView.setIsCanVirsualMoved(true);
        mBaseView.openVirsualMove(CBaseView.VirsualMoveMode.MOVE_LEFT_RIGHT);
        initDebug();
        CMainService.getInstance().sound.loadSfx(0);
        CMainService.getInstance().sound.loadSfx(1);
        CMainService.getInstance().sound.loadSfx(2);
        CMainService.getInstance().sound.loadSfx(3);

        // u stays null if getSingleUser throws, and then the last fallback below loads figure 0.
        CUserData u = null;
        try {
            UserManager um = UserManager.getInstance();
            u = CUserData.getSingleUser();
            // With a created fairy ID, loading first tries the user's part map; any failure is
            // only logged, and a load without a map follows.
            if (um != null && um.isCreatedFairyID()) {
                try {
                    curSprite = ResLoadUtil.getInstance().getSprite(
                            u.getFairyFigureID(),
                            9999,
                            u.convertMapToArray(),
                            false); // 第一加载可以全部精灵
                }catch (Exception e) {
                    Log.e("MainViewControl", e.toString());
                }
                // A null result and a caught exception both lead to the load without a map.
                if (curSprite == null) {
                    curSprite = ResLoadUtil.getInstance().getSprite(
                            u.getFairyFigureID(),
                            9999,
                            (int[][]) null,
                            false); // 第一加载可以全部精灵
                }
            } else {
                curSprite = ResLoadUtil.getInstance().getSprite(
                        u.getFairyFigureID(),
                        9999,
                        (int[][]) null,
                        false); // 第一加载可以全部精灵
            }
        } catch (Exception e) {
            Log.e("MainViewControl", e.toString());
        }

        // If an exception escaped the outer try, curSprite is still null, so this last attempt
        // uses the user's figure id when u was obtained, or else 0.
        if(curSprite == null){
            int fid = 0;
            if (u != null) {
                fid = u.getFairyFigureID();
            }
            Trace.e("Zero", "curSprite==null");
            try {
                curSprite=ResLoadUtil.getInstance().getSprite(
                        fid,
                        9999,
                        (int[][])null, false);
            } catch (SDCardInvalidException e) {
                e.printStackTrace();
            } catch (SpriteFileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Registered once, on the service's application context, which unregistRevevier also uses.
        registReciver();//获取广播---主要负责interval

        // initRoleState must come first: checkSpriteFocus calls lostFocus on the current role,
        // which is the stand role at this point.
        initRoleState();
        checkSpriteFocus();//将state赋值

        //获取指示是否学会，从而进行notice的初始化
        hideIsLearn = getLearn(KEY_HIDE);
        longClickIsLearn = getLearn(KEY_LONG);
        if(!hideIsLearn || !longClickIsLearn){
            notifySprite = CSpriteManager.loadSprite(context, 1011);
            isNotifyShowing = false;
        }

    }

    /**
     * Keeps the same curSprite object, which the roles were built with, and copies a freshly
     * loaded sprite into it; the temporary is released and the old position and action are put
     * back.
     */
    public void reloadSprite(Context context) {
        if (context == null) {
            return;
        }
        try {
            UserManager um = UserManager.getInstance();
            CUserData u = CUserData.getSingleUser();
            // Position and action are read before onDestroy so they can be restored afterwards.
            float x = curSprite.getX();
            float y = curSprite.getY();
            int actionId = curSprite.getCurActionIdx();
            FlashSprite tmp;
            // With a created fairy ID, the user's part map is applied during the copy; with a user
            // but no fairy ID, the plain sprite is copied; with no user, only position and action
            // are set again.
            if (u != null && um != null && um.isCreatedFairyID()) {
                tmp = ResLoadUtil.getInstance().getSprite(
                        u.getFairyFigureID(),
                        9999,
                        u.convertMapToArray(),
                        false); // 第一加载可以全部精灵tmp
                curSprite.onDestroy();
                curSprite.setReady(true);
                curSprite.copyFromSprite(tmp,
                        u.convertMapToArray());
                CSpriteManager.releaseSprite(tmp);
            } else if (u != null) {
                tmp = ResLoadUtil.getInstance().getSprite(
                        u.getFairyFigureID(),
                        9999,
                        (int[][]) null,
                        false); // 第一加载可以全部精灵
                curSprite.onDestroy();
                curSprite.setReady(true);
                curSprite.copyFromSprite(tmp);
                CSpriteManager.releaseSprite(tmp);
            }
            curSprite.setPostion(x, y);
            curSprite.setActionID(actionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every role wraps the same curSprite, and the stand role is current until checkSpriteFocus
     * runs.
     */
    private void initRoleState() {
        state_stand = new StateStand(this, curSprite);
        state_auto_event = new StateAutoEvent(this, curSprite);
        state_new_msg = new StateNewMsg(this, curSprite);
        state_weather = new StateWeather(this, curSprite);
        roleState = state_stand;
    }

    /**
     * Only registers when no receiver exists. On API 33 and later, an export flag is required;
     * RECEIVER_NOT_EXPORTED keeps the custom actions app-internal, while system broadcasts such as
     * the time tick still arrive.
     */
    private void registReciver() {
        if (mBroadcastReveiver == null) {
            mBroadcastReveiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Minute ticks go only to the auto-event role.
                    if (Intent.ACTION_TIME_TICK.equals(action)) {
                        if (state_auto_event != null) {
                            state_auto_event.onTimeTick();
                        }
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        // On screen-on, the role is re-chosen from the focus flags, and the
                        // weather is shown unless the window is folded or has already been shown
                        // WEATHER_SHOW_COUNT_MAX times.
                        isScreenOff = false;
                        checkSpriteFocus();
                        if( !misAtScreenLeft && !misAtScreenRight && weatherShowCount<WEATHER_SHOW_COUNT_MAX){
                            startShowWeatherInfo();
                        }
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        isScreenOff = true;
                    }
                    //新消息到达
                    else if ("com.garnetia.new_msg_arrived_notify".equals(action)) {
                        onNewMsg(intent);
                    }
                    //未读消息
                    else if("com.garnetia.new_msg_arrived_notify2".equals(action)){
                        onUnreadMsgs(intent);
                    }
                    //网络已连接
                    else if("com.garnetia.NET_IS_CONNECTED".equals(action)){
                        // Record 2 of the WEATHER store is the flag the daily task sets when it
                        // wanted to fetch while offline; on connection, a fetch starts only if
                        // nothing is stored for today, and the flag is cleared.
                        RMS rms = new  RMS(CMainService.getInstance().appContext,"WEATHER");
                        boolean netConnected = rms.getBooleanofRMS(2);
                        if(netConnected){
                            String weatherText = readWeatherInfo();
                            if( weatherText==null){
                                getWeather();
                            }
                            rms.addRecord(2, false);
                        }
                        rms.closeRMS();

                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("com.garnetia.new_msg_arrived_notify");
            filter.addAction("com.garnetia.new_msg_arrived_notify2");
            filter.addAction("com.garnetia.NET_IS_CONNECTED");
            // TIRAMISU is API 33; older platforms use the two-argument register call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                CMainService.getInstance().appContext.registerReceiver(
                        mBroadcastReveiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                CMainService.getInstance().appContext.registerReceiver(
                        mBroadcastReveiver, filter);
            }
        }
    }

    private void unregistRevevier() {
        // Uses the same application context as registration and nulls the field, so a second call
        // does nothing.
        if (mBroadcastReveiver != null) {
            CMainService.getInstance().appContext
                    .unregisterReceiver(mBroadcastReveiver);
            mBroadcastReveiver = null;
        }
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
//===========================================事件机制==========================================

    private void onNewMsg(Intent intent) {
        // In the background the view is forced into the folded half-width form at the nearer edge.
        // A window whose right edge on the screen is left of half the screen width goes left, e.g.
        // right < 540 on a 1080 screen. A hidden window is off the screen, so its place is the one
        // that its parameters keep. The sprite stands at the window's edge: 0, or its half width.
        if (CMainService.getInstance().isRuntimeInBackGround) {
            CMainService.getInstance().sendMsg(8001);
            mBaseView.updateViewSize(viewDefaultW / 2, viewDefaultH);
            if (isLeftOfMiddle()) {

                misAtScreenLeft = true;
                misAtScreenRight = false;
                mBaseView.updateViewPosition(0, mBaseView.getLogicY());
                mBaseView.setIsCanMoved(false);

                curSprite.setMirror(true, false);
                curSprite.setPostion(0, spriteDefaultY);
            } else {

                misAtScreenRight = true;
                misAtScreenLeft = false;
                mBaseView.updateViewPosition(CMainService.getInstance().trueSW
                                - viewDefaultW / 2,
                        mBaseView.getLogicY());
                mBaseView.setIsCanMoved(false);
                curSprite.setMirror(false, false);
                curSprite.setPostion(viewDefaultW / 2, spriteDefaultY);
            }
            // The new-message role gets onFold directly; state is not changed here, so no fold
            // animation plays.
            state_new_msg.onFold();
        }

        if (state_new_msg != null) {
            // 解析Msg
            MsgHead msg = (MsgHead) intent.getSerializableExtra(KEY_MSG);
            state_new_msg.onReceiveNewMsg(msg);// 参数
        }
    }

    /** The window's right edge where it last stood, by the x and width its parameters hold. */
    private boolean isLeftOfMiddle() {
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) mBaseView.getLayoutParams();
        // The cast relies on the view being attached to a window whose parameters are
        // WindowManager.LayoutParams.
        return at.x + at.width < CMainService.getInstance().trueSW / 2;
    }

    /**
     * Does the same background fold as onNewMsg, here only when the message role exists, then
     * passes on the list of unread messages.
     */
    private void onUnreadMsgs(Intent intent) {
        if (state_new_msg != null) {
            if (CMainService.getInstance().isRuntimeInBackGround) {
                CMainService.getInstance().sendMsg(8001);
                mBaseView.updateViewSize(viewDefaultW / 2, viewDefaultH);
                if (isLeftOfMiddle()) {

                    misAtScreenLeft = true;
                    misAtScreenRight = false;
                    mBaseView.updateViewPosition(0, mBaseView.getLogicY());
                    mBaseView.setIsCanMoved(false);

                    curSprite.setMirror(true, false);
                    curSprite.setPostion(0, spriteDefaultY);
                } else {

                    misAtScreenRight = true;
                    misAtScreenLeft = false;
                    mBaseView.updateViewPosition(CMainService.getInstance().trueSW
                            - viewDefaultW / 2, mBaseView.getLogicY());
                    mBaseView.setIsCanMoved(false);
                    curSprite.setMirror(false, false);
                    curSprite.setPostion(viewDefaultW / 2, spriteDefaultY);
                }
                state_new_msg.onFold();
            }

            CSmackMsgList msgList = (CSmackMsgList) intent.getSerializableExtra(KEY_MSGS);
            state_new_msg.onReceiveManyMsgs(msgList);// 参数
        }
    }

    /**
     * 改变state
     * @param next
     */
    public void changeState(int next) {
        // onChangeState runs while state still holds the old value, so entry effects see both;
        // lastState keeps the previous state afterwards.
        nextState = next;
        onChangeState();
        lastState = state;
        state = nextState;
    }

    private void onChangeState() {
        // Folding starts the sprite's fold action and removes the hint at once; unfolding starts
        // the unfold action; other states have no entry effect.
        switch (nextState) {
            case ST_FOLDING:
                CSpriteManager.setSpriteFolding(curSprite);
                hideNoticeNow();
                break;
            case ST_UNFOLDING:
                CSpriteManager.setSpriteUnfolding(curSprite);
                break;
        }
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
//===========================================屏幕显示或者更新==================================
    @Override
    public void onPreUpdate() {

    }

    @Override
    public void onUpdate() {
        // Called once per frame by the view.
        switch(state){
            case ST_READY:
            case ST_AUTO_EVENT:
            case ST_NEW_MSG:
            case ST_WEATHER:
            {
                // The hint fades only in these states, so it freezes during fold and unfold
                // animations.
                updateNotice();
                if(roleState != null){
                    roleState.onUpdate();
                }
            }
            break;
            case ST_FOLDING:
            {
                // Runs on every update in which the state is still ST_FOLDING and the fold action
                // has ended; until then the sprite just animates.
                if (curSprite.isActionEnd()) {
                    // Shares the lock with the unfold swipe in onMove, so the two window resizes
                    // do not interleave.
                    synchronized (this) {
                        mBaseView.updateViewSize(viewDefaultW / 2, viewDefaultH);
                        // Pins the folded window's right side to the screen edge: with a 1080
                        // screen and a 400 default width, x becomes 880.
                        if (misAtScreenRight) {
                            mBaseView.updateViewPosition(
                                    mBaseView.getScreenWidth() - viewDefaultW / 2,
                                    mBaseView.getYOnSreen());
                        }
                        if (misAtScreenLeft) {
                            curSprite.setMirror(true, false);
                        } else {
                            curSprite.setMirror(false, false);
                            // At the right edge, the sprite moves left by half the default width
                            // to stay inside the half-width window: 340 becomes 140 for a width of
                            // 400.
                            curSprite.setPostion(curSprite.getX()
                                    - viewDefaultW / 2, spriteDefaultY);
                        }
                        // The first completed fold counts as learning to hide; the hint sprite is
                        // released only when the long press is learned as well.
                        if (!hideIsLearn) {
                            hideIsLearn = true;
                            saveLearn(KEY_HIDE, hideIsLearn);
                            if (longClickIsLearn) {
                                CSpriteManager.releaseSprite(notifySprite);
                                notifySprite = null;
                            }
                        }
                        if (roleState != null) {
                            roleState.onFold();
                        }
                    }
                } else {
                    curSprite.update();
                }
            }
            break;
            case ST_UNFOLDING:
            {
                // When the unfold action ends, the window can be dragged again, the edge flags
                // clear and the mirror resets; the size was already restored in onMove.
                if (curSprite.isActionEnd()) {
                    mBaseView.setIsCanMoved(true);

                    misAtScreenLeft = false;
                    misAtScreenRight = false;
                    curSprite.setMirror(false, false);//恢复正常
                    if (roleState != null) {
                        roleState.onUnfold();
                    }
                } else {
                    curSprite.update();
                }
            }
            break;
            // Any other state value only advances the sprite's animation.
            default:{
                if(curSprite != null){
                    curSprite.update();
                }
            }
            break;
        }
    }

    @Override
    public void onClickDown(CClickEvent event) {
    }

    @Override
    public void onClickUp(CClickEvent event) {
        // Clicks count only when the window is unfolded and not moving, and the point becomes
        // window-relative: a touch at (500, 900) on a window at (340, 700) gives (160, 200).
        if (misAtScreenLeft == false && misAtScreenRight == false) {
            if (roleState != null && mBaseView.isMoving() == false) {
                PointF pf = event.getNowDownPoint();
                float x = pf.x - mBaseView.getXOnSreen();
                float y = pf.y - mBaseView.getYOnSreen();
                roleState.onClickUp(x, y);
                // A click shows the hint only when none is showing and the hint sprite is loaded;
                // with both lessons learned, it returns without showing anything.
                if(!isNotifyShowing && notifySprite != null){
                    if(hideIsLearn && longClickIsLearn){
                        return;
                    }
                    else if(!hideIsLearn && !longClickIsLearn){
                        if(noticeActionIdx == 0){
                            noticeActionIdx = 1;
                        }else{
                            noticeActionIdx = 0;
                        }
                    }else {
                        if(!hideIsLearn){
                            noticeActionIdx = 1;
                        }else{
                            noticeActionIdx = 0;
                        }
                    }
                    notifySprite.setActionID(noticeActionIdx);
                    showNotice();
                }
            }
        }
    }

    @Override
    public boolean onLongPressed(CLongEvent event) {
        Log.e(TAG, "onLongPressed=======");
        // Only the default long touch is handled; it is then marked invalid, and true is returned
        // so the caller knows it was consumed.
        if (event.isDefalutLongTouchedEvnet()) {
            CMainService.getInstance().sendMsg(9009);
            event.setLongTouchedEventInvalid();
            // The first handled long press counts as learned, removes the hint at once, and
            // releases the hint sprite if hiding was learned too.
            if(!longClickIsLearn){
                longClickIsLearn = true;
                saveLearn(KEY_LONG,longClickIsLearn);
                hideNoticeNow();
                if(hideIsLearn){
                    CSpriteManager.releaseSprite(notifySprite);
                    notifySprite = null;
                }
            }
            // A long press during a drag ends the move for the role, as finger-up would.
            if(isMoveEvent && roleState != null){
                roleState.onMoveEnd();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMove(CMoveEvent event) {
        // Event state 101 is a finger move and 102 is finger up.
        int st = event.getEventState();
        // While folded, only finger-up matters: a swipe longer than half the default width
        // unfolds, so a width of 400 needs more than 200 pixels in either direction.
        if (misAtScreenLeft || misAtScreenRight) {
            // 手指抬起
            if (102 == st) {
                synchronized (this) {
                    if (Math.abs(event.getDifX()) > viewDefaultW / 2) {
                        // The unfold action starts first, then the sprite, size and offset return
                        // to their defaults; onUpdate finishes the unfold when the action ends.
                        changeState(ST_UNFOLDING);
                        curSprite.setPostion(spriteDefaultX, spriteDefaultY);
                        mBaseView.updateViewSize(viewDefaultW,
                                viewDefaultH);
                        mBaseView.setOffDx(0);
                    }
                }
            }
            return;
        }

        // 手指抬起
        if (102 == st) {
            isMoveEvent = false;
            //移出屏幕
            if (mBaseView.getOffDx() <= (0 - curSprite
                    .getCurrentFrameWidth() / 4f)) {

                misAtScreenLeft = true;

                mBaseView.setIsCanMoved(false);
                curSprite.setMirror(true, false);
                // The sprite is placed at -offDx, so an offDx of -60 puts it at 60.
                curSprite.setPostion(-mBaseView.getOffDx(), spriteDefaultY);
                changeState(ST_FOLDING);
            } else if (mBaseView.getOffDx() >= curSprite
                    .getCurrentFrameWidth() / 4f) {

                misAtScreenRight = true;
                mBaseView.setIsCanMoved(false);

                curSprite.setMirror(false, false);
                curSprite.setPostion(viewDefaultW - mBaseView.getOffDx(),
                        spriteDefaultY);
                changeState(ST_FOLDING);
            } else {
                // A release inside both thresholds is an ordinary drag end for the role.
                if (roleState != null) {
                    roleState.onMoveEnd();
                }
            }
        } else if (101 == st) { // 手指移动
            // Only the first move past the threshold in a drag reaches the role.
            if (isMoveEvent) {
                return;
            }
            int dx = (int) event.getDifX();
            int dy = (int) event.getDifY();
            // The threshold is more than 5 pixels on either axis: a dx of 6 counts, while a dx of
            // 5 with a dy of 5 does not.
            if (dx > 5 || dx < -5 || dy > 5 || dy < -5) {
                isMoveEvent = true;
                if (roleState != null) {
                    roleState.onMoving();
                }
            }
        }
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
//===========================================绘画相关==========================================
    @Override
    public void onPreDraw() {
        // The view's size is known only at drawing time, so the defaults and the weather setup
        // happen here once.
        if (!isinit) {
            isinit = true;
            viewDefaultW = mBaseView.getWidth();
            viewDefaultH = mBaseView.getHeight();
            // Centres the window above the toolbar: with a 1080x1920 screen and a 400x500 view, x
            // is 340 and y is (1420 - toolbar height) / 2.
            mBaseView.moveAt((CMainService.getInstance().trueSW - viewDefaultW) / 2,
                    (CMainService.getInstance().trueSH - viewDefaultH - CBaseView.mToolbarHeight) / 2);
            spriteDefaultX = viewDefaultW / 2;
            // At a zoom of 1.5, the sprite stands 30 pixels above the bottom: 500 - 30 = 470.
            spriteDefaultY = viewDefaultH - (int) (20 * CMainService.getInstance().mMaxZoom);
            curSprite.setPostion(spriteDefaultX, spriteDefaultY);
            if (notifySprite != null) {
                notifySprite.setPostion(spriteDefaultX, 0);
            }
            initWeather();
        }
    }

    @Override
    public void onDraw(Canvas c, float zoomX, float zoomY, float offx,
                       float offy) {
        // The sprite is drawn at its own position plus the view's offsets.
        if (curSprite != null) {
            curSprite.onDraw(c, curSprite.getX() + offx, curSprite.getY()
                    + offy);
        }
        // Weather text is drawn only when unfolded and while the weather role is current; the hint
        // is drawn last, so it stays on top.
        if (misAtScreenLeft == false && misAtScreenRight == false) {
            //==============此处添加天气动画显示==============
            if(roleState == state_weather){
                drawWeatherInfo(c);
            }
        }
        if(isNotifyShowing && notifySprite != null){
            notifySprite.onDraw(c);
        }
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
//===========================================调试==============================================
    private void initDebug() {
    }

    private void releaseDebug() {
        debugInfo = null;
        debugInfoPaint = null;
    }

    private void drawDebugInfo(Canvas c) {
        // Draws up to debugInfoLineCount lines, 20 pixels apart from y = 20, over a translucent
        // white wash.
        c.drawColor(0x33FFFFFF);
        int x = 5;
        int y = 20;
        int len = debugInfo.size();
        for (int i = 0; i < debugInfoLineCount && i < len; i++) {
            c.drawText(debugInfo.get(i), x, y, debugInfoPaint);
            y += 20;
        }
        // When the countdown reaches zero with more lines than fit, the oldest line is dropped and
        // the countdown restarts at 35.
        if (--debugInfoRemoveWaite == 0 && len > debugInfoLineCount) {
            debugInfo.remove(0);
            debugInfoRemoveWaite = 35;
        }
    }

    /**
     * Only writes to the log at info level; it does not add to the on-screen debug list.
     */
    public static void addDebugInfo(String sTag, String sInfo) {
        Log.i(sTag, sInfo);
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
//===========================================释放====================================
    @Override
    public void onDestroy() {
        // The receiver goes first so no broadcast reaches roles being torn down. Everything inside
        // this try stops at the first exception, but the weather tasks and sounds below are
        // released regardless.
        try {
            unregistRevevier();
            if (notifySprite != null) {
                CSpriteManager.releaseSprite(notifySprite);
                notifySprite = null;
            }

            releaseDebug();
            mBaseView = null;
            // roleState is cleared before the roles are destroyed, so nothing here routes to a
            // destroyed role through it.
            roleState = null;

            state_stand.onDestroy();
            state_stand = null;

            state_auto_event.onDestroy();
            state_auto_event = null;

            state_new_msg.onDestroy();
            state_new_msg = null;

            state_weather.onDestroy();
            state_weather = null;

            if (curSprite != null) {
                CSpriteManager.releaseSprite(curSprite);
                curSprite = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        releaseWeather();

        CMainService.getInstance().sound.unloadSfx(0);
        CMainService.getInstance().sound.unloadSfx(1);
        CMainService.getInstance().sound.unloadSfx(2);
        CMainService.getInstance().sound.unloadSfx(3);

    }
//////////////////////////////////////////////////////////////////////////////////////////////////
//===========================================other Method======================================
    @Override
    public void setSprite(FlashSprite sp) {
        this.curSprite = sp;
    }


    @Override
    public void setSprite(FlashSprite sp1, FlashSprite sp2) {

    }

    @Override
    public void setName(String name1, String name2) {

    }

    @Override
    public void setText(String text) {

    }

    public void checkSpriteFocus() {
        // The old role loses focus before the choice. Priority runs from flag 8 (new message) to 4
        // (weather) to 2 (auto event), with the stand role as the fallback; the chosen role then
        // gains focus and starts.
        roleState.lostFocus();
        if (MainState.hasFocusFlag(8)) {
            Trace.i(TAG, "新消息！" );
            roleState = state_new_msg;
        } else if (MainState.hasFocusFlag(4)) {
            Trace.i(TAG, "天气！" );
            roleState = state_weather;
        }
        else if (MainState.hasFocusFlag(2)) {
            Trace.i(TAG, "自动事件！" );
            roleState = state_auto_event;
        } else {
            Trace.i("MainViewControl", "站立！" );
            roleState = state_stand;
        }

        roleState.gainFocus();
        roleState.onStart();
    }

    public static boolean isScreenOff() {
        return isScreenOff;
    }

    public CBaseView getBaseView() {
        return mBaseView;
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
//===========================================notice============================================
    private boolean getLearn(final String key){
        // A missing key reads as false, so with nothing stored both lessons are unlearned and the
        // hint appears on clicks; mode 0 is a private file.
        return mContext.getSharedPreferences(KEY_NOTIFY, 0).getBoolean(key, false);
    }

    private void saveLearn(final String key,boolean value){
        // commit writes synchronously before returning.
        mContext.getSharedPreferences(KEY_NOTIFY, 0).edit().putBoolean(key, value ).commit();
    }

    protected void showNotice() {
        // Restarts the fade-in from 0 only when no hint is showing; a hint already showing
        // continues undisturbed.
        if (!isNotifyShowing) {
            alpha = 0;
            isNotifyShowing = true;
            setNoticeState(NOTICE_STATE_SHOWING);
        }
    }

    protected void hideNotice() {
        // Fades out from the current opacity; isNotifyShowing stays true until the fade ends.
        setNoticeState(NOTICE_STATE_HIDDING);
    }

    protected void hideNoticeNow() {
        // Removes the hint immediately; the next fade-in starts from 0.
        isNotifyShowing = false;
        alpha = 0;
        setNoticeState(NOTICE_STATE_HIDE);
    }

    private void setNoticeState(int st) {
        noticeState = st;
    }

    /**
     * Advances one fade step per onUpdate; when a fade-out ends, isNotifyShowing clears so the
     * next click can show the hint again.
     */
    private void updateNotice() {
        if (notifySprite != null) {
            switch (noticeState) {
                case NOTICE_STATE_HIDDING: {
                    if (alpha - ALPHA_CHANDE > ALPHA_HIDE) {
                        alpha -= ALPHA_CHANDE;
                        notifySprite.setAlpha(alpha);
                    } else {
                        alpha = ALPHA_HIDE;
                        notifySprite.setAlpha(alpha);
                        isNotifyShowing = false;
                        setNoticeState(NOTICE_STATE_HIDE);
                    }
                }
                break;
                case NOTICE_STATE_SHOWING: {
                    // The step stops short of 1 and clamps there, then moves to SHOW, where
                    // keep_count starts the hold.
                    if (alpha + ALPHA_CHANDE < ALPHA_SHOW) {
                        alpha += ALPHA_CHANDE;
                        notifySprite.setAlpha(alpha);
                    } else {
                        alpha = ALPHA_SHOW;
                        notifySprite.setAlpha(alpha);
                        setNoticeState(NOTICE_STATE_SHOW);
                    }
                }
                break;
                case NOTICE_STATE_SHOW: {
                    if (keep_count-- < 0) {
                        keep_count = KEEP_COUNT_MAX;
                        hideNotice();
                    }
                }
                break;
                case NOTICE_STATE_HIDE: {
                }
                break;
            }
        }
    }
//////////////////////////////////////////////////////////////////////////////////////////////////
//===========================================weather============================================
    private void getWeather(){
        // Starts at most one fetch task at a time: it runs now, then every 5 minutes for up to 30
        // runs, with a change value of one minute in milliseconds. Each run asks CWeather for
        // data, and receiveSuccessResult finishes the task.
        CTask ct=TimeControl.getCurrentTimeControl().getTask(CheckGetWeather);
        if(ct==null){
            CTaskEvent textTask = new CTaskEvent(CheckGetWeather);
            textTask.setExeTimes(30);
            textTask.setTaskStartNow();
            textTask.setTaskPeroidTimeByMinute(5);
            textTask.setTaskPeroidChangeValue(1 * 1000 * 60);
            textTask.readyToRun();
            TimeControl.getCurrentTimeControl().addTask(textTask,
                    new ITaskCallback() {
                        @Override
                        public void onTaskHappen(CTask task) {
                            if (mWeather != null)
                                mWeather.getWeather();
                        }
                    });

        }
    }

    /**
     * The daily task is added only if none with this name exists; the listener is this instance,
     * so results arrive in receiveSuccessResult.
     */
    private void initWeather(){

        mWeather=null;
        mWeather= new CWeather();
        mWeather.setSendListener(this);

        Paint mTextPaint= new Paint();
        mTextPaint.setAntiAlias(true);//抗锯齿
        mTextPaint.setTextSize(20 * CMainService.getInstance().mLayoutY);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD); //粗体
        mTextPaint.setStyle(Paint.Style.FILL);

        CTask ct=TimeControl.getCurrentTimeControl().getTask(UpdateWeather);
        if(ct==null){
            // A looping task starting today at the time values given to setTaskSartAt, then
            // repeating every 24 hours with no period change.
            CTaskEvent textTask = new CTaskEvent(UpdateWeather);
            textTask.setLoopTask(true);
            Time timeNow= new Time();
            timeNow.setToNow();
            textTask.setTaskSartAt(10, 5, timeNow.monthDay, timeNow.month, timeNow.year);

            textTask.setTaskPeroidTimeByHour(24);
            textTask.setTaskPeroidChangeValue(0);
            textTask.readyToRun();
            TimeControl.getCurrentTimeControl().addTask(textTask,
                    new ITaskCallback() {
                        @Override
                        public void onTaskHappen(CTask task) {
                            // Compares today's day of the year, 1 to 366, with the int in record 0
                            // of the WEATHER store.
                            int yearDate=Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

                            RMS rms=new RMS(CMainService.getInstance().appContext,"WEATHER");
                            boolean netConnected= NetUtil.isNetworkAvailable(CMainService.getInstance());
                            // The pending-fetch flag is cleared on every run and set again below
                            // only when the day changed while offline.
                            rms.addRecord(2, false);
                            int dayofyear=rms.getIntofRMS(0);

                            Trace.i("http",dayofyear+","+yearDate);

                            // On a new day with a network, the show count resets and a fetch
                            // starts unless a forecast is already stored for today.
                            if(yearDate != dayofyear){
                                if( netConnected ){
                                    weatherShowCount=0;
                                    String weatherText=readWeatherInfo();
                                    Trace.i("http", "weatherText:" + weatherText);
                                    if( weatherText==null ) {
                                        getWeather();
                                    }
                                }
                                else{
                                    // 无网络时记下，待网络连接后再获取
                                    rms.addRecord(2, true);
                                }
                            }

                            rms.closeRMS();

                        }
                    });

        }

    }

    private void startShowWeatherInfo() {
        // Counts the showing and sets the weather focus, which brings the weather role up; its
        // onStart shows the forecast stored for today, or drops the focus when there is none.
        weatherShowCount++;
        MainState.addFocusFlag(MainState.FOCUS_FLAG_WEATHER);
    }

    private void releaseWeather(){
        // Finishes both named tasks if present; with mWeather nulled, a fetch callback that still
        // fires does nothing.
        if(TimeControl.getCurrentTimeControl().getTask(UpdateWeather)!=null)
            TimeControl.getCurrentTimeControl().getTask(UpdateWeather).finish();
        if(TimeControl.getCurrentTimeControl().getTask(CheckGetWeather)!=null)
            TimeControl.getCurrentTimeControl().getTask(CheckGetWeather).finish();
        if(mWeather!= null)
            mWeather=null;
    }

    private void upateWeatherTip(){
    }

    private void drawWeatherInfo(Canvas cvs) {
        // Draws when flag 8 is not set, or when MainState reports a flag greater than 8.
        if(showWeather==true &&( MainState.hasGreaterFocusFlag(8)
                ||!MainState.hasFocusFlag(8)) ){
            state_weather.drawWeatherInfo(cvs);
        }
    }

////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void receiveSuccessResult(BaseResult json) {

        // A successful result stops the retry task, turns the result back into JSON with Gson,
        // saves it under today's key and hands the string to the weather role.
        CTask ct=TimeControl.getCurrentTimeControl().getTask(CheckGetWeather);
        if(ct!=null){
            ct.setLoopTask(false);
            ct.finish();
        }
        Gson gson=new Gson();
        String sJson=gson.toJson(json);
        saveWeatherInfo(sJson);
        if(state_weather!=null) {
            Trace.i("Zero", "receiveWeather ......." + sJson);
            state_weather.onReceiveWeather(sJson);
        }
    }

    @Override
    public void receiveFailResult(BaseResult json) {

    }

    @Override
    public void receiveException(Exception e) {

    }
///////////////////////////////////////////////////////////////////
    private void saveWeatherInfo(String weatherText){
        // clear() drops every older date first, so the file holds only the newest forecast; the
        // key is year_month_day with the month counted from 1, so January's month part is 1.
        if(weatherText!=null){
            Calendar dateNow = Calendar.getInstance();
            String key = dateNow.get(Calendar.YEAR) + "_" + (dateNow.get(Calendar.MONTH) + 1)
                    + "_" + dateNow.get(Calendar.DAY_OF_MONTH);
            CMainService.getInstance().
                    getSharedPreferences("weatherinfo", Context.MODE_PRIVATE).
                    edit().clear().putString(key, weatherText).commit();

            Log.i(TAG, "saveWeather: key=" + key + ", weather=" + weatherText);
        }
    }

    /**
     * Builds the same key as saveWeatherInfo; null means nothing is stored for today, which
     * callers take as the cue to fetch.
     */
    private String readWeatherInfo(){
        Calendar dateNow = Calendar.getInstance();
        String key = dateNow.get(Calendar.YEAR) + "_" + (dateNow.get(Calendar.MONTH) + 1)
                + "_" + dateNow.get(Calendar.DAY_OF_MONTH);
        String weatherText = CMainService.getInstance().
                getSharedPreferences("weatherinfo", Context.MODE_PRIVATE).
                getString(key, null);

        Log.i(TAG, "readWeather: key=" + key + ", weather=" + weatherText);
        return weatherText;
    }

}
