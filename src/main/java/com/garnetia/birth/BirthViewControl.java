/*
 * Runs an animated character-creation screen as a state machine laid out on a fixed 480x800 grid.
 * A background thread builds sprites, bitmaps and hit rectangles while onDraw shows a catching-up
 * percentage. Then an egg drops, a dialog opens, the user picks one of two roles, changes its
 * hair, glasses and body groups, and watches a birth animation. setState does each state's entry
 * work, onUpdate advances animations and moves on when an action ends, onDraw paints the current
 * state, and the click handlers act only when a press starts and ends on the same control.
 * loadingPercent, haveRes and rolesLoaded are shared with the two loader threads, which onDestroy
 * joins before releasing resources.
 */
package com.garnetia.birth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.garnetia.R;
import com.garnetia.helper.db.CFootprintDataTable;
import com.garnetia.helper.db.LocalContactManager;
import com.garnetia.helper.db.UserManager;
import com.garnetia.mode.event.CClickEvent;
import com.garnetia.mode.event.CLongEvent;
import com.garnetia.mode.event.CMoveEvent;
import com.garnetia.mode.user.CUserData;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.SDCardInvalidException;
import com.garnetia.resource.provider.SpriteFileNotFoundException;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.MyUtil;
import com.garnetia.viewlistener.ISpriteControl;
import com.garnetia.viewlistener.ITouchEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements both the sprite-control and the touch-listener callbacks. Only onDraw, onUpdate,
 * onDestroy and the two click handlers do work; the other callbacks are empty or return a
 * constant.
 */
public class BirthViewControl implements ISpriteControl, ITouchEventListener
{
	private static final String TAG = "BirthViewControl";
	/**
	 * When true, the constructor may take zoom factors from CMainService; when false, zoomX and
	 * layoutY stay 1.0, so touch points and sprite positions are used unscaled.
	 */
	private static final boolean USE_AUTO_FIT_SCREEN = true;

	/**
	 * Every position in this class is computed in this fixed layout size. init copies it into SW
	 * and SH, and touch points are divided back into this space before hit tests.
	 */
	private static final int ABSOLTE_SW = 480;
	private static final int ABSOLTE_SH = 800;

	/**
	 * Values stored in state by setState. The usual order is loading, egg drop, role box opening,
	 * waiting for the first role tap, choosing a role, group box opening, optionally waiting for
	 * roles, choosing groups, and birth.
	 */
	private static final int ST_LOADING = 0;
	private static final int ST_DROP_ANI = 1;
	private static final int ST_OPENNING_ROLE_BOX = 2;
	private static final int ST_WAITE_CHOOSE_ROLE = 3;
	private static final int ST_CHOOSE_ROLE = 4;
	private static final int ST_OPENNING_GROUP_BOX = 5;
	private static final int ST_CHOOSE_GROUP = 6;
	private static final int ST_BIRTH_ANI = 7;
	private static final int ST_WAITE_LOADING_ROLES = 9;

	/**
	 * Group ids passed to the chosen role's group methods. changeGroup handles only these three,
	 * while setRandomGroup randomizes every group the sprite reports.
	 */
	private static final int GROUP_ID_HAIR = 0; // 发型
	private static final int GROUP_ID_GLASS = 1; // 眼镜
	private static final int GROUP_ID_BODY = 3; // 衣服

	/**
	 * Action indices for the two birth-role sprites. The chosen role plays TO_SELECT and then
	 * IN_SELECT; the other role plays TO_UNSELECT and then IN_UNSELECT, as switched in onUpdate.
	 */
	private static final int ACTION_READY = 0;
	private static final int ACTION_TO_SELECT = 1;
	private static final int ACTION_IN_SELECT = 2;
	private static final int ACTION_TO_UNSELECT = 3;
	private static final int ACTION_IN_UNSELECT = 4;

	/**
	 * Values of pressedID: ID_NULL means nothing is pressed, 0 and 1 are birth-role indices
	 * (ID_ROLES_0 + i), and the values from 100 up name buttons.
	 */
	private static final int ID_NULL = -1;
	private static final int ID_ROLES_0 = 0;

	private static final int ID_AGREEMENT_CHECKBOX = 111;
	private static final int ID_LINK_AGREEMENT = 110;

	private static final int ID_BTN_BACK_CHOOSE_GROUP = 109;
	private static final int ID_BTN_NEXT_CHOOSE_GROUP = 108;
	private static final int ID_BTN_DISC = 107;
	private static final int ID_BTN_BODY_NEXT = 106;
	private static final int ID_BTN_BODY_PRE = 105;
	private static final int ID_BTN_GLASS_NEXT = 104;
	private static final int ID_BTN_GLASS_PRE = 103;
	private static final int ID_BTN_HAIR_NEXT = 102;
	private static final int ID_BTN_HAIR_PRE = 101;
	private static final int ID_BTN_NEXT_CHOOSE_ROLE = 100;
	private static final int ID_CLOSE = 112;

	private Context mContext;

	/**
	 * Written only at the end of setState, so while a state's entry work runs, state still holds
	 * the previous value.
	 */
	private int state = ST_LOADING; // 状态

	/**
	 * Stays -1 until the first role tap. After that it is 0 or 1 and indexes both birthRoles and
	 * roles.
	 */
	private int choosedRoleID = -1; // 当前选择的人物ID
	private int lastChoosedRoleID = -1; // 最后一次选择的人物ID

	private FlashSprite egg; // 蛋
	private FlashSprite dialogBox; // 对话框
	/**
	 * Both arrays have two entries, indexed by choosedRoleID. birthRoles comes from
	 * SpriteConst.ROLES_BIRTH_FIGURE in init, and roles comes from SpriteConst.ROLES_FIGURE in
	 * initRoles.
	 */
	private FlashSprite[] birthRoles; // 出生角色动画
	private FlashSprite[] roles; // 完整的角色;
	/**
	 * Taken from roles when group choosing starts. This sprite is the one customized, played at
	 * birth, and whose group numbers are saved in onBirthFinish.
	 */
	private FlashSprite choosedRole; // 被选择的角色
	private FlashSprite chooseFlag1; // 选择角色的标记
	private FlashSprite chooseFlag2; // 选择角色的标记
	private FlashSprite disc; // 转盘

	private FlashSprite groupNotice; // 套装换装提示
	private FlashSprite groupBg; // 套装换装的位图

	private String chooseRoleNotice; // 选择人物时的提示语句
	private Paint paintDialogNotice; // 对话框提示语句画笔

	private Bitmap bmpBtnNext; // 下一步按钮
	private Bitmap bmpBtnNextPressed; // 下一步按钮:按下状态
	private Bitmap bmpBtnNextDisenable; // 下一步按钮:禁止状态
	private Bitmap bmpBtnBack; // 返回按钮：
	private Bitmap bmpBtnBackPressed; // 返回按钮:按下状态
	private Bitmap bmpBtnPreNext; // 上一/下一页按钮
	private Bitmap bmpBtnPreNextPressed; // 上一/下一页按钮:按下状态
	private Bitmap bmpAgreementInfo; // 协议
	private Bitmap bmpAgreementInfo2; // 协议2：
	private Bitmap bmpAgreementChecked; // 协议前：选中
	private Bitmap bmpAgreementUnchecked; // 协议前：不选中
	private Bitmap bmpChoosedRoleBg; // 选中人物背景
	private Bitmap bmpClose;

	private RectF rNextChooseRole; // 点击选中角色下一步按钮区域
	private RectF rBtnHairPre; // 上一个发型
	private RectF rBtnHairNext; // 下一个发型
	private RectF rBtnGlassPre; // 上一个眼镜
	private RectF rBtnGlassNext; // 下一个眼镜
	private RectF rBtnBodyPre; // 上一件衣服
	private RectF rBtnBodyNext; // 下一件衣服
	private RectF rBtnDisc; // 转盘
	private RectF rNextChooseGroup; // 点击选中套装下一步按钮区域
	private RectF rBackChooseGroup; // 点击选中套装返回按钮区域
	private RectF rLinkAgreement; // 点击阅读协议区域
	private RectF rAgreementInfo2; // 协议2区域
	private RectF rAgreementCheckbox; // 点击同意协议区域
	private RectF rChoosedRoleBg;
	private RectF rClose;

	private int groupHairSize; // 发型组大小
	private int groupGlassSize; // 眼镜组大小
	private int groupBodySize; // 衣服组大小

	private int groupHairIdx; // 发型组序号
	private int groupGlassIdx; // 眼镜组序号
	private int groupBodyIdx; // 衣服组序号

	/**
	 * init sets this to true. While it is false, the group screen draws the disabled next bitmap
	 * and onClickUp ignores the next button.
	 */
	private boolean checkedAgreement; // 是否接受了协议

	/**
	 * The target percentage written by the loading threads. showPercent is the drawn value, which
	 * onDraw moves toward the target a few points per frame. init and initRoles both reset and
	 * reuse these two fields.
	 */
	private volatile int loadingPercent; // 加载百分比
	private int showPercent; // 显示百分比

	/**
	 * Set as init's last step. Drawing past the loading screen, updating and touch handling all
	 * wait for it, and onDestroy clears it before releasing resources.
	 */
	private volatile boolean haveRes; // 是否加载了资源

	/**
	 * Set by initRoles after roles is assigned, even if a sprite failed to load. It is checked
	 * when the group box finishes opening and while the waiting screen is shown.
	 */
	private volatile boolean rolesLoaded; // 完整的角色是否加载完成

	/**
	 * The control under the finger at touch-down. onClickUp acts only if the finger lifts inside
	 * that same control, and onDraw uses it to show pressed bitmaps. It is reset to ID_NULL after
	 * every touch-up.
	 */
	private int pressedID; // 点下的ID

	/**
	 * Cleared by onBirthFinish; after that, onDraw and onUpdate return immediately.
	 */
	private boolean ready;

	/**
	 * Gates the role-choice prompt drawn in ST_WAITE_CHOOSE_ROLE.
	 */
	private boolean showNoticeText;
	/**
	 * Turned on when group choosing starts and turned off by the first arrow or disc tap.
	 */
	private boolean showGroupNotice;

	private Thread loadThread;

	private Thread loadRolesThread;

	/**
	 * Scale factors from layout space to the screen. onDraw multiplies sprite positions by them
	 * through toZoomX and toZoomY, and the touch handlers divide touch points by them.
	 */
	private float zoomX = 1.0f;

	private float layoutY = 1.0f;

	private int SW; // 屏幕宽度
	private int SH; // 屏幕高度

	/**
	 * Makes the save in onBirthFinish run at most once.
	 */
	private boolean finished;

	/**
	 * Sets ready and starts loading at once: setState(ST_LOADING) starts the thread that runs
	 * init. Fields set by init are usable only once haveRes turns true.
	 */
	public BirthViewControl( Context context )
	{
		mContext = context;

		ready = true;
		haveRes = false;

		// 如果是放大的就计算放大的界面比例
		if ( USE_AUTO_FIT_SCREEN )
		{
			// The factors are copied only when the service reports zoom; otherwise both stay at
			// their initial 1.0.
			if ( CMainService.getInstance().mIsZoom )
			{
				zoomX = CMainService.getInstance().mZoomX;
				layoutY = CMainService.getInstance().mLayoutY;
			}

			Log.e( TAG, "zoomX=" + zoomX + ", zoomY=" + ", layoutY=" + layoutY );
		}

		setState( ST_LOADING );

	}

	/**
	 * Runs the entry work of the new state and then stores it. Every case except ST_LOADING and
	 * ST_DROP_ANI touches sprites created by init, so those cases need init to have finished.
	 */
	private void setState( int st )
	{
		switch ( st )
		{
			case ST_LOADING:
			{
				// ST_LOADING
				loadThread = new Thread()
				{
					public void run()
					{
						init();
					}

				};
				loadThread.start();

			}
				break;

			case ST_BIRTH_ANI:
			{
				// ST_BIRTH_ANI
				dialogBox.setVisible( false );
				groupNotice.setVisible( false );
				disc.setVisible( false );
				if ( choosedRole != null )
				{
					choosedRole.setPostion( egg.getX(), egg.getY() );

					CSpriteManager.setSpriteBirth( choosedRole );

					choosedRole.setVisible( true );
				}
			}
				break;

			case ST_CHOOSE_GROUP:
			{
				// ST_CHOOSE_GROUP
				showGroupNotice = true;
				groupNotice.setActionID( 0 );
				groupNotice.setVisible( true );
				groupBodyIdx = 0;
				groupGlassIdx = 0;
				groupHairIdx = 0;

				// Requires roles to be loaded; an entry is null when its sprite failed to load,
				// hence the check. The role is placed at the background's horizontal centre, 20
				// units above its bottom edge.
				choosedRole = roles[choosedRoleID];
				if ( null != choosedRole )
				{
					choosedRole.setPostion( rChoosedRoleBg.centerX(), rChoosedRoleBg.bottom - 20 );
					// These sizes are the wraparound bounds changeGroup uses for the arrow
					// buttons.
					groupHairSize = choosedRole.getGroupSizeOfId( GROUP_ID_HAIR );
					groupGlassSize = choosedRole.getGroupSizeOfId( GROUP_ID_GLASS );
					groupBodySize = choosedRole.getGroupSizeOfId( GROUP_ID_BODY );
					Log.e( TAG, "groupHairSize=" + groupHairSize + ", groupGlassSize=" + groupGlassSize + ", groupBodySize=" + groupBodySize );
					setRandomGroup();
					choosedRole.setVisible( true );
				}
				disc.setFrameIndex( 0 );
				disc.setVisible( true );
			}
				break;

			case ST_OPENNING_GROUP_BOX:
			{
				// ST_OPENNING_GROUP_BOX
				groupBg.setActionID( 0 );
				groupBg.setVisible( true );
				groupNotice.setVisible( false );
				chooseFlag1.setVisible( false );
				chooseFlag2.setVisible( false );
				disc.setVisible( false );
				egg.setVisible( false );

				for ( int i = birthRoles.length - 1; i >= 0; --i )
				{
					birthRoles[i].setVisible( false );
				}
			}
				break;

			case ST_CHOOSE_ROLE:
			{
				// ST_CHOOSE_ROLE
				egg.setVisible( true );
				// The roles sit 50 units left and right of the dialog centre and 80 above it. With
				// the dialog at (240, 380), they land at (190, 300) and (290, 300), the same spots
				// ST_WAITE_CHOOSE_ROLE uses.
				birthRoles[0].setPostion( dialogBox.getX() - 50, dialogBox.getY() - 80 );
				birthRoles[1].setPostion( dialogBox.getX() + 50, dialogBox.getY() - 80 );
				birthRoles[0].setVisible( true );
				birthRoles[1].setVisible( true );
				if ( null != choosedRole )
				{
					choosedRole.setVisible( false );
				}

				showNoticeText = false;
				// groupBg is hidden here because the back button returns to this state from group
				// choosing, where groupBg is visible.
				groupBg.setVisible( false );

				// 被选中的ID
				chooseFlag1.setPostion( birthRoles[choosedRoleID].getX(), birthRoles[choosedRoleID].getY() );
				chooseFlag1.setVisible( true );
				chooseFlag2.setPostion( birthRoles[choosedRoleID].getX(), birthRoles[choosedRoleID].getY() );
				chooseFlag2.setVisible( true );

				disc.setVisible( false );
			}
				break;

			case ST_WAITE_CHOOSE_ROLE:

			{
				// ST_WAITE_CHOOSE_ROLE
				birthRoles[0].setPostion( dialogBox.getX() - 50, dialogBox.getY() - 80 );
				birthRoles[1].setPostion( dialogBox.getX() + 50, dialogBox.getY() - 80 );
				birthRoles[0].setVisible( true );
				birthRoles[1].setVisible( true );

				// Shows the prompt drawn above the dialog until the first role tap.
				showNoticeText = true;
			}
				break;

			case ST_OPENNING_ROLE_BOX:
			{
				// ST_OPENNING_ROLE_BOX
				dialogBox.setVisible( true );
			}
				break;

			case ST_DROP_ANI:
			{
				// ST_DROP_ANI: 同时在后台加载完整的角色
				loadRolesThread = new Thread()
				{
					public void run()
					{
						initRoles();
					}
				};

				loadRolesThread.start();
			}
				break;

			default:
			{
			}
				break;
		}

		state = st;
	}

	/**
	 * Builds all sprites, bitmaps, hit rectangles and the prompt paint in the 480x800 layout,
	 * raising loadingPercent along the way. If resources already exist, it just reports 100%. It
	 * runs on loadThread, so haveRes is set only after every field is assigned.
	 */
	public void init()
	{
		if ( haveRes )
		{
			loadingPercent = 100;
			showPercent = 100;
			return;
		}

		loadingPercent = 0;
		showPercent = 0;

		SW = ABSOLTE_SW;
		SH = ABSOLTE_SH;

		loadingPercent = 3;

		// egg
		egg = CSpriteManager.loadSprite( mContext, 1002 ); // 蛋
		egg.setActionID( 0 );
		// SW >> 1 is 240 and SH * 3 / 5 is 800 * 3 / 5 = 480, so the egg stands at (240, 480).
		egg.setPostion( SW >> 1, SH * 3 / 5 );
		egg.setVisible( true );

		loadingPercent = 8;

		// dialogBox
		dialogBox = CSpriteManager.loadSprite( mContext, 1008 ); // 对话框
		// Placed 100 above the egg, at (240, 380); the role-choice layout is derived from this
		// point.
		dialogBox.setPostion( SW >> 1, SH * 3 / 5 - 100 );
		dialogBox.setVisible( false );

		loadingPercent = 13;

		// chooseFlag1
		chooseFlag1 = CSpriteManager.loadSprite( mContext, 1004 ); // 选择人物标记1
		chooseFlag1.setVisible( false );

		// chooseFlag2
		chooseFlag2 = CSpriteManager.loadSprite( mContext, 1003 ); // 选择人物标记2
		chooseFlag2.setVisible( false );

		loadingPercent = 20;

		// groupBg
		groupBg = CSpriteManager.loadSprite( mContext, 1010 ); // 动画
		// Centred at (240, 400). groupNotice, rChoosedRoleBg and the agreement controls are
		// positioned from it, so it must be created first.
		groupBg.setPostion( SW >> 1, SH >> 1 );
		groupBg.setVisible( false );

		loadingPercent = 25;

		// groupNotice
		groupNotice = CSpriteManager.loadSprite( mContext, 1009 ); // 套装换装提示
		// 190 above groupBg, at y = 210.
		groupNotice.setPostion( SW >> 1, groupBg.getY() - 190 );
		groupNotice.setVisible( false );

		loadingPercent = 60;

		// roles
		FlashSprite[] newBirthRoles = new FlashSprite[2];
		// (60 - 25) / 2 = 17 points added per role sprite.
		int step = (loadingPercent - 25) / 2;
		for ( int i = newBirthRoles.length - 1; i >= 0; --i )
		{
			newBirthRoles[i] = CSpriteManager.loadSprite( mContext, SpriteConst.ROLES_BIRTH_FIGURE[i] );
			newBirthRoles[i].setVisible( false );
			newBirthRoles[i].setActionID( 0 );
			loadingPercent += step;
		}
		birthRoles = newBirthRoles;

		loadingPercent = 80;

		bmpBtnNext = BmpUtil.getLibBmp( "image/cs_anniu01.png" );
		bmpBtnNextPressed = BmpUtil.getLibBmp( "image/cs_anniu02.png" );
		bmpBtnNextDisenable = BmpUtil.getLibBmp( "image/cs_anniu09.png" );
		bmpBtnBack = BmpUtil.getLibBmp( "image/cs_anniu07.png" );
		bmpBtnBackPressed = BmpUtil.getLibBmp( "image/cs_anniu08.png" );
		bmpBtnPreNext = BmpUtil.getLibBmp( "image/cs_anniu03.png" );
		bmpBtnPreNextPressed = BmpUtil.getLibBmp( "image/cs_anniu04.png" );
		bmpAgreementInfo = BmpUtil.getLibBmp( "image/cs_xieyi01.png" );
		bmpAgreementInfo2 = BmpUtil.getLibBmp( "image/cs_xieyi04.png" );
		bmpAgreementChecked = BmpUtil.getLibBmp( "image/cs_xieyi03.png" );
		bmpAgreementUnchecked = BmpUtil.getLibBmp( "image/cs_xieyi02.png" );
		bmpChoosedRoleBg = BmpUtil.getLibBmp( "image/cs_zbk01.png" );
		bmpClose = BmpUtil.getLibBmp("image/guanbi.png");

		loadingPercent = 90;

		// The role-choice next button is centred on the dialog's x, with its bottom 20 units above
		// the dialog's y.
		rNextChooseRole = new RectF( 0, 0, bmpBtnNext.getWidth(), bmpBtnNext.getHeight() );
		rNextChooseRole.offsetTo( dialogBox.getX() - bmpBtnNext.getWidth() / 2, dialogBox.getY() - bmpBtnNext.getHeight() - 20 );

		rChoosedRoleBg = new RectF( 0, 0, bmpChoosedRoleBg.getWidth(), bmpChoosedRoleBg.getHeight() );
		// Centred horizontally with (SW - width) >> 1; for example, a 200-wide bitmap gets left =
		// 140. Its top is 160 above groupBg, at y = 240.
		rChoosedRoleBg.offsetTo( (SW - bmpChoosedRoleBg.getWidth()) >> 1, groupBg.getY() - 160 );

		// 左右间距
		final int spaceX = 20;
		// 上下偏差修正
		final int spaceY = 10;
		final int w = bmpBtnPreNext.getWidth();
		final int h = bmpBtnPreNext.getHeight();

		rBtnHairPre = new RectF( 0, 0, w, h );
		rBtnGlassPre = new RectF( rBtnHairPre );
		rBtnBodyPre = new RectF( rBtnHairPre );
		rBtnHairNext = new RectF( rBtnHairPre );
		rBtnGlassNext = new RectF( rBtnHairPre );
		rBtnBodyNext = new RectF( rBtnHairPre );

		// Previous buttons sit spaceX left of the role background and next buttons spaceX right of
		// it. Their rows align with its top (raised by spaceY), its centre, and its bottom
		// (lowered by spaceY), for hair, glasses and body in that order.
		rBtnHairPre.offsetTo( rChoosedRoleBg.left - spaceX - w, rChoosedRoleBg.top - spaceY );
		rBtnGlassPre.offsetTo( rChoosedRoleBg.left - spaceX - w, rChoosedRoleBg.centerY() - h / 2 );
		rBtnBodyPre.offsetTo( rChoosedRoleBg.left - spaceX - w, rChoosedRoleBg.bottom - h + spaceY );

		rBtnHairNext.offsetTo( rChoosedRoleBg.right + spaceX, rChoosedRoleBg.top - spaceY );
		rBtnGlassNext.offsetTo( rChoosedRoleBg.right + spaceX, rChoosedRoleBg.centerY() - h / 2 );
		rBtnBodyNext.offsetTo( rChoosedRoleBg.right + spaceX, rChoosedRoleBg.bottom - h + spaceY );

		// A 50 by 50 touch area whose top-left is 40 left of the background's right edge and 20
		// above its bottom. The disc sprite stands at this area's bottom centre.
		rBtnDisc = new RectF( rChoosedRoleBg.right - 40, rChoosedRoleBg.bottom - 20, rChoosedRoleBg.right - 40 + 50, rChoosedRoleBg.bottom - 20 + 50 );

		disc = CSpriteManager.loadSprite( mContext, 1028 ); // 动画
		disc.setPostion( rBtnDisc.centerX(), rBtnDisc.bottom );
		disc.setVisible( false );

		rLinkAgreement = new RectF( 0, 0, bmpAgreementInfo.getWidth(), bmpAgreementInfo.getHeight() );
		// The first agreement line is centred on groupBg and nudged 10 right, 55 below its centre.
		// The second line is 5 below it, and the checkbox ends 10 units inside the link's left
		// edge, raised by 13.
		rLinkAgreement.offsetTo( groupBg.getX() - bmpAgreementInfo.getWidth() / 2 + 10, groupBg.getY() + 55 );

		rAgreementInfo2 = new RectF( 0, 0, bmpAgreementInfo2.getWidth(), bmpAgreementInfo2.getHeight() );
		rAgreementInfo2.offsetTo( groupBg.getX() - bmpAgreementInfo2.getWidth() / 2, rLinkAgreement.bottom + 5 );

		rAgreementCheckbox = new RectF( 0, 0, bmpAgreementChecked.getWidth(), bmpAgreementChecked.getHeight() );
		rAgreementCheckbox.offsetTo( rLinkAgreement.left - bmpAgreementChecked.getWidth() + 10, rLinkAgreement.top - 13 );

		rNextChooseGroup = new RectF( 0, 0, bmpBtnBack.getWidth(), bmpBtnBack.getHeight() );
		// Next and back share a row 10 below the second agreement line: next starts 10 right of
		// groupBg's centre, and back ends 10 left of it.
		rNextChooseGroup.offsetTo( groupBg.getX() + 10, rAgreementInfo2.bottom + 10 );

		rBackChooseGroup = new RectF( 0, 0, bmpBtnNext.getWidth(), bmpBtnNext.getHeight() );
		rBackChooseGroup.offsetTo( groupBg.getX() - bmpBtnNext.getWidth() - 10, rAgreementInfo2.bottom + 10 );

		// The close button sits 5 from the right edge and 15 from the top, in layout coordinates.
		rClose = new RectF(SW - 5 - bmpClose.getWidth(), 15, SW - 5, bmpClose.getHeight() + 15);

		chooseRoleNotice = MyUtil.getXmlStr( mContext, R.string.choose_role_notice );
		paintDialogNotice = new Paint();
		paintDialogNotice.setAntiAlias( true );
		paintDialogNotice.setColor( Color.BLACK );
		paintDialogNotice.setTextSize( 16 );
		paintDialogNotice.setTextAlign( Align.CENTER );
		// The agreement starts accepted, so the next button is enabled unless the user unticks it.
		this.checkedAgreement = true;

		// As a volatile write, haveRes publishes all earlier field writes to any thread that then
		// reads it as true. Setting 100 afterwards lets onDraw finish its count and start the
		// drop.
		haveRes = true;
		loadingPercent = 100;
	}

	/**
	 * Loads the two full role sprites on loadRolesThread. A failed load prints its stack trace and
	 * leaves that entry null instead of stopping the loop. It resets the shared percentages that
	 * ST_WAITE_LOADING_ROLES shows.
	 */
	private void initRoles()
	{
		if ( rolesLoaded )
		{
			loadingPercent = 100;
			showPercent = 100;
			return;
		}

		loadingPercent = 0;
		showPercent = 0;

		FlashSprite[] newRoles = new FlashSprite[2];

		loadingPercent = 20;

		// roles
		int step = (98 - loadingPercent) / 2;
		for ( int i = newRoles.length - 1; i >= 0; --i )
		{
			try
			{
				// getSprite can throw either checked exception below; both are caught, and the
				// entry stays null.
				newRoles[i] = ResLoadUtil.getInstance().getSprite( SpriteConst.ROLES_FIGURE[i], 9987, (int[][]) null, false );
			} catch ( SDCardInvalidException e )// 加载资源文件
			{
				e.printStackTrace();
			} catch ( SpriteFileNotFoundException e )// 加载定义文件
			{
				e.printStackTrace();
			}
			if ( newRoles[i] != null )
			{
				newRoles[i].setVisible( false );
			}
			loadingPercent += step;
		}

		roles = newRoles;

		// Set after roles is assigned; as a volatile write, it makes the array visible to threads
		// that see it true.
		rolesLoaded = true;
		loadingPercent = 100;
	}

	/**
	 * Records which control the touch lands on, in layout coordinates. The close button takes
	 * precedence in every state, and only the role and group states test other controls. A miss
	 * leaves pressedID unchanged.
	 */
	@Override
	public void onClickDown( CClickEvent event )
	{
		if ( !haveRes )
			return;

		PointF point = event.getNowDownPoint();
		float x = point.x;
		float y = point.y;
		// Undoes the scaling onDraw applies; for example, with zoomX at 1.5, a touch at screen x =
		// 360 is tested as layout x = 240.
		x /= zoomX;
		y /= layoutY;

		// 点击关闭按钮
		if (rClose.contains(x, y)) {
			pressedID = ID_CLOSE;
		} else {
			switch ( state )
			{
				case ST_CHOOSE_ROLE:
					if ( rNextChooseRole.contains( x, y ) )
					{
						pressedID = ID_BTN_NEXT_CHOOSE_ROLE;
					} else
					{
						// Tests role 1 before role 0 and stops at the first frame containing the
						// point, so role 1 wins where the two frames overlap.
						for ( int i = 1; i >= 0; --i )
						{
							FlashSprite fs = birthRoles[i];

							if ( x >= fs.getFrameLeftPos() && x <= fs.getFrameRightPos() && y >= fs.getFrameTopPos() && y <= fs.getFrameBottomPos() )
							{
								pressedID = ID_ROLES_0 + i;
								break;
							}
						}
					}
					break;

				case ST_WAITE_CHOOSE_ROLE:
					for ( int i = 1; i >= 0; --i )
					{
						FlashSprite fs = birthRoles[i];

						if ( x >= fs.getFrameLeftPos() && x <= fs.getFrameRightPos() && y >= fs.getFrameTopPos() && y <= fs.getFrameBottomPos() )
						{
							pressedID = ID_ROLES_0 + i;
							break;
						}
					}
					break;

				case ST_CHOOSE_GROUP:
					// The first matching rectangle wins. Because the checkbox extends 10 units
					// into the agreement link, a tap in that strip counts as the checkbox.
					if ( rNextChooseGroup.contains( x, y ) )
					{
						pressedID = ID_BTN_NEXT_CHOOSE_GROUP;
					} else if ( rBackChooseGroup.contains( x, y ) )
					{
						pressedID = ID_BTN_BACK_CHOOSE_GROUP;
					} else if ( rBtnHairPre.contains( x, y ) )
					{
						pressedID = ID_BTN_HAIR_PRE;
					} else if ( rBtnHairNext.contains( x, y ) )
					{
						pressedID = ID_BTN_HAIR_NEXT;
					} else if ( rBtnGlassPre.contains( x, y ) )
					{
						pressedID = ID_BTN_GLASS_PRE;
					} else if ( rBtnGlassNext.contains( x, y ) )
					{
						pressedID = ID_BTN_GLASS_NEXT;
					} else if ( rBtnBodyPre.contains( x, y ) )
					{
						pressedID = ID_BTN_BODY_PRE;
					} else if ( rBtnBodyNext.contains( x, y ) )
					{
						pressedID = ID_BTN_BODY_NEXT;
					} else if ( rBtnDisc.contains( x, y ) )
					{
						pressedID = ID_BTN_DISC;
					} else if ( rAgreementCheckbox.contains( x, y ) )
					{
						pressedID = ID_AGREEMENT_CHECKBOX;
					} else if ( rLinkAgreement.contains( x, y ) )
					{
						pressedID = ID_LINK_AGREEMENT;
					}
					break;
			}
		}
	}

	/**
	 * Reads the event point, maps it into layout space like onClickDown, and acts only when it is
	 * inside the control recorded at touch-down. Whatever happens, pressedID is cleared at the
	 * end.
	 */
	@Override
	public void onClickUp( CClickEvent event )
	{
		if ( !haveRes )
			return;

		PointF point = event.getNowDownPoint();
		float x = point.x;
		float y = point.y;
		x /= zoomX;
		y /= layoutY;
		
		// 点击了关闭按钮
		if (pressedID == ID_CLOSE && rClose.contains(x, y)) {
			CMainService.getInstance().sendMsg( 8004, 200 );
			CMainService.getInstance().sendMsg( 8001 );
		} else {
			switch ( state )
			{
				case ST_CHOOSE_ROLE:
				{
					// A negative value means the press missed every control.
					if ( pressedID < 0 )
					{
						break;
					}

					if ( pressedID == ID_BTN_NEXT_CHOOSE_ROLE )
					{
						if ( rNextChooseRole.contains( x, y ) )
						{
							setState( ST_OPENNING_GROUP_BOX );
						}
						break;
					}

					// Any other button id, such as ID_CLOSE (112) pressed but released outside it,
					// stops here, so only 0 and 1 reach the birthRoles index below.
					if ( pressedID >= 2 )
					{
						break;
					}

					FlashSprite fs = birthRoles[pressedID];

					// 判断是否点中该角色
					if ( !(x >= fs.getFrameLeftPos() && x <= fs.getFrameRightPos() && y >= fs.getFrameTopPos() && y <= fs.getFrameBottomPos()) )
					{
						break;
					}

					// Tapping the role that is already chosen does not replay its animations.
					if ( pressedID == choosedRoleID )
					{
						break;
					}

					lastChoosedRoleID = choosedRoleID;
					choosedRoleID = pressedID;

					// 被选中的ID
					chooseFlag1.setPostion( fs.getX(), fs.getY() );
					chooseFlag2.setPostion( fs.getX(), fs.getY() );

					// Plays the select action on the newly chosen role and the unselect action on
					// the one chosen before.
					birthRoles[choosedRoleID].setActionID( ACTION_TO_SELECT );
					if ( lastChoosedRoleID >= 0 )
					{
						birthRoles[lastChoosedRoleID].setActionID( ACTION_TO_UNSELECT );
					}
				}
					break;

				case ST_WAITE_CHOOSE_ROLE:
				{
					if ( pressedID < 0 || pressedID >= 2 )
					{
						break;
					}

					FlashSprite fs = birthRoles[pressedID];

					// 判断是否点中该角色
					if ( !(x >= fs.getFrameLeftPos() && x <= fs.getFrameRightPos() && y >= fs.getFrameTopPos() && y <= fs.getFrameBottomPos()) )
					{
						break;
					}

					// The first choice sets only choosedRoleID; lastChoosedRoleID is updated only
					// on later changes in ST_CHOOSE_ROLE.
					choosedRoleID = pressedID;

					// 被选中的ID
					chooseFlag1.setPostion( fs.getX(), fs.getY() );
					chooseFlag2.setPostion( fs.getX(), fs.getY() );

					 birthRoles[choosedRoleID].setActionID( ACTION_TO_SELECT );
					 // Every role other than the chosen one gets the unselect action before the
					 // state changes.
					 for ( int i = 1; i >= 0; --i )
					 {
						 if ( i != choosedRoleID )
						 {
							 birthRoles[i].setActionID( ACTION_TO_UNSELECT );
						 }
					 }
					
					setState( ST_CHOOSE_ROLE );
				}
					break;

				case ST_CHOOSE_GROUP:
					switch ( pressedID )
					{
						case ID_BTN_BACK_CHOOSE_GROUP:
							if ( rBackChooseGroup.contains( x, y ) )
							{
								setState( ST_CHOOSE_ROLE );
							}
							break;

						case ID_BTN_NEXT_CHOOSE_GROUP:
							// Next works only while the agreement is checked, matching the
							// disabled bitmap onDraw shows otherwise.
							if ( checkedAgreement && rNextChooseGroup.contains( x, y ) )
							{
								setState(ST_BIRTH_ANI );
							}
							break;

						case ID_BTN_HAIR_PRE:
							if ( rBtnHairPre.contains( x, y ) )
							{
								changeGroup( GROUP_ID_HAIR, false );
							}
							break;
						case ID_BTN_HAIR_NEXT:
							if ( rBtnHairNext.contains( x, y ) )
							{
								changeGroup( GROUP_ID_HAIR, true );
							}
							break;
						case ID_BTN_GLASS_PRE:
							if ( rBtnGlassPre.contains( x, y ) )
							{
								changeGroup( GROUP_ID_GLASS, false );
							}
							break;
						case ID_BTN_GLASS_NEXT:
							if ( rBtnGlassNext.contains( x, y ) )
							{
								changeGroup( GROUP_ID_GLASS, true );
							}
							break;
						case ID_BTN_BODY_PRE:
							if ( rBtnBodyPre.contains( x, y ) )
							{
								changeGroup( GROUP_ID_BODY, false );
							}
							break;
						case ID_BTN_BODY_NEXT:
							if ( rBtnBodyNext.contains( x, y ) )
							{
								changeGroup( GROUP_ID_BODY, true );
							}
							break;
						case ID_BTN_DISC:
							// The disc re-rolls every group of the chosen role and hides the group
							// notice.
							if ( rBtnDisc.contains( x, y ) )
							{
								showGroupNotice = false;
								setRandomGroup();
							}
							break;

						case ID_LINK_AGREEMENT:
							if ( rLinkAgreement.contains( x, y ) )
							{
								readAgreement();
							}
							break;
						case ID_AGREEMENT_CHECKBOX:
							if ( rAgreementCheckbox.contains( x, y ) )
							{
								// Each completed tap on the checkbox flips acceptance, and onDraw
								// swaps the checkbox and next-button bitmaps to match.
								checkedAgreement = !checkedAgreement;
							}
							break;
							
							default:
								break;
					}
					break;
			}
		}
		pressedID = ID_NULL;
	}

	/**
	 * Returns false for every long press.
	 */
	@Override
	public boolean onLongPressed( CLongEvent event )
	{
		return false;
	}

	@Override
	public void onMove( CMoveEvent event )
	{
	}

	/**
	 * Saves the created character once: the figure id of the chosen role, its current group
	 * numbers, a user-created mark, and an upload flag. It then sends messages through
	 * CMainService and records a footprint. Clearing ready stops all drawing and updating
	 * afterwards.
	 */
	private void onBirthFinish() {
		if (finished) {
			return;
		}
		ready = false;
		finished = true;

		CUserData user = CUserData.getSingleUser();
		int fgid;
		// A choosedRoleID outside 0..1 falls back to the first entry of SpriteConst.ROLES_FIGURE.
		if ( choosedRoleID >= 0 && choosedRoleID < 2 )
			fgid = SpriteConst.ROLES_FIGURE[choosedRoleID];
		else
			fgid = SpriteConst.ROLES_FIGURE[0];

		Log.i( TAG, "figureID=" + fgid );
		user.setFairyFigureID( fgid );

		if (choosedRole != null) {
			FlashSprite fsData = choosedRole;
			Map<String, String> map = new HashMap<String, String>();
			int c = fsData.getGroupCount();
			for ( int i = 0; i < c; ++i )
			{
				int id = fsData.getGroupIdAtIndex( i );
				int no = fsData.getCurGroupNo( id );
				// Keys and values are decimal strings; for example, group 3 set to number 2 is
				// stored as "3" -> "2".
				map.put( "" + id, "" + no );
			}

			user.setFairyGroup( map );
		}

		UserManager um = UserManager.getInstance();
		// The user record is saved before it is marked created and flagged for upload.
		um.saveFairyData( user );

		um.createdFairyIDOk();

		// 更新到服务器
		LocalContactManager.getInstance().setNeedUploadFairyData( true );

		CMainService.getInstance().sendMsg( 8007 );

		// 记录这个足迹
		CFootprintDataTable cs = new CFootprintDataTable();
		String birthtext = CMainService.getInstance().appContext.getString( R.string.spritebirth );
		// Only a successful insert sends the delayed message and shows a toast with the same text.
		boolean insert = cs.insertLocalSpriteRecord( CUserData.getSingleUser(), birthtext, 3 );

		if ( insert )
		{
			CMainService.getInstance().sendMsg( 9010, 2000 );
			CMainService.getInstance().showToast( birthtext );
		}

	}

	/**
	 * Moves one group index by one with wraparound and applies it to the chosen role; true means
	 * next. With size 3, next from 2 gives 0 and previous from 0 gives 2. A size of 0 or any other
	 * group id changes nothing, but the notice is hidden in every case.
	 */
	private void changeGroup( int groupID, boolean preOrNext )
	{
		showGroupNotice = false;

		if ( null != choosedRole )
		{
			switch ( groupID )
			{
				case GROUP_ID_HAIR: // 发型
					if ( groupHairSize > 0 )
					{
						if ( preOrNext )
						{
							groupHairIdx += 1;
							if ( groupHairIdx >= groupHairSize )
							{
								groupHairIdx = 0;
							}
						}
						else
						{
							groupHairIdx -= 1;
							if ( groupHairIdx < 0 )
							{
								groupHairIdx = groupHairSize - 1;
							}
						}
						choosedRole.setGroupNo( groupID, groupHairIdx );
					}
					break;
					
				case GROUP_ID_GLASS: // 眼镜
					if ( groupGlassSize > 0 )
					{
						if ( preOrNext )
						{
							groupGlassIdx += 1;
							if ( groupGlassIdx >= groupGlassSize )
							{
								groupGlassIdx = 0;
							}
						}
						else
						{
							groupGlassIdx -= 1;
							if ( groupGlassIdx < 0 )
							{
								groupGlassIdx = groupGlassSize - 1;
							}
						}

						choosedRole.setGroupNo( groupID, groupGlassIdx );
					}
					break;
					
				case GROUP_ID_BODY: // 衣服
					if ( groupBodySize > 0 )
					{
						if ( preOrNext )
						{
							groupBodyIdx += 1;
							if ( groupBodyIdx >= groupBodySize )
							{
								groupBodyIdx = 0;
							}
						}
						else
						{
							groupBodyIdx -= 1;
							if ( groupBodyIdx < 0 )
							{
								groupBodyIdx = groupBodySize - 1;
							}
						}

						choosedRole.setGroupNo( groupID, groupBodyIdx );
					}
					break;
			}
		}
	}

	/**
	 * Picks a random number for every group of size greater than 0 on the chosen role. It then
	 * reads the hair, glasses and body numbers back, so the arrow buttons step on from the
	 * randomized values.
	 */
	private void setRandomGroup()
	{
		if ( null != choosedRole )
		{
			int c = choosedRole.getGroupCount();
			for ( int i = 0; i < c; ++i )
			{
				int id = choosedRole.getGroupIdAtIndex( i );
				int sz = choosedRole.getGroupSizeOfId( id );
				if ( sz > 0 )
				{
					// Math.abs makes the value non-negative whatever sign getRandomInt returns.
					int no = Math.abs( MyUtil.getRandomInt( sz ) );
					choosedRole.setGroupNo( id, no );
				}
			}

			groupHairIdx = choosedRole.getCurGroupNo( GROUP_ID_HAIR );
			groupGlassIdx = choosedRole.getCurGroupNo( GROUP_ID_GLASS );
			groupBodyIdx = choosedRole.getCurGroupNo( GROUP_ID_BODY );
		}
	}

	/**
	 * Sends a message through CMainService; this method does nothing else.
	 */
	private void readAgreement()
	{
		Log.i( TAG, "read agreement" );
		CMainService.getInstance().sendMsg( 8009 );

	}

	/**
	 * Paints the current state, placing each sprite at the offset plus its position multiplied by
	 * the zoom factors. It also advances showPercent and leaves both loading screens, so those two
	 * transitions happen on draw frames.
	 */
	@Override
	public void onDraw( Canvas canvas, float drawZoomX, float drawZoomY, float offX, float offY )
	{
		if ( !ready )
			return;

		// A translucent black wash is drawn first, every frame, under everything else.
		canvas.drawColor( 0x77000000 );

		if ( state == ST_LOADING )
		{
			Paint p = new Paint();
			p.setAntiAlias( true );
			p.setColor( 0xFF00FF00 );
			p.setTextSize( 32 );
			p.setTextAlign( Align.CENTER );

			GraphicsUtil.drawString( canvas, showPercent + "%", SW >> 1, SH >> 1, p );
			// Gaps above 30 close by 5 points per frame, smaller gaps by 1. For example, with a
			// target of 100 from 60, the count goes 65, 70, then 71, 72 and so on. Once both
			// values reach 100, the drop animation starts.
			if ( showPercent < loadingPercent )
			{
				if ( (loadingPercent - showPercent) > 30 )
				{
					showPercent += 5;
				}
				else
				{
					++showPercent;
					if ( showPercent >= 100 )
					{
						showPercent = 100;
					}
				}
			}
			else
			{
				if ( showPercent >= 100 )
				{
					setState( ST_DROP_ANI );
				}
			}

			return;
		}
		else if ( !haveRes )
			return;

		switch ( state )
		{
			case ST_DROP_ANI:
			{
				egg.onDraw( canvas, offX + toZoomX( egg.getX() ), offY + toZoomY( egg.getY() ) );
			}
				break;
				
			case ST_OPENNING_ROLE_BOX:
			{
				egg.onDraw( canvas, offX + toZoomX( egg.getX() ), offY + toZoomY( egg.getY() ) );
				dialogBox.onDraw( canvas, offX + toZoomX( dialogBox.getX() ), offY + toZoomY( dialogBox.getY() ) );
			}
				break;
			
			case ST_WAITE_CHOOSE_ROLE:
			{
				egg.onDraw( canvas, offX + toZoomX( egg.getX() ), offY + toZoomY( egg.getY() ) );
				dialogBox.onDraw( canvas, offX + toZoomX( dialogBox.getX() ), offY + toZoomY( dialogBox.getY() ) );

				for ( int i = birthRoles.length - 1; i >= 0; --i )
				{
					FlashSprite fs = birthRoles[i];
					fs.onDraw( canvas, offX + toZoomX( fs.getX() ), offY + toZoomY( fs.getY() ) );
				}

				if ( showNoticeText )
				{
					GraphicsUtil.drawString( canvas, chooseRoleNotice, dialogBox.getX(), dialogBox.getY() - 40, paintDialogNotice );
				}

			}
				break;

			case ST_CHOOSE_ROLE:
			{
				egg.onDraw( canvas, offX + toZoomX( egg.getX() ), offY + toZoomY( egg.getY() ) );
				dialogBox.onDraw( canvas, offX + toZoomX( dialogBox.getX() ), offY + toZoomY( dialogBox.getY() ) );
				// flag1 is drawn under the roles and flag2 over them, so the marker wraps around
				// the chosen role.
				chooseFlag1.onDraw( canvas, offX + toZoomX( chooseFlag1.getX() ), offY + toZoomY( chooseFlag1.getY() ) );

				for ( int i = birthRoles.length - 1; i >= 0; --i )
				{
					FlashSprite fs = birthRoles[i];
					fs.onDraw( canvas, offX + toZoomX( fs.getX() ), offY + toZoomY( fs.getY() ) );
				}

				chooseFlag2.onDraw( canvas, offX + toZoomX( chooseFlag2.getX() ), offY + toZoomY( chooseFlag2.getY() ) );

				GraphicsUtil.drawBmp( canvas, pressedID == ID_BTN_NEXT_CHOOSE_ROLE ? bmpBtnNextPressed : bmpBtnNext, rNextChooseRole.left, rNextChooseRole.top );
			}
				break;

			case ST_OPENNING_GROUP_BOX:
			{
				groupBg.onDraw( canvas, offX + toZoomX( groupBg.getX() ), offY + toZoomY( groupBg.getY() ) );
			}
				break;
				
			case ST_CHOOSE_GROUP:
			{
				groupBg.onDraw( canvas, offX + toZoomX( groupBg.getX() ), offY + toZoomY( groupBg.getY() ) );
				GraphicsUtil.drawBmp( canvas, bmpChoosedRoleBg, rChoosedRoleBg.left, rChoosedRoleBg.top );

				if ( null != choosedRole )
				{
					choosedRole.onDraw( canvas, offX + toZoomX( choosedRole.getX() ), offY + toZoomY( choosedRole.getY() ) );
				}

				// draw btn
				GraphicsUtil.drawFlipBmp( canvas, pressedID == ID_BTN_HAIR_PRE ? bmpBtnPreNextPressed : bmpBtnPreNext, rBtnHairPre.left, rBtnHairPre.top, true, false );
				GraphicsUtil.drawFlipBmp( canvas, pressedID == ID_BTN_GLASS_PRE ? bmpBtnPreNextPressed : bmpBtnPreNext, rBtnGlassPre.left, rBtnGlassPre.top, true, false );
				GraphicsUtil.drawFlipBmp( canvas, pressedID == ID_BTN_BODY_PRE ? bmpBtnPreNextPressed : bmpBtnPreNext, rBtnBodyPre.left, rBtnBodyPre.top, true, false );

				GraphicsUtil.drawBmp( canvas, pressedID == ID_BTN_HAIR_NEXT ? bmpBtnPreNextPressed : bmpBtnPreNext, rBtnHairNext.left, rBtnHairNext.top );
				GraphicsUtil.drawBmp( canvas, pressedID == ID_BTN_GLASS_NEXT ? bmpBtnPreNextPressed : bmpBtnPreNext, rBtnGlassNext.left, rBtnGlassNext.top );
				GraphicsUtil.drawBmp( canvas, pressedID == ID_BTN_BODY_NEXT ? bmpBtnPreNextPressed : bmpBtnPreNext, rBtnBodyNext.left, rBtnBodyNext.top );

				disc.onDraw( canvas, offX + toZoomX( disc.getX() ), offY + toZoomY( disc.getY() ) );

				GraphicsUtil.drawBmp( canvas, bmpAgreementInfo, rLinkAgreement.left, rLinkAgreement.top );
				GraphicsUtil.drawBmp( canvas, bmpAgreementInfo2, rAgreementInfo2.left, rAgreementInfo2.top );
				GraphicsUtil.drawBmp( canvas, checkedAgreement ? bmpAgreementChecked : bmpAgreementUnchecked, rAgreementCheckbox.left, rAgreementCheckbox.top );

				// While the agreement is unticked, the next button shows its disabled bitmap and
				// ignores taps.
				if ( checkedAgreement )
				{
					GraphicsUtil.drawBmp( canvas, pressedID == ID_BTN_NEXT_CHOOSE_GROUP ? bmpBtnNextPressed : bmpBtnNext, rNextChooseGroup.left, rNextChooseGroup.top );
				}
				else
				{
					GraphicsUtil.drawBmp( canvas, bmpBtnNextDisenable, rNextChooseGroup.left, rNextChooseGroup.top );
				}
				GraphicsUtil.drawBmp( canvas, pressedID == ID_BTN_BACK_CHOOSE_GROUP ? bmpBtnBackPressed : bmpBtnBack, rBackChooseGroup.left, rBackChooseGroup.top );

				if ( showGroupNotice )
				{
					groupNotice.onDraw( canvas, offX + toZoomX( groupNotice.getX() ), offY + toZoomY( groupNotice.getY() ) );
				}
			}
				break;

			case ST_BIRTH_ANI:
			{
				if ( null != choosedRole )
				{
					choosedRole.onDraw( canvas, offX + toZoomX( choosedRole.getX() ), offY + toZoomY( choosedRole.getY() ) );
				}
			}
				break;

			case ST_WAITE_LOADING_ROLES:
			{
				groupBg.onDraw( canvas, offX + toZoomX( groupBg.getX() ), offY + toZoomY( groupBg.getY() ) );

				// A second wash dims the group box, and initRoles' progress uses the same catch-up
				// as the loading screen. Once onUpdate sets showPercent to 100, the else branch
				// enters ST_CHOOSE_GROUP.
				canvas.drawColor( 0xaa000000 );

				Paint p = new Paint();
				p.setAntiAlias( true );
				p.setColor( 0xFF00FF00 );
				p.setTextSize( 32 );
				p.setTextAlign( Align.CENTER );
				GraphicsUtil.drawString( canvas, showPercent + "%", SW >> 1, SH >> 1, p );
				if ( showPercent < loadingPercent )
				{
					if ( (loadingPercent - showPercent) > 30 )
					{
						showPercent += 5;
					}
					else
					{
						++showPercent;
						if ( showPercent >= 100 )
						{
							showPercent = 100;
						}
					}
				}
				else
				{
					if ( showPercent >= 100 )
					{
						setState( ST_CHOOSE_GROUP );
					}
				}
			}
				break;
		}
		
		// The close button is drawn after every state's content, so it stays on top.
		GraphicsUtil.drawBmp(canvas, bmpClose, rClose.left, rClose.top);
	}

	@Override
	public void onPreDraw()
	{
	}

	@Override
	public void onPreUpdate()
	{
	}

	/**
	 * Advances the sprites the current state animates and makes the transitions triggered by an
	 * action ending. It does nothing before init finishes or after onBirthFinish.
	 */
	@Override
	public void onUpdate()
	{
		if ( !ready || !haveRes )
			return;

		switch ( state )
		{
			case ST_DROP_ANI:
			{
				// The egg is animated only here; later states draw it at its final frame.
				if ( egg.isActionEnd() )
				{
					setState( ST_OPENNING_ROLE_BOX );
				}
				else
				{
					egg.update();
				}
			}
				break;

			case ST_OPENNING_ROLE_BOX:
			{
				if ( dialogBox.isActionEnd() )
				{
					setState( ST_WAITE_CHOOSE_ROLE );
				}
				else
				{
					dialogBox.update();
				}
			}
				break;

			case ST_WAITE_CHOOSE_ROLE:
			{
				for ( int i = birthRoles.length - 1; i >= 0; --i )
				{
					birthRoles[i].update();
				}
			}
				break;

			case ST_CHOOSE_ROLE:
			{
				for ( int i = birthRoles.length - 1; i >= 0; --i )
				{
					FlashSprite fs = birthRoles[i];
					if ( i == choosedRoleID )
					{
						// On the frame the select action ends, the sprite switches to IN_SELECT
						// instead of advancing; the unselected role switches to IN_UNSELECT the
						// same way.
						if ( fs.getCurActionIdx() == ACTION_TO_SELECT && fs.isActionEnd() )
						{
							fs.setActionID( ACTION_IN_SELECT );
						}
						else
						{
							fs.update();
						}
					}
					else
					{
						if ( fs.getCurActionIdx() == ACTION_TO_UNSELECT && fs.isActionEnd() )
						{
							fs.setActionID( ACTION_IN_UNSELECT );
						}
						else
						{
							fs.update();
						}
					}
				}
				chooseFlag1.update();
				chooseFlag2.update();
			}
				break;

			case ST_OPENNING_GROUP_BOX:
			{
				if ( groupBg.isActionEnd() )
				{
					// Goes through the waiting screen when initRoles has not finished, because
					// ST_CHOOSE_GROUP indexes roles.
					setState( (this.rolesLoaded ? ST_CHOOSE_GROUP : ST_WAITE_LOADING_ROLES) );
				}
				else
				{
					groupBg.update();
				}
			}
				break;

			case ST_CHOOSE_GROUP:
			{
				// The notice animation plays once and then stops advancing; at that point
				// showNoticeText is set.
				if ( showGroupNotice )
				{
					if ( groupNotice.isActionEnd() )
					{
						showNoticeText = true;
					}
					else
					{
						groupNotice.update();
					}
				}

				if ( null != choosedRole )
				{
					choosedRole.update();
				}

				if ( null != disc )
				{
					disc.update();
				}
			}
				break;

			case ST_BIRTH_ANI:
			{
				if ( null != choosedRole )
				{
					if ( choosedRole.isActionEnd() )
					{
						// onBirthFinish clears ready, so later updates return early; with no
						// chosen role, it finishes at once.
						onBirthFinish();
					}
					else
					{
						choosedRole.update();
					}
				}
				else
				{
					onBirthFinish();
				}
			}
				break;

			case ST_WAITE_LOADING_ROLES:
			{
				// Lets onDraw's catch-up end at 100 and leave the waiting screen on the next
				// frame.
				if ( rolesLoaded )
				{
					showPercent = 100;
				}
			}
				break;
		}
	}

	/**
	 * Stops both loaders before releasing anything, because they write the fields being released.
	 * Only if init finished does it then release every sprite, drop the rectangles and recycle the
	 * bitmaps.
	 */
	@Override
	public void onDestroy()
	{
		if ( loadThread != null )
		{
			try
			{
				// Interrupts the loader, then retries join until it returns normally, so this
				// method blocks until the thread has exited.
				loadThread.interrupt();
			} catch ( Exception e )
			{
			}
			boolean retry = true;
			while ( retry )
			{
				try
				{
					loadThread.join();
					retry = false;
				} catch ( Exception e )
				{
					// if thread not join.
				}
			}
			loadThread = null;
		}

		if (loadRolesThread != null)
        {
            try
            {
                loadRolesThread.interrupt();
            }
            catch (Exception e)
            {
            }
            boolean retry = true;
            while (retry)
            {
                try
                {
                	loadRolesThread.join();
                    retry = false;
                }
                catch (Exception e)
                {
                    // if thread not join.
                }
            }
            loadRolesThread = null;
        }
		
		if ( haveRes )
		{
			// Cleared first, so draw, update and touch handlers return early from here on.
			haveRes = false;

			if ( egg != null )
			{
				CSpriteManager.releaseSprite( egg );
				egg = null;
			}

			if ( dialogBox != null )
			{
				CSpriteManager.releaseSprite( dialogBox );
				dialogBox = null;
			}

			if ( chooseFlag1 != null )
			{
				CSpriteManager.releaseSprite( chooseFlag1 );
				chooseFlag1 = null;
			}

			if ( chooseFlag2 != null )
			{
				CSpriteManager.releaseSprite( chooseFlag2 );
				chooseFlag2 = null;
			}

			if ( groupBg != null )
			{
				CSpriteManager.releaseSprite( groupBg );
				groupBg = null;
			}

			if ( groupNotice != null )
			{
				CSpriteManager.releaseSprite( groupNotice );
				groupNotice = null;
			}

			if ( disc != null )
			{
				CSpriteManager.releaseSprite( disc );
				disc = null;
			}

			if ( birthRoles != null )
			{
				for ( int i = birthRoles.length - 1; i >= 0; --i )
				{
					CSpriteManager.releaseSprite( birthRoles[i] );
					birthRoles[i] = null;
				}

				birthRoles = null;
			}

			// Roles are released only after initRoles finished; null entries left by failed loads
			// are skipped.
			if ( rolesLoaded && roles != null )
			{
				rolesLoaded = false;

				for ( int i = roles.length - 1; i >= 0; --i )
				{
					if ( roles[i] != null )
					{
						CSpriteManager.releaseSprite( roles[i] );
					}
					roles[i] = null;
				}
			}

			rNextChooseRole = null;
			rBtnHairPre = null;
			rBtnHairNext = null;
			rBtnGlassPre = null;
			rBtnGlassNext = null;
			rBtnBodyPre = null;
			rBtnBodyNext = null;
			rBtnDisc = null;
			rNextChooseGroup = null;
			rBackChooseGroup = null;
			rLinkAgreement = null;
			rAgreementInfo2 = null;
			rAgreementCheckbox = null;
			rChoosedRoleBg = null;
			rClose = null;

			// Each bitmap field takes whatever MyUtil.recycleBitmap returns.
			bmpBtnNext = MyUtil.recycleBitmap( bmpBtnNext );
			bmpBtnNextPressed = MyUtil.recycleBitmap( bmpBtnNextPressed );
			bmpBtnNextDisenable = MyUtil.recycleBitmap( bmpBtnNextDisenable );
			bmpBtnBack = MyUtil.recycleBitmap( bmpBtnBack );
			bmpBtnBackPressed = MyUtil.recycleBitmap( bmpBtnBackPressed );
			bmpBtnPreNext = MyUtil.recycleBitmap( bmpBtnPreNext );
			bmpBtnPreNextPressed = MyUtil.recycleBitmap( bmpBtnPreNextPressed );
			bmpAgreementInfo = MyUtil.recycleBitmap( bmpAgreementInfo );
			bmpAgreementInfo2 = MyUtil.recycleBitmap( bmpAgreementInfo2 );
			bmpAgreementChecked = MyUtil.recycleBitmap( bmpAgreementChecked );
			bmpAgreementUnchecked = MyUtil.recycleBitmap( bmpAgreementUnchecked );
			bmpChoosedRoleBg = MyUtil.recycleBitmap( bmpChoosedRoleBg );
			bmpClose = MyUtil.recycleBitmap(bmpClose);

			paintDialogNotice = null;
		}
	}

	/**
	 * Does nothing; this screen builds its own sprites in init and initRoles.
	 */
	@Override
	public void setSprite( FlashSprite sp )
	{

	}

	@Override
	public void setSprite( FlashSprite mainSprite, FlashSprite secondSprite )
	{

	}

	@Override
	public void setName( String myName, String friendName )
	{

	}

	/**
	 * Does nothing; the prompt text comes from the string resource loaded in init.
	 */
	@Override
	public void setText( String text )
	{

	}

	/**
	 * 将一个x值转换成放大后界面上的值
	 * 
	 * @param x
	 * @return
	 */
	private float toZoomX( float x )
	{
		// The inverse of the division in the touch handlers; for example, a zoomX of 1.5 turns
		// layout x = 240 into 360.
		return zoomX * x;
	}

	/**
	 * 将一个y值转换成放大后界面上的值
	 * 
	 * @param y
	 * @return
	 */
	private float toZoomY( float y )
	{
		// Scales by layoutY, matching the touch handlers' division; for example, a layoutY of 1.2
		// turns layout y = 400 into 480.
		return layoutY * y;
	}
}
