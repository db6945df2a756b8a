/*
 * Holds the shared constants of the local interaction screens: drawing sizes and colours, platform
 * indexes with their save keys and icons, storage paths, message and animation codes, and bit
 * flags for text alignment. The four-entry arrays follow the same platform order as the INDEX_
 * values, so one index selects a platform's title, icons, authorize key and button slots together.
 * The storage paths are the only values taken from the system; they are resolved once when the
 * class is first loaded.
 */
package com.garnetia.localInteract;

import android.os.Environment;

public class Const {
	
	public static final float ROUND_X = 20;
	public static final float ROUND_Y = 20;
	/**
	 * Half of the corner radius, e.g. 20 / 2 = 10; the fields are floats, so an odd radius would
	 * not be truncated.
	 */
	public static final float ROUND_X2 = ROUND_X / 2;
	public static final float ROUND_Y2 = ROUND_Y / 2;
	public static final int COLOR_BG =0xFFF2EEE8;
	
	
	/**
	 * Platform positions 0 to 3; each four-entry array below (titles, icon files, authorize keys,
	 * button slots) follows this order.
	 */
	public static final int INDEX_SINA = 0;
	public static final int INDEX_QQ = 1;
	public static final int INDEX_RENREN = 2;
	public static final int INDEX_KAIXIN = 3;
	
	public static final int Counts = 10;
	public static final int CLASS_CMODEINTERACTIVE_STATE =1000;
	public static final int SHOW_DIALOG=1001;
	 
	
	public static final String CLOSE_WEIBO = "com.garnetia.share.close_weibo";
	public static final String OPEN_WEIBO = "com.garnetia.share.open_weibo";
	public static final String INTENT_KEY_STATE = "state";
	public static final String INTENT_KEY_INDEX = "index";
	
	/**
	 * Read from Environment once at class load, so SD_BASE and any path built from it keep that
	 * root for the life of the process; the trailing slash lets folder names be appended directly.
	 */
	public static final String SD_CARD = Environment.getExternalStorageDirectory().getPath()+"/";
	public static final String SD_BASE = SD_CARD + "garnetia_nnb2/game/nnb2/";
	/**
	 * Relative folder names, each ending in a slash, so they can be joined to SD_BASE by plain
	 * concatenation.
	 */
	public static final String SPRITE = "sprite/";
	public static final String IMAGE = "image/";
	public static final String SOUND = "sound/";
	public static final String FOOT = "foot/";
	public static final String PICK = "pic/";
	public static final String ANIM = "anim/";
	public static final int IS_OPEN_WEIBO = 9999;

	public static final String RMS_WEIBO = "FLYSPRITE@WEIBO_2.4";
	public static final String RMS_HELP = "RMS_HELP";
	public static final String RMS_CITY = "RMS_CYTY";
	public static final String RMS_OPEN_WEIBO = "FLYSPRITE@_OPEN_WEIBO_1.0";
	
	public static final String RMS_WEATHER = "WEATHER";
	public static final int RMS_SAVE_ATTENTION = 10;
	
	/**
	 * Save keys come in blocks of hundreds per platform: 100s Sina, 400s QQ, 200s Renren, 300s
	 * Kaixin; the first key of each block is the value listed for that platform in
	 * WEIBO_KEY_AUTHORIZE.
	 */
	public static final int RMS_SAVE_SINA_WEIBO = 100;
	public static final int RMS_SAVE_SINA_TOKEN = 101;
	public static final int RMS_SAVE_SINA_SECRET = 102;
	public static final int RMS_SAVE_SINA_ATTENTION = 103;
	public static final int RMS_SAVE_SINA_EXPIRES_IN = 104;
	public static final int RMS_SINA_ATTENTION = 105;
	public static final int RMS_SAVE_SINA_NAME = 106;
	public static final int RMS_SAVE_SINA_UID = 107;
	
	public static final int RMS_SAVE_QQ_WEIBO = 400;
	public static final int RMS_SAVE_QQ_TOKEN = 401;
	public static final int RMS_SAVE_QQ_SECRET = 402;
	public static final int RMS_SAVE_QQ_ATTENTION = 403;
	public static final int RMS_SAVE_QQ_EXPIRES_IN = 404;
	public static final int RMS_SAVE_QQ_NAME = 405;
	public static final int RMS_SAVE_QQ_REFISH_TOKEN = 406;
	public static final int RMS_SAVE_QQ_OPEN_ID = 407;
	
	public static final int RMS_SAVE_RENREN_WEIBO = 200;
	public static final int RMS_SAVE_RENREN_TOKEN = 201;
	public static final int RMS_SAVE_RENREN_SECRET = 202;
	public static final int RMS_SAVE_RENREN_EXPIRES_IN = 203;
	public static final int RMS_SAVE_RENREN_NAME = 204;
	public static final int RMS_SAVE_RENREN_REFISH_TOKEN = 205;
	
	public static final int RMS_SAVE_KAIXIN_WEIBO = 300;
	public static final int RMS_SAVE_KAIXIN_TOKEN = 301;
	public static final int RMS_SAVE_KAIXIN_EXPIRES_IN = 302;
	public static final int RMS_SAVE_KAIXIN_REFRESH_TOKEN = 303;
	public static final int RMS_SAVE_KAIXIN_NAME = 304;
	
	
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	
	/**
	 * Message type codes form two groups, 0 to 3 and 10 to 13.
	 */
	public static final int MESSAGE_TEASER = 0;
	public static final int MESSAGE_SPOOF =1;
	public static final int MESSAGE_LOCAL_SUPPORT_ANIM =2;
	public static final int MESSAGE_LOCAL_UNSUPPORT_ANIM =3;
	public static final int MESSAGE_BIRTHDAY =10;
	public static final int MESSAGE_BIRTHDAY_GROUP =11;
	public static final int MESSAGE_SHARE_PIC =12;
	public static final int MESSAGE_SHARE_LETTER =13;
	
	public static final int SYSTEM_STATE_INTERACTIVE	=0;
	
	public static final int SYSTEM_STATE_FOOTPRINT=1;
 
	public static final int SYSTEM_STATE_FRIEND		=2;
 
	public static final int SYSTEM_STATE_RECOMMENDFRIEND=3;

	//管理开放微博界面的8个按钮状态
	public static int WEIBO_HIDDEN_SINA =0;
	public static int WEIBO_HIDDEN_QQ =1;
	public static int WEIBO_HIDDEN_RENREN =2;
	public static int WEIBO_HIDDEN_KAIXIN =3;
	/**
	 * The lit slots follow the hidden ones, so each platform's lit slot is its hidden slot plus 4,
	 * e.g. QQ 1 becomes 5.
	 */
	public static int WEIBO_LIGHT_SINA =4;
	public static int WEIBO_LIGHT_QQ =5;
	public static int WEIBO_LIGHT_RENREN =6;
	public static int WEIBO_LIGHT_KAIXIN =7;
	//开放微博按钮所对应的图片文件
	public static final String[] WEIBO_ICONFILE_LIGHT = new String[]{
		 "sina_light.png","qq_light.png","renren_light.png","kaixin_light.png"};
	public static final String[] WEIBO_ICONFILE_HIDDEN = new String[]{
		 "sina_hidden.png","qq_hidden.png","renren_hidden.png","kaixin_hidden.png"};
	//开放微博按钮点击后的授权值,分别为新浪、QQ微博、人人网、开心网
	public static final int[] WEIBO_KEY_AUTHORIZE= new int[]{100,400,200,300};
	
	/**
	 * These slot fields are not final, but their values are copied into these arrays when the
	 * class is initialised, so reassigning WEIBO_HIDDEN_SINA and the like later does not change
	 * the arrays.
	 */
	public static final int[] WEIBO_HIDDEN_INDEX = new int[]{WEIBO_HIDDEN_SINA,WEIBO_HIDDEN_QQ,
		WEIBO_HIDDEN_RENREN,WEIBO_HIDDEN_KAIXIN};
	public static final int[] WEIBO_LIGHT_INDEX = new int[]{WEIBO_LIGHT_SINA,WEIBO_LIGHT_QQ,
		WEIBO_LIGHT_RENREN,WEIBO_LIGHT_KAIXIN};
	public static final String[] WEIBO_ITEM_TITLE = new String[]{"新浪微博","腾讯微博","人人网","开心网"};
	/**
	 * Index 0 is the label for binding an account, index 1 the label for unbinding it.
	 */
	public static final String[] WEIBO_ITEM_STATE = new String[]{"绑定账号","取消绑定"};
	public static final int[] WEIBO_SHOW = new int[]{0,1,2};
	
	//开放微博界面点开弹框后选择项
	public static boolean openWeiBo=true;
	//AccessToken的获取,flysprite_dialog_show 用
	public static final int AUTHORIZE_WEBVIEW = 0;
	public static final int AUTHORIZE_DIALOG = 1;
	//加载精灵指令表动作名文件中表动作序号
	public static final int ANIM_REMIND = 0;
	public static final int ANIM_FLIRTATIOUS = 2;
	public static final int ANIM_SPOOF = 3;
	public static final int ANIM_BIRTHDAY = 4;
	public static final int ANIM_GOODMORNING = 5;
	public static final int ANIM_GOODNIGHT = 6;
	/**
	 * ANIM_COUNT is 7, covering indices 0 to 6, with ANIM_MISS taking 1 between ANIM_REMIND and
	 * ANIM_FLIRTATIOUS; ANIM_HEART and the values in the thousands fall outside that range.
	 */
	public static final int ANIM_COUNT = 7;
	public static final int ANIM_MISS=1;

	public static final int ANIM_HEART = 15;//心动
 
	public static final int ANIM_ZHUOMIAN=9999;//表动静止
	public static final int ANIM_TONGXUNLU=9988;
	public static final int ANIM_CS=9987;
 
	//分享祝福用到的动作
 
	public static final int ANIM_BLESSGOODMORNING=10030;
	public static final int ANIM_BLESSGOODNIGHT=10031;
	
    /**
     * 文本对齐方式：水平居左。
     */
    public final static int LEFT = 1 << 2;

    /**
     * 文本对齐方式：水平居右。
     */
    public final static int RIGHT = 1 << 3;

    /**
     * 文本对齐方式：水平居中。
     */
    public final static int HCEN = 1 << 0;
    
    
    /**
     * Each alignment value is a distinct bit (HCEN 1, VCEN 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32,
     * BASELINE 64), so a horizontal and a vertical value can be ORed, e.g. HCEN | TOP = 17.
     */
    public final static int TOP = 1 << 4;

    /**
     * 文本对齐方式：垂直居中。
     */
    public final static int VCEN = 1 << 1;

    /**
     * 文本对齐方式：文字底部基准线对齐。
     */
    public final static int BASELINE = 1 << 6;

    /**
     * 文本对齐方式：底部对齐。
     */
    public final static int BOTTOM = 1 << 5;

	public static final String[] PIC_MESSAGE = new String[]{"使用相机拍照","从相册中选择"};
	/**
	 * Icons pair by index with PIC_MESSAGE, one entry per photo option.
	 */
	public static final String[] PIC_ICON = new String[]{"sina_light.png","qq_light.png"};
}
