/*
 * Drives the sprite's default standing behaviour as a small state machine. On each tick, onUpdate
 * advances the current animation and, when an action ends, moves between standing, random idle
 * actions and one-shot reactions. Drags put the sprite in a hold pose and then release it, clicks
 * on two hit regions play attack reactions, and enough consecutive hits make it swoon. Animations
 * and sounds start only while the state has focus, but the state value is recorded either way.
 */
package com.garnetia.localInteract;

import com.garnetia.service.CMainService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.util.MyUtil;

public class StateStand extends MainState {
	private static final String TAG = "StateStand";
	
	private static final int ST_STANDING 	= 0x00;
	//随机行为,在站姿时触发
	private static final int ST_RANDOM 		= 0x01;
	private static final int ST_HOLD		= 0x02;
	private static final int ST_RELEASE		= 0x03;
	private static final int ST_ATTACK		= 0x04;
	private static final int ST_SWOON		= 0x05;
	private static final int ST_FOLD		= 0x06;
	
	private static final int CONTINUES_ATTACK_COUNT = 5;
	
	private int[] randomActions;
	
	private int state = ST_STANDING;
	
	private int curContinuesAttack = 0;
	private int attackIdx=0;
	
	public StateStand(MainViewControl mvc,FlashSprite sp) {
		super(mvc,sp);
		this.randomActions = CSpriteManager.loadSpriteRandomActionId(this.sprite);
	}
	
	@Override
	public void onStart() {
		if(isFold()){
			setState(ST_FOLD);
		}else{
			setState(ST_STANDING);
		}
		control.changeState(0);
	}
	
	@Override
	public void onScreenOn() {
		onStart();
	}
	
	private void setState(int st){
		// Without focus, only the state field changes; no animation or sound starts.
		if(hasFocus){
			switch (st) {
			case ST_STANDING:
				CSpriteManager.setSpriteStand(this.sprite);
				// Standing is the only place the hit counter resets, which is what lets
				// consecutive hits add up.
				curContinuesAttack = 0;
				break;
			case ST_RANDOM:
				setRandomAciton();
				break;
			case ST_HOLD:
				CSpriteManager.setSpriteBeHold(this.sprite);
				break;
			case ST_RELEASE:
				CSpriteManager.setSpriteRelease(this.sprite);
				break;
			case ST_ATTACK:
				CSpriteManager.setSpriteBeAttacked(this.sprite,attackIdx);
				// Region 1 plays sound 0, and region 2 plays sound 1.
				CMainService.getInstance().sound.play(attackIdx==1?0:1, 0);
				break;
			case ST_SWOON:
				CSpriteManager.setSpriteSwoon(this.sprite);
				CMainService.getInstance().sound.play(3, 0);
				break;
			case ST_FOLD:
				CSpriteManager.setSpriteFold(sprite);
				break;
			}
		}
		this.state = st;
	}
	
	public void setRandomAciton(){
		if(randomActions!=null){
			int len = randomActions.length;
			if(len==1){
				sprite.setActionID(randomActions[0]);
			}else{
				//将抽中的随机动作放在数组末尾,当下次再次抽时,减少出现相同随机动作的概率.
				int r = MyUtil.getRandomInt(len-1);
				int acId = randomActions[r];
				randomActions[r] = randomActions[len-1];
				randomActions[len-1] = acId;
				sprite.setActionID(acId);
			}
		}else{
			CSpriteManager.setSpriteStand(sprite);
		}
	}
	
	@Override
	protected void onUpdate() {
		if(hasFocus){
			switch (state) {
			case ST_STANDING:
				if(sprite.isActionEnd()){
					// When a standing cycle ends, a draw below 15 out of 100 starts a random
					// action; otherwise the stand animation keeps playing.
					if(MyUtil.getRandomInt(100)<15){
						setState(ST_RANDOM);
					}else{
						sprite.update();
					}
				}else{
					sprite.update();
				}
				break;
			case ST_RANDOM:
				if(sprite.isActionEnd()){
					// A draw below 20 chains another random action; otherwise the sprite returns
					// to standing.
					if(MyUtil.getRandomInt(100) <20){
						setRandomAciton();
					}else{
						setState(ST_STANDING);
					}
				}else{
					sprite.update();
				}
				break;
			case ST_HOLD:
				// The hold animation plays once and then stays on its last frame until the drag
				// ends.
				if(!sprite.isActionEnd()){
					sprite.update();
				}
				break;
			case ST_ATTACK:
			case ST_RELEASE:
			case ST_SWOON:
				// One-shot reactions return to standing when they finish.
				if(sprite.isActionEnd()){
					setState(ST_STANDING);
				}else{
					sprite.update();
				}
				break;
			case ST_FOLD:
				sprite.update();
				break;
			default:
				break;
			}
		}
	}
	
	
	@Override
	public void onMoveEnd() {
		super.onMoveEnd();
		if(state==ST_HOLD){
			setState(ST_RELEASE);
			StateAutoEvent.resetPauseTime();
		}
	}
	
	@Override
	public void onMoving() {
		super.onMoving();
		// The guard keeps repeated move events from restarting the hold animation.
		if(state!=ST_HOLD){
			setState(ST_HOLD);
			StateAutoEvent.resetPauseTime();
		}
	}
	
	@Override
	public void onClickUp(float x, float y) {
		if(hasFocus){
			StateAutoEvent.resetPauseTime();
		}
		switch (this.state) {
		case ST_STANDING:
		case ST_ATTACK:
			// Region 1 is tested first, so a point inside both regions counts as attack 1; clicks
			// in any other state, such as during a swoon, are ignored.
			if(sprite.collideWith(1, x, y)){
				attackSpriteAt(1);
			}else if(this.sprite.collideWith(0, x, y)){
				attackSpriteAt(2);
			}
			break;
		}
	}
	
	@Override
	public void onFold() {
		super.onFold();
		control.changeState(0);
		setState(ST_FOLD);
	}
	
	@Override
	public void onUnfold() {
		super.onUnfold();
		control.changeState(0);
		setState(ST_STANDING);
	}
	
	private void attackSpriteAt(int index){
		this.attackIdx = index;
		curContinuesAttack++;
		// Example: four hits in a row play ATTACK, and the fifth brings the count to 5 and plays
		// SWOON; the count resets only on returning to standing.
		if(curContinuesAttack >= CONTINUES_ATTACK_COUNT){
			setState(ST_SWOON);
		}else {
			setState(ST_ATTACK);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		randomActions = null;
	}
}
