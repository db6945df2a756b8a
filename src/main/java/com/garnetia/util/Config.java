/*
 * Holds app-wide settings as static fields: server base URLs, storage folder paths, storage keys
 * and flags. initURL picks the test or the production server and folder set, lets the garnetia.api
 * and garnetia.res system properties override the two base URLs, logs them, and rebuilds the three
 * URLs derived from them. Fields built from mUrlTest or mDownResUrl in their initializers see
 * those fields still null at class load, so they begin with "null" until initURL runs; call it
 * before using them.
 */
package com.garnetia.util;

/**
 * 软件配置文件
 * 
 */
public class Config {
	/**
	 * The SDSendPic and SD_LETTER initializers read this at class load; initURL later sets it to
	 * false.
	 */
	public static boolean isDebugVersion = false; //是否是调试版本
	public static final String Default_Sms_Number = "10690000000001";
	public static final String Default_Sms_NumberTest = "10690000000002";
	public static final String INVOTE_URL = "http://invite.sprite-host.example/";
	
	/**
	 * Stays null until initURL assigns it; APK_VERSION_CHECK_URL and BLESSING_URL are composed
	 * from it.
	 */
	public static String mUrlTest;
	public static String mDownResUrl;
	
	public final static String ApiUrlTest = "http://203.0.113.10:8080";
	public final static String ApiUrl = "http://fums.sprite-host.example";
	public final static String DownResUrlTest = "http://203.0.113.10:8080/resources";
	public final static String DownResUrl = "http://res.sprite-host.example";

	public static final String SDPath = "/FlySprite/";
	public static String SDImgPath = "/FlySprite/Img/";
	public static String SDSpritePath = "/FlySprite/Sprite/";
	public static String SDScriptFootPath = "/FlySprite/Script/foot/";
	public static String SDScriptActPath = "/FlySprite/Script/act/";
	public static String SDDownPath = "/FlySprite/Down/";
    public static String SDPic = "/FlySprite/TempPic/";
    /**
     * initURL replaces this with a Pic/ or DebugPic/ folder, so the SendPic/ name applies only
     * before initURL runs.
     */
    public static String SDSendPic = "/FlySprite/" + (isDebugVersion ? "SendDebugPic/" : "SendPic/");// 发送留言时用户选取的图片
    public static String SD_LETTER = "/FlySprite/" + (isDebugVersion ? "DebugLetters/" : "Letters/");

	public static final String SDBackTxtPath = "/FlySprite/Data/bak/";
	
	public static final String SDLogPath = "/FlySprite/Log/";
	
	public static final String APKFileName = "update.apk";
	
	public static final boolean APK_AUTO_INSTALLING = false;
	
	public static final boolean hideselfWhenNotDebugMode = true;

	public static final String KEY_IMG_ARROW = "index_arrow";
	public static final String KEY_IMG_BG = "index_bg";

	public static final String SD_IMG_ARROW_NAME = "img_arrow.png";
	public static final String SD_IMG_BG_NAME = "img_bg.jpg";

	public static final String IMGRMS = "FLYSPRITE@LASTCHECKTIMELEN";
	public static final String RMS_USERDATA = "fLYSPRITE@USERDATA";
	public static final String RMS_CONTACT = "FLYSPRITE@CONTACT";
	public static String RMS_NOWTIME = "FLYSPRITE@SERVICETIMES";

	public static final int MAX_DOWN_SIZE_BEFORE_NOTICE = 512000;
	
	public static final int RMS_SERVICE_LASTTIME_SAVE = 8000;

	/**
	 * The %1$d placeholder takes an int through String.format; formatting with 12 ends the URL in
	 * vnum=12.
	 */
	public static String APK_VERSION_CHECK_URL = mUrlTest + "/fums/api/version/update?vnum=%1$d";
	
	public static final String NETCLOSE_NOTICE = "您的网络还未打开>.<"; 		// 无网络连接时提示
	public static String BLESSING_URL = mUrlTest + "/fums/m?c=";// 祝福链接
	
	public static final String SELECT_FOOT_URL = "/fums/record/fairy_record";
	
	public static final String MORE_APPLICATIONS_URL = "/fums/app/list";
	
	public static String WEIBO_RUL_PRE = mDownResUrl + "/share/";

	public static final boolean openDebugServer = false;

	public static void initURL(){
		isDebugVersion = false;
		// Debug set: the test server, Debug-prefixed folders and a separate service-time key, so
		// debug and release data do not share folders.
		if(isDebugVersion){

			mUrlTest = ApiUrlTest;
			mDownResUrl = DownResUrlTest;

			SDImgPath = "/FlySprite/DebugImg/";
			SDSpritePath = "/FlySprite/DebugSprite/";
			SDScriptFootPath = "/FlySprite/DebugScript/foot/";
			SDScriptActPath = "/FlySprite/DebugScript/act/";
			SDDownPath = "/FlySprite/DebugDown/";
			WEIBO_RUL_PRE = mDownResUrl + "/share/";
			RMS_NOWTIME = "DEBUGFLYSPRITE@SERVICETIME";

		}
		else{

			mUrlTest = ApiUrl;
			mDownResUrl = DownResUrl;

			SDImgPath = "/FlySprite/Img/";
			SDSpritePath = "/FlySprite/Sprite/";
			SDScriptFootPath = "/FlySprite/Script/foot/";
			SDScriptActPath = "/FlySprite/Script/act/";
			SDDownPath = "/FlySprite/Down/";
			WEIBO_RUL_PRE = mDownResUrl + "/share/";
			RMS_NOWTIME = "FLYSPRITE@SERVICETIME";
		}
		// The second argument is the fallback, so without the property the URL chosen above is
		// kept.
		mUrlTest = System.getProperty("garnetia.api", mUrlTest);// 系统属性可指向本机的替身服务器
		mDownResUrl = System.getProperty("garnetia.res", mDownResUrl);
		
		SDPic = "/FlySprite/TempPic/";
		SDSendPic = "/FlySprite/" + (isDebugVersion ? "DebugPic/" : "Pic/");// 发送留言时用户选取的图片
		SD_LETTER = "/FlySprite/" + (isDebugVersion ? "DebugLetters/" : "Letters/");

		Trace.d("Zero", "mUrlTest:" + mUrlTest);
		Trace.d("Zero", "mDownResUrl:" + mDownResUrl);
		
		// Rebuilt after the overrides so the derived URLs use the final base values rather than
		// those from class load.
		APK_VERSION_CHECK_URL = mUrlTest + "/fums/api/version/update?vnum=%1$d";
		BLESSING_URL = mUrlTest + "/fums/m?c=";// 祝福链接
		WEIBO_RUL_PRE = mDownResUrl + "/share/";
	}

}
