/*
 * Runs a virtual pet's daily routine of automatic activities (trance, eating, listening, reading,
 * sleeping, dozing), all keyed to the current minute of the day. onTimeTick refreshes the clock
 * and does one of three things: it picks and schedules an event through check, removeIllegalEvent,
 * getEventTypeFromEnable and dispitchEvent; it starts a scheduled event by raising focus flag 2;
 * or it ends an event once its end minute passes. While the event runs, onUpdate walks the sprite
 * through the ST_ states, driven by animation ends and by interruptLev, which onClickUp raises.
 * endEvent either finishes the event or pauses it, tallies sleep minutes and turns a sleep
 * shortfall into a doze budget. Pause state is static and shared.
 */
package com.garnetia.localInteract;

import android.text.format.Time;
import android.util.Log;

import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.util.MyUtil;

public class StateAutoEvent extends MainState {

	private final static String TAG="StateAutoEvent";
	/**
	 * Labels indexed by the TYPE_ constants, so those constants must stay the contiguous values 0
	 * to 5.
	 */
	private final static String[] EVENT_NAME={"[发呆]","[吃饭]","[听歌]","[看书]","[睡觉]","[瞌睡]"};
	public final static int TYPE_TRANCE=0;
	public final static int TYPE_EAT=1;
	public final static int TYPE_LISTEN=2;
	public final static int TYPE_READ=3;
	public final static int TYPE_SLEEP=4;
	public final static int TYPE_DOZE=5;

	/**
	 * Every time constant is minutes since midnight, for example 9*60+30 = 570 for 09:30; the
	 * checkFit methods treat each pair as the half-open range [start, end).
	 */
	private final static int START_TIME_TRANCE_1=9*60+30;
	private final static int END_TIME_TRANCE_1=11*60+20;
	private final static int START_TIME_TRANCE_2=12*60+30;
	private final static int END_TIME_TRANCE_2=22*60;

	private final static int START_TIME_BREAKFAST=8*60+30;
	private final static int END_TIME_BREAKFAST=9*60+40;
	private final static int START_TIME_LUNCH=11*60+30;
	private final static int END_TIME_LUNCH=12*60+30;
	private final static int START_TIME_SUPPER=17*60+30;
	private final static int END_TIME_SUPPER=18*60+30;

	private final static int START_TIME_LISTEN_1=9*60+50;
	private final static int END_TIME_LISTEN_1=11*60+20;
	private final static int START_TIME_LISTEN_2=13*60+30;
	private final static int END_TIME_LISTEN_2=17*60;
	private final static int START_TIME_LISTEN_3=19*60+30;
	private final static int END_TIME_LISTEN_3=22*60;

	private final static int START_TIME_READ_1=9*60+50;
	private final static int END_TIME_READ_1=11*60+20;
	private final static int START_TIME_READ_2=13*60+30;
	private final static int END_TIME_READ_2=17*60;
	private final static int START_TIME_READ_3=19*60+30;
	private final static int END_TIME_READ_3=22*60;

	/**
	 * Sleep starts in the evening at 1350 but ends in the morning, so the sleep window wraps past
	 * midnight; the holiday end time is used for weekend mornings.
	 */
	private final static int START_TIME_SLEEP=22*60+30;
	private final static int END_TIME_SLEEP_WORKDAY=7*60+30;
	private final static int END_TIME_SLEEP_HOLIDAY=8*60+30;

	private final static int START_TIME_DOZE_1=9*60+30;
	private final static int END_TIME_DOZE_1=11*60+20;
	private final static int START_TIME_DOZE_2=13*60+30;
	private final static int END_TIME_DOZE_2=17*60+30;

	/**
	 * NOON_TIME splits evening sleep starts from after-midnight ones, MIDLE_NIGHT_TIME (1440)
	 * bridges midnight in sums, and INTERRUPT_TIME (1410) is the minute from which sleep counts as
	 * effective.
	 */
	private final static int NOON_TIME=12*60;
	private final static int MIDLE_NIGHT_TIME=24*60;
	private final static int INTERRUPT_TIME=23*60+30;

	/**
	 * Values passed to setState and switched on in onUpdate.
	 */
	public final static int ST_STARTING=0;
	public final static int ST_DOING=1;
	public final static int ST_RANDOM=2;
	public final static int ST_INTERRUPT_1=3;
	public final static int ST_INTERRUPT_2=4;
	public final static int ST_TRANSITION=5;
	public final static int ST_END=6;
	public final static int ST_FOLD=7;

	private Time time;
	/**
	 * True from dispitchEvent until a finished endEvent, so onTimeTick waits for startTime instead
	 * of choosing a new event.
	 */
	private boolean isDispitchedEvent=false;
	/**
	 * startTime and endTime are minute-of-day bounds of the current event; type indexes
	 * EVENT_NAME; state is the current ST_ value.
	 */
	private int startTime,endTime,type,state;
	/**
	 * partStartTime marks where the current run (first start or resume after a pause) began and is
	 * what sleep accounting measures from.
	 */
	private int partStartTime,partEndTime;
	/**
	 * sleepLong is the sleep minutes planned at dispatch and trueSleepLong the effective minutes
	 * credited so far.
	 */
	private int sleepLong=0,trueSleepLong=0;
	/**
	 * dozeLong is the doze budget derived from a sleep shortfall, and trueDozeLong the doze
	 * minutes already used from it.
	 */
	private int dozeLong=0,trueDozeLong=0;

	private int enableEvent[];
	private int dayMinute;
	private boolean isFinished=false;
	private int loopCount=0;
	/**
	 * Number of taps since the last reset; 1 starts an interrupt animation, 2 or more during it
	 * escalates.
	 */
	private int interruptLev=0;
	/**
	 * Last meal dispatched (0 breakfast, 1 lunch, 2 supper, -1 none). Being static, it survives
	 * new instances and blocks the same meal being offered twice.
	 */
	private static int eatFlag=-1;
	/**
	 * Guards onScreenOn against re-entry while its end check runs.
	 */
	private boolean lockLogic=false;

	/**
	 * History of dispatched types; only its last element is consulted, and a finished sleep clears
	 * it.
	 */
	private int[] doneEvent;


	public StateAutoEvent(MainViewControl c,FlashSprite sprite) {
		super(c,sprite);
		time=new Time();
		updateTime();
	}

	/**
	 * Converts the wall clock to minute of day, for example 14:05 gives 845.
	 */
	private void updateTime(){
		time.setToNow();
		dayMinute=time.hour*60+time.minute;
	}

	@Override
	public void onStart() {
		// Entering ST_STARTING plays the start animation for whatever type was last dispatched.
		super.onStart();
		setState(ST_STARTING);
		control.changeState(1);
	}

	@Override
	public void onScreenOn() {
		// The screen-on check runs only while the event holds focus flag 2.
		if(lockLogic==false&&MainState.hasFocusFlag(2))
		{
			lockLogic=true;
			updateTime();
			if(sprite!=null){
				// The sprite is hidden while the end check may switch animations, and the finally
				// block shows it again even if setState throws.
				sprite.setVisible(false);
				try{
					if(dayMinute>=endTime){
						// A sleep's endTime is a morning minute, so dayMinute >= endTime also
						// holds late in the evening; for example at 23:00 (1380) with endTime 465
						// the extra test dayMinute < START_TIME_SLEEP keeps sleep from ending.
						if(type==TYPE_SLEEP){
							if(dayMinute<START_TIME_SLEEP){
								isFinished=true;
								setState(ST_END);
							}
						}else{
							isFinished=true;
							setState(ST_END);
						}
					}
				}catch(Exception e){
					Log.e(TAG,e.getMessage());
					e.printStackTrace();
				}finally{
					sprite.setVisible(true);
				}
			}
			lockLogic=false;
		}
	}

	/**
	 * The state is stored before the entry action runs, so onUpdate follows the new state even
	 * when the entry method skips its animation for lack of focus.
	 */
	public void setState(int st){
		state=st;
		switch(st)
		{
		case ST_STARTING:
			startEvent();
			break;
		case ST_DOING:
			doingEvent();
			break;
		case ST_RANDOM:
			randomEvent();
			break;
		case ST_INTERRUPT_1:
			interruptEvent();
			break;
		case ST_INTERRUPT_2:
			interruptEvent2();
			break;
		case ST_TRANSITION:
			backDoing();
			break;
		case ST_END:
			endEvent();
			break;
		case ST_FOLD:
			// Folding resets loopCount so that no leftover random or interrupt loop count carries
			// over after unfolding.
			if(hasFocus){
				loopCount=0;
				CSpriteManager.setSpriteFold(sprite);
			}
		}
	}

	private void startEvent() {
		if(hasFocus)
		{
			// A folded view shows only the fold animation, whatever the event type.
			if (isFold()) {
				setState(ST_FOLD);
			}else {
				switch(type){
				case TYPE_TRANCE:
					CSpriteManager.setSpriteStartTrance(sprite);
					break;
				case TYPE_EAT:
					CSpriteManager.setSpriteStartEating(sprite);
					break;
				case TYPE_LISTEN:
					CSpriteManager.setSpriteStartListening(sprite);
					break;
				case TYPE_READ:
					CSpriteManager.setSpriteStartReading(sprite);
					break;
				case TYPE_SLEEP:
					CSpriteManager.setSpriteGo2Bed(sprite);
					break;
				case TYPE_DOZE:
					CSpriteManager.setSpriteStartDoze(sprite);
					break;
				}
			}
		}
	}

	private void doingEvent() {
		if(hasFocus)
		{
			switch(type){
			case TYPE_TRANCE:
				CSpriteManager.setSpriteTrancing(sprite);
				break;
			case TYPE_EAT:
				CSpriteManager.setSpriteEating(sprite);
				break;
			case TYPE_LISTEN:
				CSpriteManager.setSpriteListening(sprite);
				break;
			case TYPE_READ:
				CSpriteManager.setSpriteReading(sprite);
				break;
			case TYPE_SLEEP:
				CSpriteManager.setSpriteOnSleep(sprite);
				break;
			case TYPE_DOZE:
				CSpriteManager.setSpriteDozing(sprite);
				break;
			}
		}
	}

	/**
	 * Only trance, listen and read have random animations. loopCount sets how many extra completed
	 * loops updateRandom lets play before it returns to ST_DOING.
	 */
	private void randomEvent()
	{
		if(hasFocus)
		{
			switch(type){
			case TYPE_TRANCE:
				CSpriteManager.setSpriteRandInTrancing(sprite);
				loopCount=MyUtil.getRandomInt(1, 4);
				break;
			case TYPE_LISTEN:
				CSpriteManager.setSpriteRandomInListening(sprite);
				loopCount=MyUtil.getRandomInt(1, 4);
				break;
			case TYPE_READ:
				CSpriteManager.setSpriteRandomInReading(sprite);
				loopCount=MyUtil.getRandomInt(1, 4);
				break;
			}
		}
	}

	private void interruptEvent() {
		if(hasFocus)
		{
			switch(type){
			case TYPE_TRANCE:
				CSpriteManager.setSpriteBeInterruptInTrancing(sprite);
				break;
			case TYPE_EAT:
				CSpriteManager.setSpriteBeInterruptInEating(sprite);
				break;
			case TYPE_LISTEN:
				CSpriteManager.setSpriteBeInterruptInListening(sprite);
				break;
			case TYPE_READ:
				CSpriteManager.setSpriteBeInterruptInReading(sprite);
				break;
			case TYPE_SLEEP:
				CSpriteManager.setSpriteBeInterruptInSleep(sprite);
				// Gives updateInterrupt2 its wait length: with the post-decrement test, 3 means
				// the fourth animation end moves on.
				loopCount=3;
				break;
			}
		}
	}

	private void interruptEvent2()
	{
		if(hasFocus)
		{
			if(type==TYPE_SLEEP){
				CSpriteManager.setSpriteWaiteWakeUpInSleep(sprite);
			}
		}
	}

	private void backDoing()
	{
		if(hasFocus)
		{
			if(type==TYPE_SLEEP){
				CSpriteManager.setSpriteReback2Sleep(sprite);
			}
		}
	}

	/**
	 * With isFinished set, the event is complete and the pause is cleared. Otherwise the event is
	 * only suspended: isPausing makes onTimeTick count pauseTime down and resume it.
	 */
	private void endEvent() {
		partEndTime=dayMinute;
		if(isFinished){
			isPausing=false;
			pauseTime=0;
		}else{
			isPausing=true;
			resetPauseTime();
		}
		MainViewControl.addDebugInfo(TAG,"自动事件"+EVENT_NAME[type]+"在" +
				((dayMinute)/60)+":"+((dayMinute)%60) +
				(isPausing?"被暂停":" 结束"));
		if(isFinished){

			// Clearing the dispatch flag lets the next onTimeTick choose a new event.
			isDispitchedEvent=false;
			if(type==TYPE_SLEEP)
			{
				// A finished evening-started sleep credits minutes up to endTime, counted from
				// partStartTime if that is after 23:30 and otherwise from 23:30. Example: part
				// start 1420 with endTime 480 gives 1440-1420+480 = 500.
				if(partStartTime>NOON_TIME)
				{
					if(partStartTime>=INTERRUPT_TIME)
					{
						trueSleepLong+=MIDLE_NIGHT_TIME-partStartTime+endTime;
					}else{
						trueSleepLong+=endTime+MIDLE_NIGHT_TIME-INTERRUPT_TIME;
					}
				}else{
					if(partStartTime<=endTime){
						trueSleepLong+=endTime-partStartTime;
					}else{
						// A morning start later than endTime credits the full planned sleep, so no
						// doze budget results.
						trueSleepLong=sleepLong;
					}
				}

				// Clearing the history after sleep lets any event, including the one dispatched
				// just before sleep, be picked the next day.
				doneEvent=null;
				if(sleepLong>trueSleepLong)
				{
					// The doze budget is twice the shortfall plus 15 (30/2 in integer math),
					// capped at 150. Example: a 40-minute shortfall gives 95, and 70 minutes gives
					// 155, which is cut to 150.
					dozeLong=(sleepLong-trueSleepLong)*2+30/2;
					if(dozeLong>150){
						dozeLong=150;
					}
				}
				MainViewControl.addDebugInfo(TAG, "有效睡觉时长(分钟):"+trueSleepLong+"/"+sleepLong+"\n产生瞌睡时间(分钟):"+dozeLong);

			}else if(type==TYPE_DOZE)
			{
				// The time actually dozed is added to the total. If the clock is before startTime,
				// the budget is marked used up, so checkFitDoze rejects doze afterwards.
				if(dayMinute>=startTime){
					trueDozeLong+=dayMinute-startTime;
				}else{
					trueDozeLong=dozeLong;
				}
				MainViewControl.addDebugInfo(TAG,"累计瞌睡数据(分钟):"+trueDozeLong+"/"+dozeLong);
			}
		}else{
			// A paused sleep credits only the minutes of this run after 23:30. Example: part start
			// 1380 and now 1420 give 10, while part start 1380 and now 1400 give 0.
			if(type==TYPE_SLEEP)
			{
				int partLong=0;
				if(partStartTime>NOON_TIME)
				{
					if(dayMinute>=partStartTime) {
						if(partStartTime>=INTERRUPT_TIME)
						{
							partLong=dayMinute-partStartTime;
						}else if(dayMinute>=INTERRUPT_TIME)
						{
							partLong=dayMinute-INTERRUPT_TIME;
						}
						trueSleepLong+=partLong;
					}else{
						// When the run crossed midnight, the minutes up to midnight plus those
						// since midnight count, for example 1430 to 60 gives 70.
						if(dayMinute<=endTime){
							if(partStartTime>=INTERRUPT_TIME)
							{
								partLong=MIDLE_NIGHT_TIME-partStartTime+dayMinute;
							}else{
								partLong=dayMinute+MIDLE_NIGHT_TIME-INTERRUPT_TIME;
							}
							trueSleepLong+=partLong;
						}else{
							trueSleepLong=sleepLong;
						}
					}
				}else{
					if(partStartTime<=dayMinute){
						partLong=dayMinute-partStartTime;
						trueSleepLong+=partLong;
					}else{
						trueSleepLong=sleepLong;
					}
				}
				MainViewControl.addDebugInfo(TAG, "累计有效睡觉时间"+trueSleepLong+"分钟.\n本次有效睡觉时间"+partLong+"分钟");
			}
		}

		// When nobody can see the finish animation, focus is released at once; otherwise
		// onUpdate's ST_END releases it when the animation ends.
		if(MainViewControl.isScreenOff()||
		   control.getBaseView().isShown()==false||isFold()){
			MainState.removeFocusFlag(2);
		}else{
			switch(type){
			case TYPE_TRANCE:
				CSpriteManager.setSpriteFinishTrancing(sprite);
				break;
			case TYPE_EAT:
				CSpriteManager.setSpriteFinishEating(sprite);
				break;
			case TYPE_LISTEN:
				CSpriteManager.setSpriteFinishListening(sprite);
				break;
			case TYPE_READ:
				CSpriteManager.setSpriteFinishReading(sprite);
				break;
			case TYPE_SLEEP:
				CSpriteManager.setSpriteGetUp(sprite);
				break;
			case TYPE_DOZE:
				CSpriteManager.setSpriteFinishDozing(sprite);
				break;
			}
		}
	}

	@Override
	public void onUpdate() {
		if(hasFocus)
		{
			switch(state)
			{
			case ST_STARTING:
				if(sprite.isActionEnd()){
					setState(ST_DOING);
				}else{
					sprite.update();
				}
				break;
			case ST_DOING:
				updateDoing();
				break;
			case ST_RANDOM:
				updateRandom();
				break;
			case ST_INTERRUPT_1:
				updateInterrupt1();
				break;
			case ST_INTERRUPT_2:
				updateInterrupt2();
				break;
			case ST_TRANSITION:
				updateTransition();
				break;
			case ST_END:
				if(sprite.isActionEnd()){
					MainState.removeFocusFlag(2);
				}else{
					sprite.update();
				}
				break;
			case ST_FOLD:
				sprite.update();
				break;
			default:
				sprite.update();
				break;
			}
		}
	}

	/**
	 * A single tap ends trance and doze outright, while the other types switch to their interrupt
	 * animation.
	 */
	private void updateDoing() {
		switch(type)
		{
		case TYPE_TRANCE:
			if(interruptLev>0)
			{
				isFinished=true;
				setState(ST_END);
			}else{
				// A random animation may start only at a loop boundary, and only when the random
				// draw is 10 or less.
				if(sprite.isActionEnd()&&MyUtil.getRandomInt(100)<=10){
					setState(ST_RANDOM);
				}else{
					sprite.update();
				}
			}
			break;
		case TYPE_EAT:
			if(interruptLev>0)
			{
				setState(ST_INTERRUPT_1);
			}else{
				sprite.update();
			}
			break;
		case TYPE_LISTEN:
		case TYPE_READ:
			if(interruptLev>0)
			{
				setState(ST_INTERRUPT_1);
			}else{
				if(sprite.isActionEnd()&&MyUtil.getRandomInt(100)<=10){
					setState(ST_RANDOM);
				}else{
					sprite.update();
				}
			}
			break;
		case TYPE_SLEEP:
			if(interruptLev>0)
			{
				setState(ST_INTERRUPT_1);
			}else{
				sprite.update();
			}
			break;
		case TYPE_DOZE:
			if(interruptLev>0)
			{
				isFinished=true;
				setState(ST_END);
			}else{
				sprite.update();
			}
			break;
		}
	}

	private void updateRandom()
	{
		switch(type)
		{
		case TYPE_TRANCE:
			if(interruptLev>0)
			{
				isFinished=true;
				setState(ST_END);
			}else{
				// The post-decrement means loopCount n returns to ST_DOING on the (n+1)th
				// completed loop; for example 2 plays through two ends and switches on the third.
				if(sprite.isActionEnd()&&loopCount--<=0){
					setState(ST_DOING);
				}else{
					sprite.update();
				}
			}
			break;
		case TYPE_LISTEN:
		case TYPE_READ:
			if(interruptLev>0)
			{
				setState(ST_INTERRUPT_1);
			}else{
				if(sprite.isActionEnd()&&loopCount--<=0){
					setState(ST_DOING);
				}else{
					sprite.update();
				}
			}
			break;
		default:
			sprite.update();
		}
	}

	/**
	 * A second tap during the interrupt animation escalates the interrupt. Trance, listen, read
	 * and doze then finish outright. Eating ends unfinished, so it pauses and resumes later, and
	 * sleep moves to the transition animation. Otherwise, once the animation ends, interruptLev
	 * resets and the event goes back to ST_DOING.
	 */
	private void updateInterrupt1() {
		switch(type){
		case TYPE_TRANCE:
			if(interruptLev>1){
				isFinished=true;
				setState(ST_END);
			}else{
				if(sprite.isActionEnd()){
					interruptLev=0;
					setState(ST_DOING);
				}else{
					sprite.update();
				}
			}
			break;
		case TYPE_EAT:
			if(interruptLev>1){
				isFinished=false;
				setState(ST_END);
			}else{
				if(sprite.isActionEnd()){
					interruptLev=0;
					setState(ST_DOING);
				}else{
					sprite.update();
				}
			}
			break;
		case TYPE_LISTEN:
		case TYPE_READ:
			if(interruptLev>1){
				isFinished=true;
				setState(ST_END);
			}else{
				if(sprite.isActionEnd()){
					interruptLev=0;
					setState(ST_DOING);
				}else{
					sprite.update();
				}
			}
			break;
		case TYPE_SLEEP:
			if(interruptLev>1){
				setState(ST_TRANSITION);
			}else{
				if(sprite.isActionEnd()){
					setState(ST_INTERRUPT_2);
				}else{
					sprite.update();
				}
			}
			break;
		case TYPE_DOZE:
			if(interruptLev>1){
				isFinished=true;
				setState(ST_END);
			}else{
				if(sprite.isActionEnd()){
					interruptLev=0;
					setState(ST_DOING);
				}else{
					sprite.update();
				}
			}
			break;
		}
	}

	/**
	 * Sleep waits through the wake-up loops. If there is no further tap, interruptLev is cleared
	 * so that updateTransition goes back to sleeping rather than waking.
	 */
	private void updateInterrupt2() {
		if(type==TYPE_SLEEP){
			if(interruptLev>1){
				setState(ST_TRANSITION);
			}else{
				if(sprite.isActionEnd()&&loopCount--<=0){
					interruptLev=0;
					setState(ST_TRANSITION);
				}else{
					sprite.update();
				}
			}
		}
	}

	/**
	 * Once the transition animation ends, interruptLev above 1 wakes the pet and pauses sleep, so
	 * it resumes after pauseTime; otherwise it goes back to sleeping.
	 */
	private void updateTransition()
	{
		if(type==TYPE_SLEEP){
			if(sprite.isActionEnd()){
				if(interruptLev>1){
					isFinished=false;
					setState(ST_END);
				}else{
					setState(ST_DOING);
				}
			}else{
				sprite.update();
			}
		}
	}

	/**
	 * Synchronized so that clock-driven state changes do not interleave. An active event ends when
	 * its end minute is reached; a paused one counts down pauseTime; an idle one starts its
	 * scheduled event or picks a new one.
	 */
	public synchronized void onTimeTick() {
		updateTime();
		if(MainState.hasFocusFlag(2)){
			if(dayMinute>=endTime){
				if(type==TYPE_SLEEP){
					if(dayMinute<START_TIME_SLEEP){
						isFinished=true;
						setState(ST_END);
					}
				}else{
					isFinished=true;
					setState(ST_END);
				}
			}
		}else if(isPausing){
			// A paused event whose window has already passed is closed as finished instead of
			// being resumed.
			if(dayMinute>=endTime&&(type!=TYPE_SLEEP||dayMinute<START_TIME_SLEEP)){
				isFinished=true;
				setState(ST_END);
			}else if(--pauseTime<=0){
				MainState.addFocusFlag(2);
				startEventLogic();
			}else{
				MainViewControl.addDebugInfo(TAG, pauseTime+"分钟后再次"+EVENT_NAME[type]);
			}
		}else{
			if(isDispitchedEvent)
			{
				if(dayMinute>=startTime){
					MainState.addFocusFlag(2);
					startEventLogic();
				}
			}else{
				checkAndSetState();
			}
		}
	}

	/**
	 * Resets the per-run counters. partStartTime records where this run began for the sleep
	 * accounting in endEvent.
	 */
	private void startEventLogic()
	{
		isPausing=false;
		isFinished=false;
		partStartTime=dayMinute;
		interruptLev=0;
		loopCount=0;
		pauseTime=0;
		MainViewControl.addDebugInfo(TAG, "开始"+EVENT_NAME[type]+"("+
				(dayMinute/60)+":"+(dayMinute%60)+"~"+
				(endTime/60)+":"+(endTime%60)+")");
	}

	private void checkAndSetState()
	{
		check();
		removeIllegalEvent();
		// This local shadows the type field; dispitchEvent assigns the field.
		int type=getEventTypeFromEnable();
		if(type!=-1){
			dispitchEvent(type);
		}
	}

	private void check()
	{
		// Candidates are collected in TYPE_ order; null means none fit the current minute.
		int result[]=null;
		if(checkFitTrance()){
			result=add2Arr(result, TYPE_TRANCE);
		}
		if(checkFitEat()){
			result=add2Arr(result,TYPE_EAT);
		}
		if(checkFitListen()){
			result=add2Arr(result,TYPE_LISTEN);
		}
		if(checkFitRead()){
			result=add2Arr(result,TYPE_READ);
		}
		if(checkFitSleep()){
			result=add2Arr(result, TYPE_SLEEP);
		}
		if(checkFitDoze()){
			result=add2Arr(result, TYPE_DOZE);
		}
		enableEvent=result;
	}

	private boolean checkFitTrance()
	{
		return ((dayMinute>=START_TIME_TRANCE_1&&dayMinute<END_TIME_TRANCE_1)||
				(dayMinute>=START_TIME_TRANCE_2&&dayMinute<END_TIME_TRANCE_2));
	}

	private boolean checkFitEat()
	{
		// eatFlag excludes the meal just dispatched; for example, once lunch sets it to 1 the
		// lunch window no longer fits but supper still can.
		return (dayMinute>=START_TIME_BREAKFAST&&dayMinute<END_TIME_BREAKFAST&&eatFlag!=0)||
				(dayMinute>=START_TIME_LUNCH&&dayMinute<END_TIME_LUNCH&&eatFlag!=1)||
				(dayMinute>=START_TIME_SUPPER&&dayMinute<END_TIME_SUPPER&&eatFlag!=2);
	}

	private boolean checkFitListen()
	{
		return ((dayMinute>=START_TIME_LISTEN_1&&dayMinute<END_TIME_LISTEN_1)||
				(dayMinute>=START_TIME_LISTEN_2&&dayMinute<END_TIME_LISTEN_2)||
				(dayMinute>=START_TIME_LISTEN_3&&dayMinute<END_TIME_LISTEN_3));
	}

	private boolean checkFitRead()
	{
		return ((dayMinute>=START_TIME_READ_1&&dayMinute<END_TIME_READ_1)||
				(dayMinute>=START_TIME_READ_2&&dayMinute<END_TIME_READ_2)||
				(dayMinute>=START_TIME_READ_3&&dayMinute<END_TIME_READ_3));
	}

	/**
	 * Fits from 22:30 until midnight, and after midnight until 7:30, or until 8:30 when weekDay is
	 * 0 or 6 (Sunday or Saturday in android.text.format.Time).
	 */
	private boolean checkFitSleep()
	{
		boolean result=true;
		if(dayMinute<START_TIME_SLEEP){
			int day=time.weekDay;
			if(day==0||day==6){
				if(dayMinute>=END_TIME_SLEEP_HOLIDAY){
					result=false;
				}
			}else{
				if(dayMinute>=END_TIME_SLEEP_WORKDAY){
					result=false;
				}
			}
		}
		return result;
	}

	private boolean checkFitDoze()
	{
		// Dozing needs unused budget as well as a doze window.
		return ((trueDozeLong<dozeLong)&&
				(((dayMinute>=START_TIME_DOZE_1&&dayMinute<END_TIME_DOZE_1)||
				(dayMinute>=START_TIME_DOZE_2&&dayMinute<END_TIME_DOZE_2))));
	}

	/**
	 * Dropping the most recently dispatched type keeps the same activity from being picked twice
	 * in a row.
	 */
	private void removeIllegalEvent(){
		if(doneEvent!=null){
			int lastType=doneEvent[doneEvent.length-1];
			enableEvent=removeFromArr(enableEvent, lastType);
		}
	}

	/**
	 * Eating and sleeping win whenever they fit; otherwise doze wins if a draw below 80 comes up;
	 * otherwise one candidate is picked uniformly. Only this last path clears enableEvent.
	 */
	private int getEventTypeFromEnable() {
		if(enableEvent!=null){
			int result;
			int len=enableEvent.length;

			//吃饭和睡觉优先，瞌睡80%优先
			for(int i=0;i<len;i++){
				result=enableEvent[i];
				if(result==TYPE_EAT||result==TYPE_SLEEP){
					return result;
				}
			}
			if(findInArr(enableEvent, TYPE_DOZE)>=0)
			{
				if(MyUtil.getRandomInt(100)<80)
				{
					return TYPE_DOZE;
				}
			}

			//剩余事件等概率
			int r=MyUtil.getRandomInt(enableEvent.length);
			result=enableEvent[r];
			enableEvent=null;
			return result;
		}else {
			return -1;
		}
	}

	private void dispitchEvent(int type)
	{
		switch(type)
		{
		case TYPE_TRANCE:
			// A trance starts 1 to 3 minutes ahead, lasts 5 to 15 minutes and is clipped to its
			// window end. Example: at 1318 a start of 1320 is clipped to an end of 1320, so start
			// falls back to 1318 to keep startTime below endTime.
			startTime=dayMinute+MyUtil.getRandomInt(1, 3);
			int temp_endTime=startTime+MyUtil.getRandomInt(5, 15);
			if(startTime>=START_TIME_TRANCE_2){
				if(temp_endTime>END_TIME_TRANCE_2){
					temp_endTime=END_TIME_TRANCE_2;
				}
			}else if(startTime>=START_TIME_TRANCE_1){
				if(temp_endTime>END_TIME_TRANCE_1){
					temp_endTime=END_TIME_TRANCE_1;
				}
			}
			endTime=temp_endTime;
			if(startTime>=endTime){
				startTime=dayMinute;
			}
			break;
		case TYPE_EAT:
			if(dayMinute>=START_TIME_BREAKFAST&&dayMinute<END_TIME_BREAKFAST){
				// The meal starts at a random point in the first 40 minutes of its window, never
				// earlier than now; the else branch covers supper.
				startTime=START_TIME_BREAKFAST+MyUtil.getRandomInt(40);
				eatFlag=0;
			}else if(dayMinute>=START_TIME_LUNCH&&dayMinute<END_TIME_LUNCH){
				startTime=START_TIME_LUNCH+MyUtil.getRandomInt(40);
				eatFlag=1;
			}else{
				startTime=START_TIME_SUPPER+MyUtil.getRandomInt(40);
				eatFlag=2;
			}
			if(startTime<dayMinute){
				startTime=dayMinute;
			}
			endTime=startTime+MyUtil.getRandomInt(10, 20);
			break;
		case TYPE_LISTEN:
			// Listening and reading start 3 to 5 minutes ahead, last 40 to 120 minutes and are
			// clipped to the window that contains the start.
			startTime=dayMinute+MyUtil.getRandomInt(3, 5);
			endTime=startTime+MyUtil.getRandomInt(40,120);
			if(startTime>=START_TIME_LISTEN_3){
				if(endTime>END_TIME_LISTEN_3){
					endTime=END_TIME_LISTEN_3;
				}
			}else if(startTime>=START_TIME_LISTEN_2){
				if(endTime>END_TIME_LISTEN_2){
					endTime=END_TIME_LISTEN_2;
				}
			}else if(startTime>=START_TIME_LISTEN_1){
				if(endTime>END_TIME_LISTEN_1){
					endTime=END_TIME_LISTEN_1;
				}
			}
			if(startTime>=endTime){
				startTime=dayMinute;
			}
			break;
		case TYPE_READ:
			startTime=dayMinute+MyUtil.getRandomInt(3, 5);
			endTime=startTime+MyUtil.getRandomInt(40,120);
			if(startTime>=START_TIME_READ_3){
				if(endTime>END_TIME_READ_3){
					endTime=END_TIME_READ_3;
				}
			}else if(startTime>=START_TIME_READ_2){
				if(endTime>END_TIME_READ_2){
					endTime=END_TIME_READ_2;
				}
			}else if(startTime>=START_TIME_READ_1){
				if(endTime>END_TIME_READ_1){
					endTime=END_TIME_READ_1;
				}
			}
			if(startTime>=endTime){
				startTime=dayMinute;
			}
			break;
		case TYPE_SLEEP:
			int day=time.weekDay;
			// weekDay is never negative, so this branch is chosen by the evening test alone.
			if(day>=0&&dayMinute>=START_TIME_SLEEP){
				startTime=MyUtil.getRandomInt(1, 60)+START_TIME_SLEEP;
				if(startTime<dayMinute)
					startTime=dayMinute;
				// The weekend end time is used when weekDay is 5 or 6, the evening before Saturday
				// or Sunday; the after-midnight branch tests 0 or 6, like checkFitSleep.
				if(day==5||day==6)
					endTime=MyUtil.getRandomInt(60)+END_TIME_SLEEP_HOLIDAY;
				else
					endTime=MyUtil.getRandomInt(60)+END_TIME_SLEEP_WORKDAY;
				if(startTime<=INTERRUPT_TIME){
					// sleepLong is the span from 23:30 to the wake minute, for example endTime 470
					// gives 500. A start after 23:30 is credited from 23:30 up to that start.
					sleepLong=endTime+MIDLE_NIGHT_TIME-INTERRUPT_TIME;
					trueSleepLong=0;
				}else{
					sleepLong=endTime+MIDLE_NIGHT_TIME-INTERRUPT_TIME;
					trueSleepLong=startTime-INTERRUPT_TIME;
				}
			}else{
				startTime=dayMinute;
				if(day==0||day==6)
					endTime=MyUtil.getRandomInt(60)+END_TIME_SLEEP_HOLIDAY;
				else
					endTime=MyUtil.getRandomInt(60)+END_TIME_SLEEP_WORKDAY;
				sleepLong=endTime+MIDLE_NIGHT_TIME-INTERRUPT_TIME;
				// An after-midnight start credits the minutes since 23:30 already passed; for
				// example a start at 60 (01:00) gives 90.
				trueSleepLong=startTime+MIDLE_NIGHT_TIME-INTERRUPT_TIME;
			}
			// A new sleep replaces any doze budget left from the previous day.
			dozeLong=0;
			trueDozeLong=0;
			break;
		case TYPE_DOZE:
			startTime=dayMinute+MyUtil.getRandomInt(1, 3);
			// The doze length is 20 plus a random offset, times one plus the shortfall/50.
			// Example: a 120-minute shortfall gives a factor of 3. The result is then cut to the
			// remaining budget and clipped to the window.
			int howlong=(MyUtil.getRandomInt(15)+20)*((sleepLong-trueSleepLong)/50+1);
			if(trueDozeLong+howlong>dozeLong){
				howlong=dozeLong-trueDozeLong;
			}
			endTime=startTime+howlong;
			if(startTime>=START_TIME_DOZE_2){
				if(endTime>END_TIME_DOZE_2){
					endTime=END_TIME_DOZE_2;
				}
			}else if(startTime>=START_TIME_DOZE_1){
				if(endTime>END_TIME_DOZE_1){
					endTime=END_TIME_DOZE_1;
				}
			}
			if(startTime>=endTime){
				startTime=dayMinute;
			}
			break;
		}
		// Records the dispatch so that removeIllegalEvent can skip this type next time.
		int[] _done=add2Arr(doneEvent, type);
		doneEvent=null;
		doneEvent=_done;
		this.type=type;
		isDispitchedEvent=true;
		isPausing=false;
		MainViewControl.addDebugInfo(TAG, "分配自动事件 "+EVENT_NAME[type]+"["+(startTime/60)+":"+(startTime%60)+" ~ "+(endTime/60)+":"+(endTime%60)+"]");
		// An event that is already due starts in the same tick; otherwise onTimeTick starts it
		// once startTime is reached.
		if(startTime<=dayMinute){
			MainState.addFocusFlag(2);
			startEventLogic();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		enableEvent=null;
		doneEvent=null;
		time=null;
	}

	@Override
	public void onClickUp(float x, float y) {
		// Each tap raises the interrupt level read by the update methods. It drops back to 0 only
		// when an interrupt completes or a run starts.
		interruptLev++;
	}

	@Override
	public void onFold() {
		super.onFold();
		// Folding switches the controller's state and shows the fold animation.
		control.changeState(1);
		setState(ST_FOLD);
	}

	@Override
	public void onUnfold() {
		super.onUnfold();
		// Unfolding replays the start animation of the current event.
		control.changeState(1);
		setState(ST_STARTING);
	}

	/**
	 * A null array counts as empty; the result is always a new array one element longer.
	 */
	private static int[] add2Arr(int arr[],int value){
		if(arr==null){
			return new int[]{value};
		}else{
			int len=arr.length;
			int result[]=new int[len+1];
			System.arraycopy(arr, 0, result, 0, len);
			result[len]=value;
			return result;
		}
	}

	/**
	 * Removes only the last occurrence of value. Removing the sole element yields null, which
	 * matches the convention of null meaning no candidates. Example: [0,2,3] without 2 becomes
	 * [0,3].
	 */
	private static int[] removeFromArr(int arr[],int value){
		if(arr==null)
			return null;
		else{
			int len=arr.length;
			if(len==1){
				if(arr[0]==value)
					return null;
				else return arr;
			}else{
				for(int i=len-1;i>=0;i--){
					if(arr[i]==value){
						int result[]=new int[len-1];
						if(i!=0)
							System.arraycopy(arr, 0, result, 0, i);
						if(i!=len)
							System.arraycopy(arr, i+1, result, i, len-i-1);
						return result;
					}
				}
				return arr;
			}
		}
	}

	/**
	 * Searches from the end and returns -1 for a null array or a missing value.
	 */
	private static int findInArr(int arr[],int value)
	{
		if(arr==null)
			return -1;
		int len=arr.length;
		for(int i=len-1;i>=0;i--){
			if(value==arr[i])
				return i;
		}
		return -1;
	}



	/**
	 * Static, so the pause state and its countdown are shared by all instances. endEvent sets
	 * them, and dispatching or starting an event clears them.
	 */
	private static boolean isPausing=false;
	private static int pauseTime=0;

	/**
	 * Sets a two-tick countdown, but only while pausing; onTimeTick logs on the first tick (1
	 * left) and resumes on the second (0).
	 */
	public static void resetPauseTime(){
		if(isPausing)
		{
			pauseTime=2;
			MainViewControl.addDebugInfo(TAG, "下一事件延迟"+pauseTime+"分钟后再进行");
		}
	}
}
