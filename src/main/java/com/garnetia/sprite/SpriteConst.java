package com.garnetia.sprite;

/**
 * Fields are implicitly public static final, and CSpriteManager implements this interface to use
 * them unqualified. ROLES_FIGURE and ROLES_BIRTH_FIGURE pair by index, and ROLE_COUNT equals their
 * length, 2.
 */
public interface SpriteConst {
	
	/** 形象类型:TT **/
	 int FIGURE_TT=0;
	/** 形象类型:自己 **/
	 int FIGURE_ME=1;
	/** 形象类型:蛋 **/
	 int FIGURE_DAN=1002;
	 int FIGURE_SGY=1003;
	 int FIGURE_DGH=1004;
	/** 形象类型:说话 **/
	 int FIGURE_TALK=1005;
	 int FIGURE_CSTT=1006;
	 int FIGURE_CSME=1007;
	 int FIGURE_DK=1008;
	 int FIGURE_ZBPP=1009;
	 int FIGURE_ZBK=1010;
	 int FIGURE_BZQP=1011;
	/** 帮助:脚印 **/
	 int FIGURE_HELP_FOOTPRINT=1012;
	 int FIGURE_HELP_CHOOSESPRITE=1013;
	 /**
	  * Values do not follow name order; getFileNameByFigure maps by constant, not by number.
	  */
	 int FIGURE_HELP_BLESS1=1023;
	 int FIGURE_HELP_BLESS2=1024;
	 int FIGURE_HELP_BLESS3=1018;
	/** 帮助:选择祝福 **/
	 int FIGURE_HELP_CHOOSEBLESS=1014;
	/** 帮助:让他外出 **/
	 int FIGURE_HELP_CHOOSEGO=1015;
	 int FIGURE_HELP_CHOOSEFRIEND=1016;
	/** 帮助:留帖子 **/
	 int FIGURE_HELP_WRITEWORD=1017;
	/** 帮助:书写留言 **/
	 int FIGURE_HELP_CHOOSEWRITE=1021;
	 int FIGURE_HELP_FRIEND3=1019;
	 int FIGURE_HELP_FRIEND2=1020;
	 int FIGURE_HELP_FRIEND1=1022;
	/** 帮助:做出选择 **/
	 int FIGURE_HELP_CHOOSEATCION=1025;
	//加载
	 int FIGURE_LOAD=1026;
	//更新
	 int FIGURE_UPDATEWORD=1027;
	//掷骰子
	 int FIGURE_TOUZI=1028;
	// 教程
	 int FIGURE_TUTORIAL = 1029;
	
	
	
	/* 攻击ID */
	/** 攻击ID HEAD **/
	 int ATTACK_ID_HEAD=1;
	/** 攻击ID BODY **/
	 int ATTACK_ID_BODY=2;

	
	/* 碰撞ID */
	/** 碰撞ID HEAD **/
	 int COLLISION_ID_HEAD=1;
	/** 碰撞ID BODY **/
	 int COLLISION_ID_BODY=0;
	
	
	/* 角色 */
	/** 角色类型 **/
	 int[] ROLES_FIGURE={FIGURE_TT,FIGURE_ME};
	/** 角色出生类型 **/
	 int[] ROLES_BIRTH_FIGURE={FIGURE_CSTT,FIGURE_CSME};
	/** 角色数量 **/
	 int ROLE_COUNT=2;
}
