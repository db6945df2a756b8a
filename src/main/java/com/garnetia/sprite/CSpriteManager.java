/*
 * Maps figure types to sprite asset file names, builds FlashSprite objects from them and drives a
 * sprite's animation by setting fixed action ids. Plain loads build a new sprite on every call. UI
 * loads first scan a static cache shared by all callers, replacing a stale entry or copying a
 * matching one, and with isHold they add a newly loaded, ready sprite to that cache. releaseSprite
 * destroys a sprite and removes it from the cache. Each setter passes one action id, or one chosen
 * from flags or the sprite's type, to FlashSprite.setActionID.
 */
package com.garnetia.sprite;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garnetia.util.MyUtil;
import com.garnetia.util.Trace;

import java.util.ArrayList;

final public class CSpriteManager implements SpriteConst {

	private static final String TAG = "CSpriteManager";

	/**
	 * Default root passed to FlashSprite by loadSprite and by every loadUISprite overload except
	 * the one that takes a root itself.
	 */
	private static String mRootOfSprite = "sprite/";
	
	/**
	 * Cache of held UI sprites; entries are added only inside loadUISprite and removed only by
	 * removeSpInUISprite.
	 */
	private static ArrayList<FlashSprite> list_UISprite = new ArrayList<FlashSprite>();
	
	
	public static void printList(){
		Trace.d("Sam", "CSpriteManager list size:"+ (null == list_UISprite ? 0 : list_UISprite.size()));
		for(FlashSprite sp : list_UISprite){
			if(null != sp){
				Trace.i("Sam", "spType = " + sp.getSpType());
			}
		}
	}
	
	/**
	 * Uses the default root and no action-id table; an unmapped type such as FIGURE_TT (0) throws
	 * IllegalArgumentException from getFileNameByFigure.
	 */
	public static FlashSprite loadSprite(Context context,int firgureType){
		return loadSprite(context, firgureType, (int[][])null);
	}

	/**
	 * Always builds a new sprite that is not cached; readiness is not checked here.
	 */
	public static FlashSprite loadSprite(Context context,int firgureType,
			int actionIDs[][]) {
		return new FlashSprite(context, mRootOfSprite,
				getFileNameByFigure(firgureType), firgureType, actionIDs);
	}

	/**
	 * Both short overloads resolve the file name first, so an unmapped type throws before the
	 * empty-name check in the full overload could return null.
	 */
	public static FlashSprite loadUISprite(Context context,int firgureType) {
		String fileName = getFileNameByFigure(firgureType);
		return loadUISprite(context, firgureType, fileName, (int[][]) null, false);
	}

	public static FlashSprite loadUISprite(Context context,int firgureType,boolean isHold) {
		String fileName = getFileNameByFigure(firgureType);
		return loadUISprite(context, firgureType, fileName, (int[][]) null, isHold);
	}

	public static FlashSprite loadUISprite(Context context, int spType, String fileName,
			int[][] actionIDs,boolean isHold) {
		return loadUISprite(context, spType, mRootOfSprite, fileName, actionIDs ,isHold );
	}

	/**
	 * Returns null for an empty file name or root. Otherwise the cache is scanned from its last
	 * entry back: the first entry found not ready is destroyed, removed and replaced by a fresh
	 * load of the requested file, even if its type differs, and the first ready entry with type
	 * spType is served. A cached sprite is never returned itself; the caller gets a new
	 * FlashSprite filled by copyFromSprite with actionIDs.
	 */
	public static FlashSprite loadUISprite(Context context, int spType,
			String rootOfSprite, String fileName, int[][] actionIDs ,boolean isHold) {
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(rootOfSprite)) {
			return null;
		}
		if (list_UISprite.size() != 0) {
			for (int i = list_UISprite.size() - 1; i >= 0; i--) {
				FlashSprite sp = list_UISprite.get(i);
				// releaseSprite shrinks the list mid-loop; the loop does not go on afterwards
				// because both branches below return.
				if (!sp.isReady()) {
					// 缓存中的精灵已失效, 重新加载
					releaseSprite(sp);
					sp = new FlashSprite(context, rootOfSprite, fileName, spType,
							actionIDs);
					// A replacement that is still not ready is not cached, and null is returned
					// without checking the remaining entries.
					if (sp.isReady()) {
						list_UISprite.add(sp);
						FlashSprite _sp = new FlashSprite();
						_sp.copyFromSprite(sp, actionIDs);
						return _sp;
					} else{
						return null;
					}
				} else if (sp.getSpType() == spType) {
					FlashSprite _sp = new FlashSprite();
					_sp.copyFromSprite(sp, actionIDs);
					return _sp;
				}
			}
			// No entry of this type: with isHold the new sprite is cached and copied only if
			// ready, else null; without it the sprite is returned directly, uncached and
			// unchecked.
			if(isHold){
				FlashSprite sp = new FlashSprite(context, rootOfSprite, fileName, spType,
						actionIDs);
				if (sp.isReady()) {
					list_UISprite.add(sp);
					FlashSprite _sp = new FlashSprite();
					_sp.copyFromSprite(sp, actionIDs);
					return _sp;
				} else{
					return null;
				}
			}else{
				return new FlashSprite(context, rootOfSprite, fileName, spType,
						actionIDs);
			}
		} else {
			// Empty cache: same outcome as the branch after the scan above, since there is nothing
			// to scan.
			if(isHold){
				FlashSprite sp = new FlashSprite(context, rootOfSprite, fileName, spType,
						actionIDs);
				if (sp.isReady()) {
					list_UISprite.add(sp);
					FlashSprite _sp = new FlashSprite();
					_sp.copyFromSprite(sp, actionIDs);
					return _sp;
				} else{
					return null;
				}
			}else{
				return new FlashSprite(context, rootOfSprite, fileName, spType,
						actionIDs);
			}
		}
	}
	
	/**
	 * Destroys every cached sprite but leaves them in the list, so later loadUISprite scans still
	 * visit them.
	 */
	public static void releaseUISpriteList() {
		for (int i = list_UISprite.size() - 1; i >= 0; i--) {
			FlashSprite sp = list_UISprite.get(i);
			sp.onDestroy();
		}
	}

	/**
	 * Null is ignored; the sprite is destroyed whether or not it was cached.
	 */
	public static void releaseSprite(FlashSprite sp) {
		if (sp != null) {
			sp.onDestroy();
			removeSpInUISprite(sp);
		}
	}

	public static void removeSpInUISprite(FlashSprite sp) {
		if (list_UISprite != null) {
			if (list_UISprite.contains(sp)) {
				list_UISprite.remove(sp);
			}
		}
	}

	/**
	 * FIGURE_TT, FIGURE_ME and any value without a case log a warning and throw
	 * IllegalArgumentException, so callers never get a null name from here.
	 */
	public static String getFileNameByFigure(int figureType) {
		switch (figureType) {
		case  FIGURE_DAN:
			return "dan.bin";
		case FIGURE_SGY:
			return "txl_sgy.bin";
		case FIGURE_DGH:
			return "txl_dgh.bin";
		case FIGURE_TALK:
			return "shuohuapp.bin";
		case FIGURE_CSTT:
			return "cstt.bin";
		case FIGURE_CSME:
			return "csme.bin";
		case FIGURE_DK:
			return "dk.bin";
		case FIGURE_ZBPP:
			return "zbpp.bin";
		case FIGURE_ZBK:
			return "zbk.bin";
		case FIGURE_BZQP:
			return "bzqp.bin";
			
		case FIGURE_HELP_FOOTPRINT:
			return "help_chooseaction_01.bin";
		case FIGURE_HELP_CHOOSESPRITE:
			return "help_chooseaction_02.bin";
		case FIGURE_HELP_CHOOSEBLESS:
			return "help_chooseaction_03.bin";
		case FIGURE_HELP_CHOOSEGO:
			return "help_chooseaction_04.bin";
		case FIGURE_HELP_CHOOSEFRIEND:
			return "help_chooseaction_05.bin";
		case FIGURE_HELP_WRITEWORD:
			return "help_chooseaction_06.bin";
		case FIGURE_HELP_BLESS3:
			return "help_chooseaction_07.bin";
		case FIGURE_HELP_FRIEND3:
			return "help_chooseaction_08.bin";
		case FIGURE_HELP_FRIEND2:
			return "help_chooseaction_09.bin";
		case FIGURE_HELP_CHOOSEWRITE:
			return "help_chooseaction_10.bin";
		case FIGURE_HELP_FRIEND1:
			return "help_chooseaction_11.bin";
		case FIGURE_HELP_BLESS1:
			return "help_chooseaction_12.bin";
		case FIGURE_HELP_BLESS2:
			return "help_chooseaction_13.bin";
		case FIGURE_HELP_CHOOSEATCION:
			return "help_chooseaction_14.bin";
			
		case FIGURE_LOAD:
			return "txl_load.bin";
		case FIGURE_UPDATEWORD:
			return "anniushuaxin.bin";
		case FIGURE_TOUZI:
			return "touzi.bin";
		case FIGURE_TUTORIAL:
			return "jiaocheng.bin";

		default:
			Log.w(TAG, "未找到形象为" + figureType + "的精灵文件");
			throw new IllegalArgumentException("未找到形象为" + figureType + "的精灵文件");
		}
	}
	
	/**
	 * The setters do not null-check fs except setSpriteReceiveMsg, so a null sprite throws
	 * NullPointerException.
	 */
	public static void setSpriteBirth(FlashSprite fs){fs.setActionID(48);}
	
	/**
	 * 第 0 局部动作索引 : 默认站立动作
	 */
	public static void setSpriteStand(FlashSprite fs){fs.setActionID(0);}
	
	/**
	 * True only while the current action index is 0, the index setSpriteStand sets.
	 */
	public static boolean isSpriteInStandAction(FlashSprite fs){
		return fs.getCurActionIdx() == 0;
	}
	
	/**
	 * 被攻击动作, 头部与其他部位使用不同动作
	 */
	public static void setSpriteBeAttacked(FlashSprite fs, int attackIdx){
		// Only ATTACK_ID_HEAD picks action 2; ATTACK_ID_BODY and any other value give action 3.
		if(attackIdx == ATTACK_ID_HEAD){
			fs.setActionID(2);
		}else{
			fs.setActionID(3);
		}
	}
	
	public static void setSpriteSwoon(FlashSprite fs){fs.setActionID(4);}
	
	/**
	 * 可供随机播放的动作索引
	 */
	public static int[] loadSpriteRandomActionId(FlashSprite fs){
		// fs is not read: every sprite gets the same eight ids, in a new array each call, so a
		// caller may change its copy.
		return new int[]{1, 6, 10, 18, 43, 44, 45, 46};
	}
	
	public static void setSpriteBeHold(FlashSprite fs){fs.setActionID(5);}
	public static void setSpriteRelease(FlashSprite fs){fs.setActionID(7);}
	
	public static void setSpriteFolding(FlashSprite fs){fs.setActionID(8);}
	public static void setSpriteUnfolding(FlashSprite fs){fs.setActionID(17);}
	public static void setSpriteFold(FlashSprite fs){fs.setActionID(9);}
	
	public static void setSpriteGo2Bed(FlashSprite fs){fs.setActionID(24);}
	public static void setSpriteOnSleep(FlashSprite fs){fs.setActionID(25);}
	public static void setSpriteBeInterruptInSleep(FlashSprite fs){fs.setActionID(26);}
	public static void setSpriteWaiteWakeUpInSleep(FlashSprite fs){fs.setActionID(27);}
	public static void setSpriteReback2Sleep(FlashSprite fs){fs.setActionID(28);}
	public static void setSpriteGetUp(FlashSprite fs){fs.setActionID(29);}
	
	public static void setSpriteStartReading(FlashSprite fs){fs.setActionID(11);}
	public static void setSpriteReading(FlashSprite fs){fs.setActionID(12);}
	/** 随机选择 13 或 14 号动作 */
	public static void setSpriteRandomInReading(FlashSprite fs){
		int actionID = MyUtil.getRandomInt(2);
		fs.setActionID(actionID + 13);
	}
	public static void setSpriteBeInterruptInReading(FlashSprite fs){fs.setActionID(15);}
	public static void setSpriteFinishReading(FlashSprite fs){fs.setActionID(16);}
	
	public static void setSpriteStartListening(FlashSprite fs){fs.setActionID(19);}
	public static void setSpriteListening(FlashSprite fs){fs.setActionID(20);}
	public static void setSpriteRandomInListening(FlashSprite fs){fs.setActionID(21);}
	public static void setSpriteBeInterruptInListening(FlashSprite fs){fs.setActionID(22);}
	public static void setSpriteFinishListening(FlashSprite fs){fs.setActionID(23);}
	
	public static void setSpriteStartDoze(FlashSprite fs){fs.setActionID(39);}
	public static void setSpriteDozing(FlashSprite fs){fs.setActionID(40);}
	public static void setSpriteBeInterruptInDozing(FlashSprite fs){fs.setActionID(41);}
	public static void setSpriteFinishDozing(FlashSprite fs){fs.setActionID(42);}
	
	public static void setSpriteStartEating(FlashSprite fs){fs.setActionID(35);}
	public static void setSpriteEating(FlashSprite fs){fs.setActionID(36);}
	public static void setSpriteBeInterruptInEating(FlashSprite fs){fs.setActionID(37);}
	public static void setSpriteFinishEating(FlashSprite fs){fs.setActionID(38);}
	
	public static void setSpriteStartTrance(FlashSprite fs){fs.setActionID(30);}
	public static void setSpriteTrancing(FlashSprite fs){fs.setActionID(31);}
	public static void setSpriteRandInTrancing(FlashSprite fs){fs.setActionID(32);}
	public static void setSpriteBeInterruptInTrancing(FlashSprite fs){fs.setActionID(33);}
	public static void setSpriteFinishTrancing(FlashSprite fs){fs.setActionID(34);}
	
	/**
	 * 第 47 局部动作索引 : 下线动作
	 */
	public static void setSpriteUnOnLine(FlashSprite fs){fs.setActionID(47);}
	
	/**
	 * Two flags pick one of four ids: many and inEdge give 67, many alone 65, inEdge alone 66,
	 * neither 64.
	 */
	public static void setSpriteReceiveMsg(FlashSprite fs,boolean many,boolean inEdge){
		if(null != fs){
			if(many){
				if(inEdge){
					fs.setActionID(67);
				}else{
					fs.setActionID(65);
				}
			}else{
				if(inEdge){
					fs.setActionID(66);
				}else{
					fs.setActionID(64);
				}
			}
		}
	}
	public static void setSpriteAnimJump(FlashSprite fs){fs.setActionID(49);}
	public static void setSpriteAnimWalk(FlashSprite fs){fs.setActionID(51);}
	
	public static void setSpriteAnimLookJump(FlashSprite fs){fs.setActionID(50);}
	public static void setSpriteAnimLookWalk(FlashSprite fs){fs.setActionID(52);}
	public static void setSpriteAnimStand(FlashSprite fs){fs.setActionID(53);}
	
	public static void setSpriteAnimRemind(FlashSprite fs){fs.setActionID(54);}
	public static void setSpriteAnimReceiveRemind(FlashSprite fs){fs.setActionID(55);}
	
	public static void setSpriteAnimStandOver(FlashSprite fs){fs.setActionID(56);}
	
	public static void setSpTalkStart(FlashSprite fs){
		// Acts only on a FIGURE_TALK sprite, where this method and the next two set 0, 1 and 2;
		// sprites of any other type are left unchanged.
		switch(fs.getSpType()){
		case FIGURE_TALK:
			fs.setActionID(0);
			break;
		}
	}
	public static void setSpTalk(FlashSprite fs){
		switch(fs.getSpType()){
		case FIGURE_TALK:
			fs.setActionID(1);
			break;
		}
	}
	public static void setSpTalkOver(FlashSprite fs){
		switch(fs.getSpType()){
		case FIGURE_TALK:
			fs.setActionID(2);
			break;
		}
	}

	
	
	/**
	 * 第 88 局部动作索引 ：开始天气预报
	 */
	public static void setSpriteStartShowWeather(FlashSprite fs){
		// Unlike the other setters, this one keeps the boolean that setActionID returns, for the
		// debug log.
		boolean isOK = fs.setActionID(88);
		Trace.d("MainState","setSpriteStartShowWeather 88 :"+ isOK) ;
		}
	/**
	 * 第 89 局部动作索引 ：预报中天气预报
	 */
	public static void setSpriteShowWeather(FlashSprite fs){fs.setActionID(89);}
	/**
	 * 第 90 局部动作索引 ：结束天气预报
	 */
	public static void setSpriteEndShowWeather(FlashSprite fs){fs.setActionID(90);}
	
}
