/*
 * Plays a scripted cutscene between two FlashSprites, dimming the screen and drawing name plates
 * and a talk box over them. A CAnimEngine reads a binary script, and each step's settings arrive
 * through the ISpriteControl callbacks (setSprite, addAnim, setName, setTalkRect, setText,
 * openTalk, closeTalk). onUpdate runs playAnim once per tick: it moves the sprites, checks the
 * step's end condition and calls eng.open() when the step is done. setSprite must come first,
 * because it sets mStartAnim and the sprites that addAnim and playAnim dereference; once the
 * engine stops running, playAnim calls the base view's nextFlash.
 */
package com.garnetia.viewcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.garnetia.anim.CAnimEngine;
import com.garnetia.anim.IEngListenter;
import com.garnetia.mode.event.CClickEvent;
import com.garnetia.mode.event.CLongEvent;
import com.garnetia.mode.event.CMoveEvent;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;
import com.garnetia.view.CSpriteView;
import com.garnetia.viewlistener.ISpriteControl;
import com.garnetia.viewlistener.ITouchEventListener;

/**
 * 过场动画演奏者
 */
public class CAnimControl1 implements ISpriteControl, ITouchEventListener,
		SpriteConst, IEngListenter {
	/**
	 * fromSp also anchors the talk box, since onDraw places every text line relative to fromSp's
	 * position.
	 */
	private FlashSprite fromSp, toSp;//两个动画对象
	CSpriteView mBaseView;
	private CAnimEngine eng;
	private String s_fromName = "", s_toName = "";//对话框中两个人的名字
	private String[] s_talk;//保存文本内容
	/**
	 * Box coordinates are relative to fromSp and scaled by offsetx/offsety in onDraw; setText
	 * rejects a box under 10 wide or high, so setTalkRect must come before setText.
	 */
	private int woodX, woodY, woodWidth, woodHeight;//文本框的四个坐标参数
	private boolean b_haveText;//对话框是否有文本显示

	private Paint mNameP, mTextP, mNameBottomP;

	/**
	 * Start position of fromSp recorded by addAnim and the distance limits measured from it; a
	 * limit of 0 switches off that axis.
	 */
	private int mX1, mLenx1;
	private int mY1, mLeny1;


	private int mX2, mLenx2;
	private int mY2, mLeny2;

	/**
	 * Speeds are added to the sprite position once per playAnim tick.
	 */
	private int mSpeedx1;
	private int mSpeedy1;
	private int mSpeedx2;
	private int mSpeedy2;

	/**
	 * Step durations in ticks (milliseconds divided by the UI update period); 0 means the step
	 * ends by distance instead.
	 */
	private int mMovetime1; 
	private int mMovetime2;
	/**
	 * -1 means the step ends by this sprite's action or motion; any other value is the action to
	 * switch to when the current one ends.
	 */
	private int mOverAction1; 
	private int mOverMirror1; 
	private int mOverAction2;
	private int mOverMirror2;

	private int curViewW;
	private int curViewH;
	/**
	 * Ticks since the last addAnim, compared against mOpenTime, mCloseTime and mMovetime1/2.
	 */
	private int mRunTime = 0;
	private int mOpenTime = 0;
	private int mCloseTime = 0;
	private boolean mOpenTalk;
	private boolean mCloseTalk;
	private boolean mShowWord = false;// 是否显示对话框
	private boolean mStartAnim = false;
	private float mZoomX;
	private float mLayoutY;

	public CAnimControl1(Context context, CSpriteView baseView, int animid,
			String byName) {// byName为动画脚本路径

		// The engine is registered as listener before readBin, and view movement is switched off
		// for the cutscene.
		try {
			eng = new CAnimEngine();
			eng.setEngListenter(this);
			eng.readBin(byName);
			mBaseView = baseView;
			curViewW = CMainService.getInstance().mSW;
			curViewH = CMainService.getInstance().mSH;
			mBaseView.setIsCanMoved(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mZoomX = CMainService.getInstance().mZoomX;
		mLayoutY = CMainService.getInstance().mLayoutY;

		mNameP = new Paint();
		mNameP.setColor(Color.WHITE);
		mNameP.setStyle(Paint.Style.FILL);
		mNameP.setStrokeWidth(5.0F);
		mNameP.setTextSize(25.0F);
		mNameP.setTextAlign(Paint.Align.CENTER);
		mNameP.setAntiAlias(true);
		mNameBottomP = new Paint();
		mNameBottomP.setColor(0x4C000000);
		mNameBottomP.setStyle(Paint.Style.FILL);
	}

	public CAnimControl1(Context context, CSpriteView baseView, int animid) {
		// Default script path, e.g. animid 3 reads "anim/anim3".
		this(context, baseView, animid, "anim/anim" + animid);
	}

	private void setToSpPostion() {

	}

	@Override
	public void onDestroy() {
		try {

			Trace.d("Sam", "CAnimControl1 ondestroy..." );
			s_talk = null;
			toSp = null;
			fromSp = null;
			mBaseView = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDraw(Canvas c, float zoomX, float zoomY, float offx,
			float offy) {
		// Dims the whole canvas with translucent black every frame, even after the script stops.
		c.drawARGB(100, 0, 0, 0);
		if (eng.getRun()) {//判断脚本是否在执行
			try {
				
				float offsety,offsetx;
				// Factors that convert collision-rect and talk-box coordinates from bitmap scale
				// to layout scale.
				offsety=CMainService.getInstance().mBmpZoom/mLayoutY;
				offsetx=CMainService.getInstance().mBmpZoom/mZoomX;
				if (toSp != null) {
					
					toSp.update();
					toSp.onDraw(c, toSp.getX() * mZoomX, toSp.getY() * mLayoutY);
					// Name plate: a rounded rect 4 px wider than the measured name on each side,
					// running from one text size above the baseline to 7 below it, centred on
					// collision rect 0's centre x and bottom. E.g. a name 50 wide centred at 100
					// gives x 71..129.
					if (toSp.getCurCollisonRect(0) != null
							&& !TextUtils.isEmpty(s_toName)) {
						GraphicsUtil.drawRoundRect(	//绘制B的矩形
								c,
								toSp.getX() + toSp.getCurCollisonRect(0).centerX() * offsetx
										- mNameP.measureText(s_toName) / 2 - 4,
										toSp.getY() + toSp.getCurCollisonRect(0).bottom * offsety
										- mNameP.getTextSize(),
										toSp.getX() + toSp.getCurCollisonRect(0).centerX() * offsetx
										+ mNameP.measureText(s_toName) / 2 + 4,
										toSp.getY() + toSp.getCurCollisonRect(0).bottom * offsety
										+ 7, 5, 5, mNameBottomP);
						GraphicsUtil.drawString(c, s_toName,
								toSp.getX() + toSp.getCurCollisonRect(0).centerX() * offsetx,
								toSp.getY() + toSp.getCurCollisonRect(0).bottom * offsety,
										mNameP);
					}
				}
				if (fromSp != null) {
					fromSp.update();
					fromSp.onDraw(c, fromSp.getX() *mZoomX,
							fromSp.getY() *mLayoutY);
					if (fromSp.getCurCollisonRect(0) != null
							&& !TextUtils.isEmpty(s_fromName)) {
						// Same layout as toSp's plate, but with corner radius 3.
						GraphicsUtil.drawRoundRect(//绘制A的矩形顶
								c,
								fromSp.getX() + fromSp.getCurCollisonRect(0).centerX() * offsetx
										- mNameP.measureText(s_fromName) / 2 - 4,
										fromSp.getY() + fromSp.getCurCollisonRect(0).bottom * offsety
										- mNameP.getTextSize(),
										 fromSp.getX() + fromSp.getCurCollisonRect(0).centerX() * offsetx
										+ mNameP.measureText(s_fromName) / 2 + 4,
										fromSp.getY() + fromSp.getCurCollisonRect(0).bottom * offsety
										+ 7, 3, 3, mNameBottomP);
						GraphicsUtil.drawString(c, s_fromName,
								fromSp.getX() + fromSp.getCurCollisonRect(0).centerX() * offsetx,
								fromSp.getY() + fromSp.getCurCollisonRect(0).bottom * offsety,
										mNameP);
					}
				}
				if (b_haveText && mShowWord) {//有文本显示并且在显示状态
					int len = s_talk.length;
					float textsize = mTextP.getTextSize();

					// One line sits at the box centre (mTextP is CENTER-aligned in setText), with
					// the baseline half a text size below the middle.
					if (len == 1) {// 如果是一行，就画到中间
						GraphicsUtil.drawString(
								c,
								s_talk[0],
								fromSp.getX() + (woodX + woodWidth/2.0F) * offsetx,
										fromSp.getY() + (woodY + woodHeight/2.0F + textsize/2.0F) * offsety, mTextP);
					} else if (len % 2 == 1) {// 如果是奇数，是从中间偏上的位置开始累加

						// Odd count: the middle line (index len/2) sits on the centre baseline,
						// and lines are textsize*1.25 apart. E.g. len 3 and size 20 give offsets
						// -25, 0 and +25.
						for (int i = 0; i < len; i++) {
							GraphicsUtil.drawString(c, s_talk[i], fromSp.getX()
									+ woodX * offsetx, fromSp.getY() + (woodY + woodHeight
									/ 2f
									+ textsize / 2f
									+ (i - (int) (len / 2))
									* (textsize / 4f + textsize)) * offsety, mTextP);
						}
					} else {// 如果是偶数，一半居上，一半居下
						// Even count: line len/2-1 sits at centre minus textsize/8. E.g. len 2 and
						// size 20 give offsets -2.5 and 22.5 from woodY + woodHeight/2.
						for (int i = 0; i < len; i++) {
							GraphicsUtil
									.drawString(
											c,
											s_talk[i],
											fromSp.getX() + woodX * offsetx,
											fromSp.getY()
													+ (woodY
													+ woodHeight	/ 2f
													- textsize	/ 8f
													+ (i - (len / 2 - 1))
													* (textsize / 4f + textsize)) * offsety,
											mTextP);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPreDraw() {

	}

	@Override
	public void onPreUpdate() {

	}

	@Override
	public void onUpdate() {
		playAnim();
	}

	@Override
	public void setSprite(FlashSprite sp) {

	}

	@Override
	public void onClickUp(CClickEvent event) {

	}

	@Override
	public boolean onLongPressed(CLongEvent event) {
		return false;
	}

	@Override
	public void onMove(CMoveEvent event) {

	}

	private void playAnim() {
		if (mStartAnim) {
			if (!eng.getRun()) {
				mBaseView.nextFlash();
			} else {
				// Sprite 1 ends the step in one of three ways: when stationary, once its action
				// finishes; when moving with a time, after mMovetime1 ticks; otherwise once the
				// displacement on a nonzero-limit axis reaches that limit. E.g. speedx 4 and
				// mLenx1 40 fire on the eleventh call, because the check runs before that tick's
				// move. Returning after eng.open() skips movement and the tick increment.
				if (mOverAction1 == -1) {
					if ((mSpeedx1 == 0 && mSpeedy1 == 0) // 如果不是移动
					) {
						if (fromSp.isActionEnd()) {
							if (eng.getRun()) {

								eng.open();
								return;
							}
						}
					} else {                    //结束条件为移动实现中
						if (mMovetime1 != 0) {  //结束条件为时间
							if (mRunTime >= mMovetime1 && eng.getRun()) {
								eng.open();
								return;
							}
						} else { //结束条件,到达一定距离
							if ((Math.abs(fromSp.getX() - mX1) >= mLenx1 && mLenx1 != 0)
									|| (Math.abs(fromSp.getY() - mY1) >= mLeny1 && mLeny1 != 0)) {
								if (eng.getRun()) {
									eng.open();
									return;
								}
							}
						}
					}
				} else {            //改变动画
					// The follow-up action is reapplied each time the current action ends, so this
					// sprite never ends the step.
					if (fromSp.isActionEnd()) {
						fromSp.setActionID(mOverAction1);
						fromSp.setMirror(mOverMirror1 == 1, false);
					}
				}
				// Sprite 2 is checked only when sprite 1 did not end the step this tick.
				if (mOverAction2 == -1) {
					if (mSpeedx2 == 0 && mSpeedy2 == 0) {
						if (toSp.isActionEnd()) {
							if (eng.getRun()) {
								eng.open();
								return;
							}
						}
					} else {
						if (mMovetime2 != 0) {  //结束条件为时间
							if (mRunTime >= mMovetime2 && eng.getRun()) {
								eng.open();
								return;
							}
						} else {                //结束条件为到达一定的距离
							if ((Math.abs(toSp.getX() - mX2) >= mLenx2 && mLenx2 != 0)
									|| (Math.abs(toSp.getY() - mY2) >= mLeny2 && mLeny2 != 0)) {
								if (eng.getRun()) {

									eng.open();
									return;
								}
							}
						}
					}
				} else {
					if (toSp.isActionEnd()) {
						toSp.setActionID(mOverAction2);
						toSp.setMirror(mOverMirror2 == 1, false);
					}
				}
				// The close check runs after the open check, so when both times have passed the
				// box ends up hidden. Clearing mOpenTalk stops it from reopening later in the
				// step.
				if (b_haveText&&mOpenTalk&&mRunTime >= mOpenTime) {//有文本显示，打开对话，当运行时间大于对话框打开时间，显示文本
					mShowWord = true;
				}
				if (b_haveText&&mCloseTalk&&mRunTime >= mCloseTime) {//有文本，关闭对话，当运行时间大于对话框关闭时间，关闭文本
					mOpenTalk=false;
					mShowWord = false;
					mCloseTalk=false;
				}
				// The counter rises after the checks, so a limit of N ticks fires on the call
				// after N ticks have passed.
				mRunTime++;

				if (mSpeedx1 != 0) //动画A的移动，速度位移
					fromSp.move(mSpeedx1, 0);
				if (mSpeedy1 != 0)
					fromSp.move(0, mSpeedy1);

				if (mSpeedx2 != 0)//动画B的移动
					toSp.move(mSpeedx2, 0);
				if (mSpeedy2 != 0)
					toSp.move(0, mSpeedy2);
			}
		}
	}

	private void playAnim1() {

	}

	@Override
	public void setSprite(FlashSprite afromSp, FlashSprite atoSp) {
		// Both sprites must be set here before addAnim or playAnim run, since those methods
		// dereference them.
		fromSp = afromSp;
		toSp = atoSp;
		eng.open();
		mStartAnim = true;
	}

	@Override
	public void setName(String name1, String name2) {
		s_fromName = name1;
		s_toName = name2;
	}

	@Override
	public void setText(String text) {
		// Empty text, or a box under 10 in width or height, disables text drawing for this step.
		if (text.equals("") || woodWidth < 10 || woodHeight < 10) {  //文本为空或文本框过小时，不显示文本
			b_haveText = false;
			return;
		}
		b_haveText = true;
		int textsize;
		textsize = 25;
		mTextP = new Paint();
		mTextP.setColor(Color.BLACK);
		mTextP.setStyle(Paint.Style.FILL);
		mTextP.setStrokeWidth(3.0F);
		mTextP.setTextSize(textsize);
		mTextP.setTextAlign(Paint.Align.LEFT);
		mTextP.setAntiAlias(true);
		float m1, m2;
		int n;
		m2 = woodWidth * woodHeight;
		// Shrinks the font from 25 in steps of 2 (25, 23, …, 1) until the estimated lines × line
		// height (size*1.25) fits woodHeight and line height × text width stays below the box
		// area. "国" adds one wide glyph of slack. E.g. text 300 wide in a 200 box gives n = 2. If
		// no size fits, the loop ends at size 1.
		for (int i = 0; i < textsize; i += 2) {
			mTextP.setTextSize(textsize - i);
			m1 = (textsize - i+(textsize - i)/4.0F)	* mTextP.measureText(text	+ "国");
			n = ((int) mTextP.measureText(text + "国") / woodWidth) + 1;
			if ((textsize - i+(textsize - i)/4.0F) * n < woodHeight	&& m1 < m2)
				break;
		}
		// Splits the text with the final font size, so the lines match what onDraw measures.
		s_talk = StrUtil.splitStringByWidth(text, woodWidth, mTextP);	//根据矩形宽度分割文本
		// A lone line is centre-aligned to match the centre x used in onDraw.
		if (s_talk.length == 1)
			mTextP.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void onClickDown(CClickEvent event) {

	}

	@Override
	public void closeTalk(int time) {
		mCloseTalk=true;
		// Milliseconds become ticks by integer division, e.g. 1000 ms at a 33 ms period is 30
		// ticks.
		mCloseTime=time/mBaseView.getmUIUpdatePeriod();
	}

	@Override
	public void openTalk(int time) {
		mOpenTalk=true;
		mOpenTime=time/mBaseView.getmUIUpdatePeriod();
	}

	@Override
	public void setTalk(int id) {

	}

	@Override
	public void addAnim(int sp1ActionId, int isMirror, int x, int y,
			int speedx, int speedy, int movetime, int xLen, int yLen,
			int overActionId, int overActionMirror1, int sp2ActionId,
			int isMirror2, int x2, int y2, int speedx2, int speedy2,
			int movetime2, int xLen2, int yLen2, int overActionId2,
			int overActionMirror2 ) {
		Trace.i("Zero", "sp1ActionId: " + sp1ActionId + ", isMirror: "
				+ isMirror + ", x: " + x + ", y: " + y + ", speedx: " + speedx
				+ ", speedy: " + speedy + ", movetime: " + movetime + ", xLen: "
				+ xLen + ", yLen: " + yLen + ", overActionId: " + overActionId
				+ ", sp2ActionId: " + sp2ActionId + ", isMirror2: " + isMirror2
				+ ", x2: " + x2 + ", y2: " + y2 + ", speedx2: " + speedx2
				+ ", speedy2: " + speedy2 + ", movetime2: " + movetime2
				+ ", xLen2: " + xLen2 + ", yLen2: " + yLen2
				+ ", overActionId2: " + overActionId2 );
		mRunTime = 0;
		// 9999 means keep the current value. The action is set only when it differs, so a running
		// action isn't restarted, while the mirror flag is always applied.
		if (sp1ActionId != 9999 && fromSp.getCurActionIdx() != sp1ActionId)
			fromSp.setActionID(sp1ActionId);
		fromSp.setMirror(isMirror == 1, false);
		if (x != 9999)
			fromSp.setPostion(x, fromSp.getY());
		if (y != 9999)
			fromSp.setPostion(fromSp.getX(), y);
		// The start point is recorded after x and y are applied, so distance limits are measured
		// from the step's start position.
		mX1 = (int) fromSp.getX(); //坐标X
		mY1 = (int) fromSp.getY(); //坐标Y
		mSpeedx1 = speedx;
		mSpeedy1 = speedy;
		mMovetime1 = movetime/mBaseView.getmUIUpdatePeriod();
		mLenx1 = xLen;
		mLeny1 = yLen;
		mOverAction1 = overActionId;
		mOverMirror1 = overActionMirror1;
		if (sp2ActionId != 9999 && toSp.getCurActionIdx() != sp2ActionId)
			toSp.setActionID(sp2ActionId);
		toSp.setMirror(isMirror2 == 1, false);
		if (x2 != 9999)
			toSp.setPostion(x2, toSp.getY());
		if (y2 != 9999)
			toSp.setPostion(toSp.getX(), y2);
		mX2 = (int) toSp.getX();
		mY2 = (int) toSp.getY();
		mSpeedx2 = speedx2;
		mSpeedy2 = speedy2;
		mMovetime2 = movetime2/mBaseView.getmUIUpdatePeriod();
		mLenx2 = xLen2;
		mLeny2 = yLen2;
		mOverAction2 = overActionId2;
		mOverMirror2 = overActionMirror2;
		Trace.d("Zero", "========Over===========");

	}

	@Override
	public void setTalkRect(int left, int top, int width, int height) {
		Trace.d("Zero", "rect==left:" + left + ",top" + top + ",width" + width
				+ ",height" + height);
		// Stores the talk box used by setText's fitting and onDraw's layout.
		woodX = left;
		woodY = top;
		woodWidth = width;
		woodHeight = height;
	}
}
