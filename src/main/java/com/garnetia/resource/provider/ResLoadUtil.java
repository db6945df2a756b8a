/*
 * Loads metadata for animated figures, actions and footers, and turns it into sprites, icons,
 * script streams and animation controllers. A lazily created singleton reads three tables into
 * string-keyed maps when it is built. If a table is empty it seeds built-in entries, and later
 * updates are merged into the same objects. Each lookup chooses between a file under the SD card
 * paths in Config and built-in resources named by fixed per-code maps, and reports each miss to an
 * IResException handler. Some lookups throw exceptions that still carry the fallback result in
 * obj1. onDestroy drops every map and the singleton, so the next getInstance rebuilds from the
 * tables.
 */
package com.garnetia.resource.provider;

import android.content.Context;
import android.text.TextUtils;

import com.garnetia.helper.db.CActionTable;
import com.garnetia.helper.db.CFigureTable;
import com.garnetia.helper.db.CFootTable;
import com.garnetia.helper.interactive.CActionData;
import com.garnetia.helper.interactive.CFigureData;
import com.garnetia.helper.interactive.FootData;
import com.garnetia.memory.pool.SingleImage;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.Config;
import com.garnetia.util.MyUtil;
import com.garnetia.util.Trace;
import com.garnetia.view.CSpriteView;
import com.garnetia.viewcontrol.CAnimControl1;

import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动画资源获取类
 * 
 */
public class ResLoadUtil {
	/**
	 * Action codes that interactiveList returns when the action map is null or empty; this static
	 * list is shared and refilled by each construction.
	 */
	private static ArrayList<String> defaultActionCode=new ArrayList<String>();
	/**
	 * Action codes that blessingList returns in the same case.
	 */
	private static ArrayList<String> defaultBlessCode=new ArrayList<String>();
	/**
	 * Keyed by the decimal string of each action's code, so code 4 is stored under "4"; the figure
	 * and foot maps use the same key scheme.
	 */
	public HashMap<String, CActionData> actionDictionary=null;
	public HashMap<String, CFigureData> figureDictionary=null;
	public HashMap<String, FootData> footDictionary=null;
	/**
	 * Built-in icon file names under "image/" per action code, used when an action has no usable
	 * icon on the SD card.
	 */
	public HashMap<String, String> iconActionName=null;
	/**
	 * Built-in script names under "anim/" per action code, the fallback for getAnimControl.
	 */
	private HashMap<String, String> scriptActionName=null;
	/**
	 * Built-in foot icon names per foot code; an empty name means no built-in icon, so getFootIcon
	 * falls back to the action icon or returns null.
	 */
	private HashMap<String, String> footIconName=null;
	/**
	 * Built-in foot script names under "foot/" per foot code, the fallback for getFootScript.
	 */
	private HashMap<String, String> scriptFootName=null;
	/**
	 * Set by the constructor and by getInstance, and cleared by onDestroy.
	 */
	private static ResLoadUtil mInstance;
	/**
	 * Receives reports of a missing SD card, script, bitmap or sprite file; each report is
	 * followed by the calling method's own fallback.
	 */
	private IResException resExce;
    /**
     * Private so that getInstance is the way to reach the shared instance; construction reads all
     * three tables.
     */
    private ResLoadUtil(){
    	mInstance=this;
    	resExce=new ResExceProcess();
    	initDictionary();
    	defaultIconName();
    	defaultActionScriptName();
    	defaultFootIconName();
    	defaultFootScriptName();
    	// These static lists are refilled on every construction and are returned to callers as
    	// they are, not copied.
    	defaultActionCode.clear();
    	defaultBlessCode.clear();
    	// When no actions are loaded, interactiveList yields the order 3, 1, 2, 0; "4" matches the
    	// seeded blessing action, whose foot code is 10.
    	defaultActionCode.add("3");
    	defaultActionCode.add("1");
    	defaultActionCode.add("2");
    	defaultActionCode.add("0");
    	defaultBlessCode.add("4");
    }
    
    
	/**
	 * Clears and nulls every map and the singleton, so a reference kept past this call sees null
	 * maps. Callers must go back through getInstance, which builds a fresh instance and rereads
	 * the tables.
	 */
	public void onDestroy(){
		if(actionDictionary!=null){
			actionDictionary.clear();
			actionDictionary=null;
		}
		
		if(figureDictionary!=null){
			figureDictionary.clear();
			figureDictionary=null;
		}
		if(footDictionary!=null){
			footDictionary.clear();
			footDictionary=null;
		}
		if(iconActionName!=null){
			iconActionName.clear();
			iconActionName=null;
		}
		if(scriptActionName!=null){
			scriptActionName.clear();
			scriptActionName=null;
		}
		if(footIconName!=null){
			footIconName.clear();
			footIconName=null;
		}
		if(scriptFootName!=null){
			scriptFootName.clear();
			scriptFootName=null;
		}
		mInstance=null;
	}
	/**
	 * Creates the instance on the first call or after onDestroy; every caller then shares the maps
	 * it holds.
	 */
	public static ResLoadUtil getInstance(){
		if(mInstance==null){
			mInstance=new ResLoadUtil();
		}
		return mInstance;
	}
	
	/***
	 * 初始化
	 */
	
	public void initDictionary(){
		// Figures load before actions and feet; each setter seeds built-in entries only when both
		// its table result and its map are empty.
		CFigureTable cf=new CFigureTable();
		List<CFigureData> lists=cf.getAllFigure();
		setFigureDictionary(lists);
		CActionTable ca=new CActionTable();
		List<CActionData> lista=ca.getAllAction();
		setActionDictionary(lista);
		CFootTable cft=new CFootTable();
		List<FootData> listf=cft.getAllFootType();
		setFootDictionary(listf);
	}
	
	/**
	 * Copies field by field into the object already in the map, so references to it held elsewhere
	 * see the new values and are not left pointing at a replaced object.
	 */
	private void copyFootData(FootData srcData,FootData destData){
		destData.setmCode(srcData.getmCode());
		destData.setIconDownUrl(srcData.getIconDownUrl());
		destData.setmActionId(srcData.getmActionId());
		destData.setmIcon(srcData.getmIcon());
		destData.setmName(srcData.getmName());
		destData.setmScript(srcData.getmScript());
		destData.setmSupportPlay(srcData.ismSupportPlay());
		destData.setmVersion(srcData.getmVersion());
		destData.setScriptDownUrl(srcData.getScriptDownUrl());
	}
	/**
	 * The same in-place copy for figures, including save type and save path, which steer
	 * getSprite.
	 */
	private void copyFigureData(CFigureData srcData,CFigureData destData){
		destData.setCode(srcData.getCode());
		destData.setDownResult(srcData.getDownResult());
		destData.setLastVersion(srcData.getLastVersion());
		destData.setName(srcData.getName());
		destData.setPrimaryKey(srcData.getPrimaryKey());
		destData.setSavepath(srcData.getSavepath());
		destData.setSavetype(srcData.getSavetype());
		destData.setSign(srcData.getSign());
		destData.setVersion(srcData.getVersion());
	}
	/**
	 * The same in-place copy for actions; foot code, price, edit flag and default text all follow
	 * the table row.
	 */
	private void copyActionData(CActionData srcData,CActionData destData){
		destData.setFootCode(srcData.getFootCode());
		destData.setIconDownUrl(srcData.getIconDownUrl());
		destData.setmActionId(srcData.getmActionId());
		destData.setmCanEdit(srcData.getmCanEdit());
		destData.setmCode(srcData.getmCode());
		destData.setmDefaultText(srcData.getmDefaultText());
		destData.setmIcon(srcData.getmIcon());
		destData.setmName(srcData.getmName());
		destData.setmPrice(srcData.getmPrice());
		destData.setmScript(srcData.getmScript());
		destData.setmSign(srcData.getmSign());
		destData.setmVersion(srcData.getmVersion());
		destData.setScriptDownUrl(srcData.getScriptDownUrl());
	}
	/**
	 * Merges table rows: a code already present is overwritten in place, a new code is inserted as
	 * the given object, and codes absent from the list stay. A null or empty list adds the six
	 * built-in feet only if the map is still empty. Exceptions are printed and swallowed, so a
	 * failing row can leave the merge part done.
	 */
	public void setFootDictionary(List<FootData> lists){
		try {
		    if(footDictionary==null){
			footDictionary=new HashMap<String, FootData>();
		    }
		    if(lists==null||lists.size()==0){
			if(footDictionary.size()==0){
			    initOriginFootParam();
			}
			return;
		    }
		    String key;
		    FootData fd;
		    for( FootData f : lists) {
		    	// Concatenation with "" and String.valueOf give the same key, such as "10" for
		    	// code 10.
		    	key=""+f.getmCode();
		    	if(footDictionary.containsKey(key)){
		    		fd=footDictionary.get(key);
		    		copyFootData(f,fd);
		    		fd=null;
		    	}else{
		    		footDictionary.put(String.valueOf(f.getmCode()), f);
		    	}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Follows the same merge as setFootDictionary but has no catch, so an exception from a row
	 * reaches the caller; seeding adds figures 0 and 1.
	 */
	public void setFigureDictionary(List<CFigureData> lists){
		if(figureDictionary==null){
		    figureDictionary=new HashMap<String, CFigureData>();
		}
		if(lists==null||lists.size()==0){
		    if(figureDictionary.size()==0){
			initOriginFiugreParam();
		    }
		    return;
		}
		String key;
		CFigureData cf;
		for( CFigureData f : lists) {
	    	key=""+f.getCode();
	    	if(figureDictionary.containsKey(key)){
	    		cf=figureDictionary.get(key);
	    		copyFigureData(f,cf);
	    		cf=null;
	    	}else{
	    		figureDictionary.put(String.valueOf(f.getCode()), f);
	    	}
		}
	}
	/**
	 * Follows the same merge, with exceptions printed and swallowed; seeding adds the built-in
	 * actions.
	 */
	public void setActionDictionary(List<CActionData> lists){
	    
		try {
		    if(actionDictionary==null){
			actionDictionary=new HashMap<String, CActionData>();
		    }
		    if(lists==null||lists.size()==0){
			if(actionDictionary.size()==0){
			    initOriginActionParam();
			}
			return;
		    }
		    String key;
		    CActionData cf;
		    for( CActionData f : lists) {
		    	key=""+f.getmCode();
		    	if(actionDictionary.containsKey(key)){
		    		cf=actionDictionary.get(key);
		    		copyActionData(f,cf);
		    		cf=null;
		    	}else{
		    		actionDictionary.put(String.valueOf(f.getmCode()), f);
		    	}
			}
        } catch (Exception e) {
        	e.printStackTrace();
         }  
		
	}
	/**
	 * Seeds figures 0 and 1 with signs "tt" and "me" and save type 0, so getSprite tries their
	 * built-in sprites first.
	 */
	private void initOriginFiugreParam(){
		CFigureData cf=new CFigureData();
		cf.setCode(0);
		cf.setName("托托");
		cf.setSavetype(0);
		cf.setSavepath("/sprite/");
		cf.setSign("tt");
		figureDictionary.put("0", cf);
		
		CFigureData cf1=new CFigureData();
		cf1.setCode(1);
		cf1.setName("米儿");
		cf1.setSavetype(0);
		cf1.setSavepath("/sprite/");
		cf1.setSign("me");
		figureDictionary.put("1", cf1);
	}
	/**
	 * Seeds three reserved codes (9999, 9988, 9987) that both list methods skip, interactive
	 * actions 0 to 3 with foot code 0 or 1, and action 4 with foot code 10, which puts it in
	 * blessingList. Each sign is the suffix joined to a figure sign to name a sprite file.
	 */
	private void initOriginActionParam(){
		CActionData ca=new CActionData();
		ca.setmName("桌面人机部分");
		ca.setmCode(9999);
		ca.setmSign("_zhuomian");
		actionDictionary.put("9999", ca);
		
		CActionData ca1=new CActionData();
		ca1.setmName("通讯录动画部分");
		ca1.setmCode(9988);
		ca1.setmSign("_tongxunlu");
		actionDictionary.put("9988", ca1);
		
		CActionData ca2=new CActionData();
		ca2.setmName("出生动画部分");
		ca2.setmCode(9987);
		ca2.setmSign("_cs");
		actionDictionary.put("9987", ca2);
		
		CActionData ca3=new CActionData();
		ca3.setmName("别忘记");
		ca3.setmCode(0);
		ca3.setmSign("_hd_bwl");
		ca3.setFootCode(0);
		ca3.setmCanEdit(true);
		ca3.setmDefaultText("别忘了今天的约定，你个拖延鬼！");
		actionDictionary.put("0", ca3);
		
		CActionData ca4=new CActionData();
		ca4.setmName("想你了");
		ca4.setmCode(1);
		ca4.setmSign("_hd_xnl");
		ca4.setFootCode(0);
		ca4.setmCanEdit(true);
		ca4.setmDefaultText("突然很想你……");
		actionDictionary.put("1", ca4);
		
		CActionData ca5=new CActionData();
		ca5.setmName("抛媚眼");
		ca5.setmCode(2);
		ca5.setmSign("_hd_pmy");
		ca5.setFootCode(0);
		ca5.setmCanEdit(true);
		ca5.setmDefaultText("嘿，小样儿，最近混得还好吧？");
		actionDictionary.put("2", ca5);
		
		CActionData ca6=new CActionData();
		ca6.setmName("拉粑粑");
		ca6.setmCode(3);
		ca6.setmSign("_hd_lbb");
		ca6.setFootCode(1);
		ca6.setmCanEdit(true);
		ca6.setmDefaultText("今年过节不收礼，拉个粑粑臭死你！");
		actionDictionary.put("3", ca6);
		
		CActionData ca7=new CActionData();
		ca7.setmName("生日祝福");
		ca7.setmCode(4);
		ca7.setmSign("_zf_sdg");
		ca7.setFootCode(10);
		ca7.setmCanEdit(true);
		ca7.setmDefaultText("在这属于你的特别的一天，精灵将伴你左右！");
		actionDictionary.put("4", ca7);
		
	}
	
	/**
	 * Seeds foot codes 0 to 3, 10 and 11; only code 3 is marked as not supporting play.
	 */
	private void initOriginFootParam(){
		FootData fd=new FootData();
		fd.setmCode(0);
		fd.setmSupportPlay(true);
		footDictionary.put("0", fd);
		
		FootData fd1=new FootData();
		fd1.setmCode(1);
		fd1.setmSupportPlay(true);
		footDictionary.put("1", fd1);
		
		FootData fd2=new FootData();
		fd2.setmCode(2);
		fd2.setmSupportPlay(true);
		footDictionary.put("2", fd2);
		
		FootData fd3=new FootData();
		fd3.setmCode(3);
		fd3.setmSupportPlay(false);
		footDictionary.put("3", fd3);
		
		FootData fd4=new FootData();
		fd4.setmCode(10);
		fd4.setmSupportPlay(true);
		footDictionary.put("10", fd4);

		FootData fd5=new FootData();
		fd5.setmCode(11);
		fd5.setmSupportPlay(true);
		footDictionary.put("11", fd5);
	}
	
	private void defaultIconName(){
		iconActionName=new HashMap<String, String>();
		iconActionName.put("0", "icon04.png");
		iconActionName.put("1", "icon02.png");
		iconActionName.put("2", "icon03.png");
		iconActionName.put("3", "icon01.png");
		
		iconActionName.put("4", "daicon01.png");
	}
	
	/**
	 * The empty strings make TextUtils.isEmpty true in getFootIcon, so codes 0, 1, 10 and 11 have
	 * no built-in icon.
	 */
	private void defaultFootIconName(){
		footIconName=new HashMap<String, String>();
		footIconName.put("0", "");
		footIconName.put("1", "");
		footIconName.put("2", "icon06.png");
		footIconName.put("3", "icon06.png");
		footIconName.put("10", "");
		footIconName.put("11", "");
	}
	
	private void defaultFootScriptName(){
		scriptFootName=new HashMap<String, String>();
		scriptFootName.put("0", "SpriteFoot_TEASER.bin");
		scriptFootName.put("1", "SpriteFoot_SPOOF.bin");
		scriptFootName.put("2", "SpriteFoot_SUPPORT_ANIM.bin");
		scriptFootName.put("3", "SpriteFoot_unSUPPORT_ANIM.bin");
		scriptFootName.put("10", "SpriteFoot_BIRTHDAY.bin");
		scriptFootName.put("11", "SpriteFoot_BIRTHDAY_GROUP.bin");
	}
	
	private void defaultActionScriptName(){
		scriptActionName=new HashMap<String, String>();
		scriptActionName.put("0", "anim0.bin");
		scriptActionName.put("1", "anim1.bin");
		scriptActionName.put("2", "anim2.bin");
		scriptActionName.put("3", "anim3.bin");
		scriptActionName.put("4", "anim4.bin");
		
		
	}
	/* 
	 * sprite type = 100000 + 人物代码*100000 + 动作代码
	 */
	public int getSpriteType(int figureCode,int actionCode){
		// Worked example: figure 1 with action 3 gives 100000 + 100000 + 3 = 200003, and figure 0
		// with action 3 gives 100003. Figures stay apart while action codes stay below 100000.
		return 100000+(figureCode)*100000+actionCode;                //根据用户人物类型和动画ID获取对应spritetype
		
	}
	
	public int getFigureCodeOfSpriteType(int spType){
		// For 200003 this gives (200003 - 100000) / 100000 = 1.
		return (spType-100000)/100000;                //由spritetype取出人物代码
		
	}
	
	public int getActionCodeOfSpriteType(int spType){
		// For 200003 this gives 100003 % 10000 = 3; because the modulus is 10000, only action
		// codes below 10000 come back unchanged.
		return (spType-100000)%10000;  
	}
	 /**
     * 动画资源获取接口
     * @param figureCode 人物代码
     * @param actionCode 动作代码
     * @param group 传给sprite加载的分组
     * @param isHold 传给sprite加载的保持标志
     */
	public FlashSprite getSprite(int figureCode,int actionCode,int group[][],boolean isHold) throws SDCardInvalidException,SpriteFileNotFoundException{
	    // This sprite type is the id passed to every loadUISprite call below.
	    int spType = getSpriteType(figureCode, actionCode);
		FlashSprite sp=null;
		String fileName;
		
		CFigureData cf=figureDictionary.get(""+figureCode);
		// A figure missing from the map is tried only for codes 0 and 1, named by
		// getDefaultFileName; any other missing figure returns null with no report and no
		// exception.
		if(cf==null){
			if(figureCode==0||figureCode==1){
				sp=CSpriteManager.loadUISprite(CMainService.getInstance(), spType, getDefaultFileName(figureCode, actionCode), group,isHold);
			}
			if(sp!=null){
				// A sprite that loaded but is not ready is destroyed and treated as absent; the
				// same check follows each load below.
				if(!sp.isReady()){
					sp.onDestroy();
					sp=null;
				}
			}
			return sp;
		}
		int saveType=cf.getSavetype();
		
			// Save type 0 tries the built-in sprite first and the SD copy under
			// Config.SDSpritePath second, and returns null without throwing if both fail.
			if(saveType==0){	
				sp=CSpriteManager.loadUISprite(CMainService.getInstance(), spType, getFileNameByFigure(figureCode, actionCode), group,isHold);
				
				if(sp!=null){
					if(!sp.isReady()){
						sp.onDestroy();
						sp=null;
					}
				}
				
				if(sp==null){
					if(MyUtil.sdCardIsReady()){
					    fileName=getFileNameByFigure(figureCode, actionCode);
					    
					    String pathfile=Config.SDSpritePath+fileName;
					    File fl=MyUtil.getFileInSDcard(pathfile);
					    if(fl.exists()){
					            sp=CSpriteManager.loadUISprite(CMainService.getInstance(), spType, Config.SDSpritePath, fileName, group,isHold);
					            if(sp!=null){
							if(!sp.isReady()){
								sp.onDestroy();
								sp=null;
							}
						    }
					    }
					}
				}
				return sp;
				
			}else{
				// Other save types prefer the SD card. Without a card the miss is reported and
				// figures 0 and 1 fall back to the built-in file; a sprite still not loaded throws
				// SDCardInvalidException.
				if(!MyUtil.sdCardIsReady()){                 //当sd卡不存在时判断加载默认bmp资源，否则加载sd卡图片
					resExce.sdUnExists();
					if(figureCode==0||figureCode==1){
						sp=CSpriteManager.loadUISprite(CMainService.getInstance(), spType, getFileNameByFigure(figureCode, actionCode), group,isHold);
					}
					
					if(sp!=null){
						if(!sp.isReady()){
							sp.onDestroy();
							sp=null;
						}
					}
					if(sp==null){
						throw new SDCardInvalidException("SDCark is invalid,cann't load sprite resources.");
					}
				}else{
				    fileName=getFileNameByFigure(figureCode, actionCode);
			
				    // A null name means the figure or action code has no map entry; it is
				    // reported, and the method returns null without throwing.
				    if(fileName==null){
					resExce.spriteFileUnExists(figureCode, actionCode,false);
				    }else{
					boolean isFileErr=false;
					boolean isbmpfile=false;
					String pathfile=Config.SDSpritePath+fileName;
					File fl=MyUtil.getFileInSDcard(pathfile);
					if(!fl.exists()){
					    //如果文件不存在
					    isFileErr=true;
					}
					if(!isFileErr){
					    sp=CSpriteManager.loadUISprite(CMainService.getInstance(), spType, Config.SDSpritePath, fileName, group,isHold);
					    if(sp!=null){
						if(!sp.isReady()){
							//如果加载失败
							isFileErr=true;
							// Asks the failed sprite whether its bitmap was the failing part
							// before destroying it; that flag goes into the report.
							isbmpfile=sp.isBmpLoadFailed();
							sp.onDestroy();
							sp=null;
						}
					    }else{
						isFileErr=true;
					    }
					}
					// After a missing or failed SD file, figures 0 and 1 retry the built-in file
					// of the same name; if that also fails, SpriteFileNotFoundException is thrown.
					if(isFileErr){
					    resExce.spriteFileUnExists(figureCode, actionCode,isbmpfile);
					    if(figureCode==0||figureCode==1){
						sp=CSpriteManager.loadUISprite(CMainService.getInstance(), spType, getFileNameByFigure(figureCode, actionCode), group,isHold);
					    }
					    if(sp!=null&&!sp.isReady()){
						sp.onDestroy();
						sp=null;
					    }
					    if(sp==null){
						throw new SpriteFileNotFoundException("Sprite File Not Found, figureCode:"+figureCode+", figureCode:"+actionCode);
					    }
					}
				    }
				}
				return sp;
			}
		
	}
	/**
	 * Joins the figure sign, the action sign and ".bin": figure 1 ("me") with action 4 ("_zf_sdg")
	 * gives "me_zf_sdg.bin". Returns null when either code is missing from its map.
	 */
	private String getFileNameByFigure(int figureid,int animid){
		String s=null;
		if(figureDictionary.containsKey(""+figureid)){
			String pre=figureDictionary.get(""+figureid).getSign();
			if(actionDictionary.containsKey(""+animid)){
				String dif=actionDictionary.get(""+animid).getmSign();
				s=pre+dif+".bin";
			}
		}
		return s;
	}
	/**
	 * The bundled file of built-in figure 0 ("tt") or 1 ("me") when the figure map lacks it.
	 * Returns null if the action code has no entry.
	 */
	private String getDefaultFileName(int figureid,int animid){
		CActionData ca=actionDictionary.get(""+animid);
		if(ca==null){
			return null;
		}
		// Figure 0 picks "tt" and any other value picks "me"; with the seeded actions, figure 0
		// and action 3 give "tt_hd_lbb.bin".
		return (figureid==0?"tt":"me")+ca.getmSign()+".bin";
	}
	
	
	/***
	 * 获取页脚对应的图片资源（默认是小图片资源）
	 */
	
	public SingleImage getFootIcon(int footType,int actionCode) throws SDCardInvalidException,FileNotFoundException
	{
		
		SingleImage sImg=null;
		
		// Three cases: with no foot entry only the built-in icon is used; a stored icon name is
		// looked up under Config.SDImgPath; otherwise the name comes from the download URL.
		FootData fd=footDictionary.get(""+footType);
		if(fd==null){   //如果为空返回默认图标
			String defaultName=footIconName.get(""+footType);
			if(!TextUtils.isEmpty(defaultName)){
				sImg=BmpUtil.getSingleImage("image/"+defaultName);
			}
		}else{          //返回本地存储地址
		    
			String fileName=fd.getmIcon();
			// The literal string "null" counts as no name.
			if(!TextUtils.isEmpty(fileName)&&!"null".equals(fileName)){
				String pathfile=Config.SDImgPath+fileName;
				File fl=MyUtil.getFileInSDcard(pathfile);
				if(fl.exists()){
					sImg=BmpUtil.getSingleImage(pathfile);
				}else{
					
					// A missing stored file is reported, then the built-in icon is used, or
					// FileNotFoundException is thrown when the code has none.
					String defaultName=footIconName.get(""+footType);
					resExce.bmpUnExists(fileName,IResException.FileType.FootTable);
					if(TextUtils.isEmpty(defaultName)){
					        
					
						throw new FileNotFoundException("Not Fout SDCark resources,could down resources");
						
					}else{
						
						sImg=BmpUtil.getSingleImage("image/"+defaultName);
					}
				}
			}else{
				String url=fd.getIconDownUrl();
				// Takes the text after the last slash as the file name, so "x/icons/f2.png" gives
				// "f2.png"; a URL with no slash, or only a leading one, goes straight to the
				// fallback.
				if(url!=null&&url.lastIndexOf("/")>0){
					fileName=url.substring(url.lastIndexOf("/")+1);
					String pathfile=Config.SDImgPath+fileName;
					File fl=MyUtil.getFileInSDcard(pathfile);
					if(fl.exists()){
						sImg=BmpUtil.getSingleImage(pathfile);
						if(sImg!=null){
							CFootTable cft2=new CFootTable();
		    				// Records the found file name in the foot table and returns at once.
		    				cft2.updateIconName(fileName, footType);
		    				return sImg;
						}
					}
				}
				// Falls back to the built-in foot icon, or to the action's icon when the foot code
				// has none, so exceptions from getActionIcon pass through here.
				String defaultName=footIconName.get(""+footType);
				if(TextUtils.isEmpty(defaultName)){
					sImg=getActionIcon(actionCode);
				}else{
					sImg=BmpUtil.getSingleImage("image/"+defaultName);
				}
				
			}
		}
		
		return sImg;
	}
	
	/***
	 * 获取列表对应的图标图片资源
	 */
	
	public SingleImage getActionIcon(int actionCode) throws  SDCardInvalidException,FileNotFoundException
	{
		SingleImage bmp=null;
		// Uses the same three cases as getFootIcon, keyed by action code and using the action
		// table.
		CActionData ca=actionDictionary.get(""+actionCode);
		
		if(ca==null){   //如果为空返回默认图标
			String defaultName=iconActionName.get(""+actionCode);
			if(!TextUtils.isEmpty(defaultName)){
				bmp=BmpUtil.getSingleImage("image/"+defaultName);
			}
		}else{          //返回本地存储地址
			String fileName=ca.getmIcon();
			if(!TextUtils.isEmpty(fileName)&&!"null".equals(fileName)){
				
				// A stored name needs the card. Without it the miss is reported and the built-in
				// icon is used, or SDCardInvalidException is thrown when there is none.
				if(!MyUtil.sdCardIsReady()){                 //当sd卡不存在时判断加载默认bmp资源，否则加载sd卡图片
					String defaultName=iconActionName.get(""+actionCode);
					resExce.sdUnExists();
					if(TextUtils.isEmpty(defaultName)){
						throw new SDCardInvalidException("SDCark is invalid,cann't load sprite resources.");
					}
						bmp=BmpUtil.getSingleImage("image/"+defaultName);
					
				}else{
					String pathfile=Config.SDImgPath+fileName;
					File fl=MyUtil.getFileInSDcard(pathfile);
					if(fl.exists()){
						bmp=BmpUtil.getSingleImage(pathfile);
					}else{
						Trace.i("Zero", "===Not Fout SDCark resources,could down resources==");
						// A missing SD file is reported, then the built-in icon is used, or
						// FileNotFoundException is thrown when the code has none.
						String defaultName=iconActionName.get(""+actionCode);
						resExce.bmpUnExists(fileName,IResException.FileType.ActionTable);
						if(TextUtils.isEmpty(defaultName)){
							throw new FileNotFoundException("Not Fout SDCark resources,could down resources");
						}else{
							bmp=BmpUtil.getSingleImage("image/"+defaultName);
						}
						
					}
				}
			}else{
				String url=ca.getIconDownUrl();
				if(url!=null&&url.lastIndexOf("/")>0){
					fileName=url.substring(url.lastIndexOf("/")+1);
					String pathfile=Config.SDImgPath+fileName;
					File fl=MyUtil.getFileInSDcard(pathfile);
					if(fl.exists()){
						bmp=BmpUtil.getSingleImage(pathfile);
						if(bmp!=null){
							CActionTable cat2=new CActionTable();
		    				// Stores the derived name in the action table before returning.
		    				cat2.updateIconName(fileName, actionCode);
		    				return bmp;
						}
					}
				}
				// This fallback never throws: a code without a built-in icon returns null.
				String defaultName=iconActionName.get(""+actionCode);
				if(!TextUtils.isEmpty(defaultName)){
					bmp=BmpUtil.getSingleImage("image/"+defaultName);
				}
				
				
			}
		}
		return bmp;
	}
	
	/***
	 * 获取具体脚本文件资源
	 */
	
	public DataInputStream getFootScript(int footType) throws SDCardInvalidException,FileNotFoundException
	{

		DataInputStream dis=null;
		// Holds an exception built along the way, so the fallback stream found afterwards can be
		// attached as obj1 before the throw.
		BaseException be=null;
		FootData fd=footDictionary.get(""+footType);
		if(fd==null){   //如果为空返回默认脚本
			String defaultName=scriptFootName.get(""+footType);
			if(!TextUtils.isEmpty(defaultName)){
				dis=MyUtil.getAssetsFileDis(CMainService.getInstance(), "foot/"+defaultName);
				
			}
		}else{          //返回本地存储地址
			String fileName=fd.getmScript();
			if(!TextUtils.isEmpty(fileName)&&!"null".equals(fileName)){
				// Without a card the built-in stream is still opened, yet an
				// SDCardInvalidException is thrown with that stream, or null, in obj1. Callers
				// must check obj1 and not treat the exception as total failure.
				if(!MyUtil.sdCardIsReady()){                 //当sd卡不存在时加载默认脚本，否则加载sd卡脚本
					String defaultName=scriptFootName.get(""+footType);
					
					if(!TextUtils.isEmpty(defaultName)){
						dis=MyUtil.getAssetsFileDis(CMainService.getInstance(), "foot/"+defaultName);
					}
					resExce.sdUnExists();
					be=new SDCardInvalidException("SDCark is invalid,cann't load sprite resources."); 
				}else{
					String pathfile=Config.SDScriptFootPath+fileName;
					File fl=MyUtil.getFileInSDcard(pathfile);
					if(fl.exists()){
						dis=MyUtil.getAssetsFileDis(CMainService.getInstance(),pathfile);
					}
					// A missing SD script is reported and the built-in stream is opened if the
					// code has a name; FileNotFoundException is then thrown carrying it.
					if(!fl.exists()){
						String defaultName=scriptFootName.get(""+footType);
						resExce.scriptUnExists(fileName,IResException.FileType.FootTable);
						if(!TextUtils.isEmpty(defaultName)){
							
							if(!TextUtils.isEmpty(defaultName)){
								dis=MyUtil.getAssetsFileDis(CMainService.getInstance(), "foot/"+defaultName);
							}
						}
						be=new FileNotFoundException("Not Fout SDCark resources,could down resources"); 
					}
				}
			}else{
				String url=fd.getScriptDownUrl();
				if(!TextUtils.isEmpty(url)&&url.lastIndexOf("/")>0){
					fileName=url.substring(url.lastIndexOf("/")+1);
					String pathfile=Config.SDScriptFootPath+fileName;
					File fl=MyUtil.getFileInSDcard(pathfile);
					if(fl.exists()){
						dis=MyUtil.getAssetsFileDis(CMainService.getInstance(), pathfile);
						if(dis!=null){
							CFootTable cft2=new CFootTable();
		    				// Records the derived name in the foot table and returns without an
		    				// exception.
		    				cft2.updateScriptName(fileName, footType);
		    				return dis;
						}
					}
				}
				// In the URL case the built-in stream is returned normally, or null if the code
				// has no name.
				String defaultName=scriptFootName.get(""+footType);
				if(!TextUtils.isEmpty(defaultName)){
					dis=MyUtil.getAssetsFileDis(CMainService.getInstance(), "foot/"+defaultName);
				}
				
				
			}
		}
		// Rethrows with its concrete type; be is only ever one of these two classes.
		if(be!=null){
			be.obj1=dis;
			if(be instanceof FileNotFoundException){
				throw (FileNotFoundException)be;
			}else{
				throw (SDCardInvalidException)be;
			}
		}
		return dis;
	}
	
	/***
	 * 获取脚本动作的控制器
	 */
	
	public CAnimControl1 getAnimControl(Context context,CSpriteView baseView, int actionCode) throws SDCardInvalidException,FileNotFoundException
	{
	    
		CAnimControl1 animControl=null;
		BaseException be=null;
		CActionData ca=actionDictionary.get(""+actionCode);
		// With no action entry the built-in script under "anim/" is used if named, else null is
		// returned; no exception either way.
		if(ca==null){   //如果为空返回默认脚本
		    String defaultName=scriptActionName.get(""+actionCode);
		    if(!TextUtils.isEmpty(defaultName)){
			animControl=new CAnimControl1(context,baseView,actionCode,"anim/"+defaultName);
		    }
		}else{          //返回本地存储地址
		    String fileName=ca.getmScript();
		    if(!TextUtils.isEmpty(fileName)&&!"null".equals(fileName)){
			// Without a card a built-in controller is returned normally if a name exists; only a
			// code with no name throws SDCardInvalidException, with null in obj1.
			if(!MyUtil.sdCardIsReady()){                 //当sd卡不存在时加载默认脚本，否则加载sd卡脚本
			    String defaultName=scriptActionName.get(""+actionCode);
			    resExce.sdUnExists();
			    if(!TextUtils.isEmpty(defaultName)){
				animControl=new CAnimControl1(context,baseView,actionCode,"anim/"+defaultName);
			    }else{
				be=new SDCardInvalidException("SDCark is invalid,cann't load script resources："+defaultName);
			    }
			}else{
			    String pathfile=Config.SDScriptActPath+fileName;
			     File fl=MyUtil.getFileInSDcard(pathfile);
			     if(fl.exists()){
				animControl=new CAnimControl1(context,baseView,actionCode,pathfile);
			     }else{
				// A missing SD script is reported; a built-in controller is used, or
				// FileNotFoundException is thrown with null in obj1.
				String defaultName=scriptActionName.get(""+actionCode);
				resExce.scriptUnExists(ca.getmScript(),IResException.FileType.ActionTable);
				if(!TextUtils.isEmpty(defaultName)){
				    animControl=new CAnimControl1(context,baseView,actionCode,"anim/"+defaultName);
				}else{
				    be=new FileNotFoundException("sd卡找不到"+fileName);
				}
			     }
			}
		    }else{
			String url=ca.getScriptDownUrl();
			if(!TextUtils.isEmpty(url)&&url.lastIndexOf("/")>0){
			    fileName=url.substring(url.lastIndexOf("/")+1);
			    String pathfile=Config.SDScriptActPath+fileName;
			    File fl=MyUtil.getFileInSDcard(pathfile);
			    if(fl.exists()){
				    animControl=new CAnimControl1(context,baseView,actionCode,pathfile);
				    if(animControl!=null){
					    CActionTable cat2=new CActionTable();
		    				    // Records the derived name in the action table and returns without
		    				    // an exception.
		    				    cat2.updateScriptName(fileName, actionCode);
		    				    
					    return animControl;
				    }
			    }
			}
			// When the downloaded script is not found, the built-in controller is built, the miss
			// is reported, and a FileNotFoundException with an empty message is always thrown
			// carrying that controller, or null, in obj1.
			String defaultName=scriptActionName.get(""+actionCode);
			if(!TextUtils.isEmpty(defaultName)){
				animControl=new CAnimControl1(context,baseView,actionCode,"anim/"+defaultName);
			    }
			resExce.scriptUnExists(ca.getmScript(),IResException.FileType.ActionTable);
			be=new FileNotFoundException("");
		    }
		}
		if(be!=null){
			be.obj1=animControl;
			if(be instanceof FileNotFoundException){
				throw (FileNotFoundException)be;
			}else{
				throw (SDCardInvalidException)be;
			}
		}
		return animControl;
	}
	/** 互动动作代码列表（字典为空时返回默认列表） */
	
	public ArrayList<String> interactiveList()
	{
		if(actionDictionary==null||actionDictionary.size()==0){
			// Returns the shared static list itself.
			return defaultActionCode;
		}
		ArrayList<String> alist=new ArrayList<String>();
		for(Map.Entry<String, CActionData> m : actionDictionary.entrySet())
		{
			// Skips the three reserved codes and blessing actions (foot code 10); order follows
			// HashMap iteration, not code order. With only seeded actions this yields codes 0 to
			// 3.
			if(m.getValue().getmCode()!=9999&&m.getValue().getmCode()!=9987&&m.getValue().getmCode()!=9988&&m.getValue().getFootCode()!=10){
				alist.add(""+m.getValue().getmCode());
			}
			
		}
		return alist;
	}
	/**
	 * Mirrors interactiveList but keeps only foot code 10, so with only seeded actions it returns
	 * the single code "4".
	 */
	public ArrayList<String> blessingList()
	{
		if(actionDictionary==null||actionDictionary.size()==0){
			return defaultBlessCode;
		}
		ArrayList<String> alist=new ArrayList<String>();
		for(Map.Entry<String, CActionData> m : actionDictionary.entrySet())
		{
			if(m.getValue().getmCode()!=9999&&m.getValue().getmCode()!=9987&&m.getValue().getmCode()!=9988&&m.getValue().getFootCode()==10){
				alist.add(""+m.getValue().getmCode());
			}
			
		}
		return alist;
	}
}
