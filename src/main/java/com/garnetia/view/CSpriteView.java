/*
 * A full-screen player that steps through a list of message heads, loading each entry on a
 * background thread and showing either a pair of animated sprites driven by a control or a picture
 * or letter bitmap shown through a CPicControl. setPlayList resets the position and state and
 * starts loadFlash, which skips forward to the next index when an entry can't be shown and
 * otherwise installs the last control it added as the active sprite control. onDraw draws a
 * loading sprite, an error panel or a preview banner according to state, then the close, reply and
 * next buttons; onClickUp maps touches onto those buttons and passes other touches on to itouch.
 * nextFlash either loads the next entry or calls finish, which notifies the listener and releases
 * sprites and temporary records on another thread. mSmckList, pos, state, waitload and the two
 * temporary lists are shared between the UI thread and these worker threads.
 */
package com.garnetia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garnetia.helper.db.CFootprintDataTable;
import com.garnetia.helper.db.UserManager;
import com.garnetia.http.HttpClientUtils;
import com.garnetia.mode.event.CClickEvent;
import com.garnetia.mode.event.CLongEvent;
import com.garnetia.mode.event.CMoveEvent;
import com.garnetia.mode.user.CUserData;
import com.garnetia.resource.provider.FileNotFoundException;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.SDCardInvalidException;
import com.garnetia.resource.provider.SpriteFileNotFoundException;
import com.garnetia.service.CMainService;
import com.garnetia.sprite.CSpriteManager;
import com.garnetia.sprite.FlashSprite;
import com.garnetia.sprite.SpriteConst;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.Config;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.MyUtil;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;
import com.garnetia.viewcontrol.CAnimControl1;
import com.garnetia.viewcontrol.CPicControl;
import com.garnetia.viewlistener.IFlashPlayListener;
import com.garnetia.viewlistener.ISpriteControl;
import com.garnetia.viewlistener.ITouchEventListener;
import com.briterix.dtd.json.MsgBasicExt;
import com.briterix.dtd.json.MsgHead;
import com.briterix.dtd.json.MsgLetterShare;
import com.briterix.dtd.json.MsgRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CSpriteView extends CBaseView implements ITouchEventListener,
		SpriteConst {

	/**
	 * Told through onPlayFinish when playback ends, either from finish or from nextFlash when no
	 * list is set.
	 */
	IFlashPlayListener mListener;
	/**
	 * Messages being played; set by setPlayList and set back to null by finish's cleanup thread
	 * once that playback's resources are released.
	 */
	List<MsgHead> mSmckList;
	private ShowType mShowType;

	/**
	 * Index in mSmckList of the entry on screen; onDraw shows it one-based in the "n/total"
	 * counter.
	 */
	int pos;
	private static final int UI_UPDATE_PERIOD = 40;

	/**
	 * True while an entry is being loaded to replace the one on screen; loadFlash switches to the
	 * loading state, skips failed entries, marks the entry read and installs its control only
	 * while this is set.
	 */
	boolean waitload = false;
	/**
	 * Sprites appended in pairs per loaded entry (sender, then recipient); picture entries append
	 * two nulls so the last two items belong to the newest entry.
	 */
	private ArrayList<FlashSprite> mTmpSpList = null;
	/**
	 * One control per loaded entry; loadFlash installs the last one, and finish calls onDestroy on
	 * each before dropping the list.
	 */
	private ArrayList<ISpriteControl> mTmpConrol = null;

	float X, Y;
	/**
	 * Values held in state; onDestroy stores -1, which stops onDraw from drawing the close button
	 * because that draw requires state >= 0.
	 */
	private static final byte State_Loading = 1;// 动画加载中
	private static final byte State_Ready = 2;// 动画动画播放中
	private static final byte State_End = 3;// 结束
	private static final byte State_Error = 4;// 出错
	/**
	 * Written by the UI thread, the loader threads and onDraw's exception handler, and read by
	 * onDraw to choose what to draw.
	 */
	int state;

	private Bitmap img_close, imgReply, imgNext;
	private RectF rNext;
	private RectF r_close, rReply, rBack;
	/**
	 * Centred panel behind the error text: 50 units in from each side and 200 units tall around
	 * the vertical middle.
	 */
	private RectF rBottom;
	private Paint pBottom;
	private Paint mNameP;
	private Paint mText;
	private Paint mProcess;

	/**
	 * Loading animation created lazily by setPlayList and released by finish.
	 */
	private FlashSprite fs_Loading;// 加载动画

	/**
	 * When true and state is ready, onDraw adds the preview banner.
	 */
	private boolean isPreview = false;
	/**
	 * Receives touch events that hit no button; loadFlash clears it while loading and sets it to
	 * the CPicControl for picture entries.
	 */
	private ITouchEventListener itouch;

	private PointF point = null;
	Context mContext;

	/**
	 * Both constructors store the context for loading controls and bitmaps, then run init.
	 */
	public CSpriteView(Context context) {
		super(context);
		mContext = context;
		itouch = null;
		init();
	}

	public CSpriteView(Context context, AttributeSet ar) {
		super(context, ar);
		mContext = context;
		init();
	}

	/**
	 * 加入监听事件
	 * 
	 * @param itouch
	 */
	public void setItouch(ITouchEventListener itouch) {
		this.itouch = itouch;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// All setup shares one try block, so if a bitmap fails to load the rectangles and paints
		// after it stay null.
		try {
			setShowType(ShowType.SHOW_RECEIVEPLAY_ONDOCK);
			setSpriteControl(null);
			// The view is its own touch listener; onClickUp handles the buttons and forwards the
			// rest to itouch.
			setTouchEventListener(this);
			setIsCanMoved(false);
			startUpdateLoop(UI_UPDATE_PERIOD);

			img_close = BmpUtil.getLibBmp("image/guanbi.png");
			r_close = null;
			rBack = null;

			// 回复和下一条按钮
			imgReply = BmpUtil.getLibBmp("image/002.png");
			imgNext = BmpUtil.getLibBmp("image/003.png");

			// The three buttons sit in one column centred at x = screen width − 38, starting at y
			// = 39; each following centre moves down by half of both neighbouring heights plus 10.
			// With 40-pixel images: close at 39, reply at 39 + 20 + 20 + 10 = 89, next at 139.
			int sw = CMainService.getInstance().mSW;
			float x = sw - 38;
			float y = 39;
			r_close = new RectF(x - img_close.getWidth() / 2, y
					- img_close.getHeight() / 2, x + img_close.getWidth() / 2, y
					+ img_close.getHeight() / 2);

			y += img_close.getHeight() / 2 + imgReply.getHeight() / 2 + 10;
			rReply = new RectF(x - imgReply.getWidth() / 2, y
					- imgReply.getHeight() / 2, x + imgReply.getWidth() / 2, y
					+ imgReply.getHeight() / 2);

			y += imgNext.getHeight() / 2 + imgReply.getHeight() / 2 + 10;
			rNext = new RectF(x - imgNext.getWidth() / 2, y
					- imgNext.getHeight() / 2, x + imgNext.getWidth() / 2, y
					+ imgNext.getHeight() / 2);

			// Error panel bounds, in layout units derived from the service's screen size.
			rBottom = new RectF(50, CMainService.getInstance().mSH / 2 - 100,
					CMainService.getInstance().mSW - 50, CMainService
							.getInstance().mSH / 2 + 100);

			pBottom = new Paint();
			// Alpha 0x64 is 100 of 255, the same dimming strength as the drawARGB(100, …) backdrop
			// in onDraw.
			pBottom.setColor(0x64000000);
			pBottom.setStyle(Paint.Style.FILL);

			mNameP = new Paint();
			mNameP.setStyle(Paint.Style.FILL);
			// Translucent white fill for the rounded strip behind the button column.
			mNameP.setColor(0x50ffffff);

			mText = new Paint();
			mText.setColor(Color.WHITE);
			mText.setStyle(Paint.Style.FILL);
			mText.setStrokeWidth(4.0f);
			mText.setTextSize(24);
			mText.setTextAlign(Align.CENTER);
			mText.setAntiAlias(true);

			mProcess = new Paint();
			mProcess.setColor(Color.WHITE);
			mProcess.setStyle(Paint.Style.FILL);
			mProcess.setStrokeWidth(4.0f);
			mProcess.setTextSize(18);
			mProcess.setTextAlign(Align.CENTER);
			mProcess.setAntiAlias(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置播放控制
	 */
	public void setPlayListener(IFlashPlayListener aListener) {
		mListener = aListener;
	}

	public ShowType getShowType() {
		return mShowType;
	}

	public void setShowType(ShowType mShowType) {
		this.mShowType = mShowType;
	}

	/**
	 * 播放动画列表（统一用list播放，未播完可以关闭停止）
	 *
	 */
	public void setPlayList(MsgHead msg) {
		// Wraps a single message so it goes through the same list playback path.
		List<MsgHead> list = new ArrayList<MsgHead>();
		list.add(msg);

		setPlayList(list);
	}

	/**
	 * 播放动画列表（统一用list播放，未播完可以关闭停止）
	 *
	 */
	public synchronized void setPlayList(List<MsgHead> list) {
		// A null list is ignored and the current playback continues; otherwise pos returns to 0
		// and fresh temporary lists are created before entry 0 is loaded.
		if (list != null) {
			mSmckList = list;
			pos = 0;
			waitload = true;
			// Replacing this list also makes a pending finish cleanup thread leave the new
			// playback's fields alone, because that thread compares mTmpSpList by identity.
			mTmpSpList = new ArrayList<FlashSprite>();
			mTmpConrol = new ArrayList<ISpriteControl>();
			state = State_Loading;
			// The loading sprite is created once and rewound to action 0 for every new list.
			if (fs_Loading == null)
				fs_Loading = CSpriteManager.loadUISprite(CMainService
						.getInstance(), 1026, true);
			if (fs_Loading != null)
				fs_Loading.setActionID(0);
			loadFlash(pos);
		}

	}

	/**
	 * 设置播放位置
	 * */
	public void setPlayPosition(float x, float y) {
		X = x;
		Y = y;
	}

	/**
	 * 绘制自己的view
	 */
	public synchronized void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			// The background depends on state: nothing extra when ended, a dimmed screen with the
			// spinning loader while loading, and a dimmed screen with a three-line notice when in
			// error.
			switch (state) {
			case State_Ready:
				if (isPreview)
					drawPreview(canvas);
				break;
			case State_Loading:
				canvas.drawARGB(100, 0, 0, 0);
				// Drawn at the screen centre; layout coordinates are multiplied by mZoomX and
				// mLayoutY to get screen coordinates, the inverse of the division in onClickUp.
				fs_Loading.update();
				fs_Loading.onDraw(canvas, CMainService.getInstance().mSW / 2.0f
						* CMainService.getInstance().mZoomX,
						CMainService.getInstance().mSH / 2.0f
								* CMainService.getInstance().mLayoutY);
				break;
			case State_Error:
				canvas.drawARGB(100, 0, 0, 0);
				GraphicsUtil.drawRoundRect(canvas, rBottom, 20, 20, pBottom);
				// The three lines are centred on mid-screen: the first sits one half text height
				// plus 10 above the middle, and the others step down by one text height plus 10.
				GraphicsUtil.drawString(canvas, "此互动需要联网更新才能播放！",
						CMainService.getInstance().mSW / 2.0f, CMainService
								.getInstance().mSH / 2.0f
								- mText.getTextSize() / 2 - 10, mText);
				GraphicsUtil.drawString(canvas, "点击主页面左下角图标进行更新",
						CMainService.getInstance().mSW / 2.0f, CMainService
								.getInstance().mSH / 2.0f + mText.getTextSize()
								/ 2, mText);
				GraphicsUtil.drawString(canvas, "如果您正在更新，请稍等~",
						CMainService.getInstance().mSW / 2.0f, CMainService
								.getInstance().mSH / 2.0f + mText.getTextSize()
								/ 2 + 10 + mText.getTextSize(), mText);
				break;
			case State_End:
				break;
			}
			if (mSmckList != null) {
				// The button column is drawn only for the on-dock show type and only while a list
				// is set.
				if (mShowType == ShowType.SHOW_RECEIVEPLAY_ONDOCK) {
					// rBack is built once per playback, since finish sets it back to null; it
					// reaches down to the next button when there are several entries, otherwise
					// only to the reply button.
					if (rBack == null && mSmckList.size() > 1)
						rBack = new RectF(r_close.left + 3, r_close.centerY()
								- 3, r_close.right - 3, rNext.centerY() + 3);
					else if (rBack == null)
						rBack = new RectF(r_close.left + 3, r_close.centerY()
								- 3, r_close.right - 3, rReply.centerY() + 3);
					GraphicsUtil.drawRoundRect(canvas, rBack, 2, 2, mNameP);

					if (imgReply != null)
						GraphicsUtil
								.drawBmp(canvas, imgReply, rReply.left,
										rReply.top);

					if (mSmckList.size() > 1) {
						if (imgNext != null && rNext != null)
							GraphicsUtil.drawBmp(canvas, imgNext, rNext.left,
									rNext.top);
						// Counter under the next button, e.g. pos 0 of a three-entry list shows
						// "1/3".
						GraphicsUtil.drawString(canvas, pos + 1 + "/"
								+ mSmckList.size(), rNext.centerX(),
								rNext.bottom + mProcess.getTextSize(), mProcess);
					}
				}
			}
			// After onDestroy state is -1, so the recycled close bitmap is not drawn.
			if (state >= 0)
				GraphicsUtil.drawBmp(canvas, img_close, r_close.left,
						r_close.top);
		} catch (Exception e) {
			e.printStackTrace();
			// A drawing failure switches to the error panel for the following frames.
			state = State_Error;
		}
	}

	/**
	 * Parses pairs such as "3,5&7,1" into {{3,5},{7,1}}; returns null for an empty string, for any
	 * piece without exactly two comma-separated parts, or for a non-integer value.
	 */
	private int[][] convertToIntAry(String str) {
		if (TextUtils.isEmpty(str))
			return null;
		try {
			String[] ent = str.split("&");
			if (ent != null) {
				int[][] res = new int[ent.length][2];
				// This local pos shadows the field and only counts rows filled.
				int pos = 0;
				for (String t : ent) {
					String[] ens = t.split(",");
					if (ens == null || ens.length != 2)
						return null;
					res[pos][0] = Integer.parseInt(ens[0].trim());
					res[pos][1] = Integer.parseInt(ens[1].trim());

					pos++;
				}

				return res;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Without a list it only notifies the listener; otherwise it clears the current control and
	 * either loads pos + 1 with waitload set or, on the last entry, calls finish. For example,
	 * with three entries and pos 2 it finishes.
	 */
	public void nextFlash() {
		try {
			Trace.i("flash", " ====nextFlash==== curPos=" + pos
					+ " mSmckList==null " + (mSmckList == null));

			if (mSmckList == null) {
				if (mListener != null) {
					Trace.i("flash", " ====onPlayFinish==== ");
					mListener.onPlayFinish();
				}

			} else {
				setSpriteControl(null);
				if (pos + 1 < mSmckList.size()) {// 还有下一个
					waitload = true;
					loadFlash(++pos);
					Trace.i("flash", "pos " + pos);
				} else {// 没下一个
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束
	 * 
	 */
	public void finish() {
		// The synchronous part ends playback at once: the state becomes ended, every control is
		// destroyed, the listener is told, and the loader sprite is released.
		try {
			Trace.i("flash", " ====onPlayFinish==== mListener!=null "
					+ (mListener != null));
			state = State_End;
			rBack = null;
			setSpriteControl(null);
			if (mTmpConrol != null) {
				for (ISpriteControl c : mTmpConrol) {
					if (c != null)
						c.onDestroy();
				}
				mTmpConrol.clear();
			}
			mTmpConrol = null;

			if (mListener != null) {
				Trace.i("flash", " ====onPlayFinish==== ");
				mListener.onPlayFinish();
			}

			if (fs_Loading != null) {
				CSpriteManager.releaseSprite(fs_Loading);
				fs_Loading = null;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Sprite release and temporary record cleanup run on a background thread after the
		// listener has been notified. mSmckList is set to null only once the cleanup is done,
		// and only if no new list has been set in the meantime.
		final ArrayList<FlashSprite> spList = mTmpSpList;
		// The lists are captured in finals so the thread works on this playback's lists even if
		// setPlayList replaces the fields before it runs.
		final List<MsgHead> smckList = mSmckList;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (spList != null) {
						for (FlashSprite sp : spList) {
							if (sp != null)
								CSpriteManager.releaseSprite(sp);
						}

						spList.clear();
					}
					if (getShowType() == ShowType.SHOW_RECEIVEPLAY_ONDOCK && smckList != null) {
						CFootprintDataTable sdb = new CFootprintDataTable();
						for (MsgHead msg : smckList) {
							if (msg != null)
								sdb.deleteTmpRecoardId(msg.getFootprintId());
						}
					}
					synchronized (CSpriteView.this) {
						// If setPlayList ran meanwhile, mTmpSpList is a new list and the new
						// playback's fields are kept.
						if (mTmpSpList == spList) {
							mTmpSpList = null;
							mSmckList = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 载入动画
	 */
	private synchronized void loadFlash(final int index) {
		// synchronized only covers starting the thread; the loading itself runs outside the lock
		// and may call loadFlash again for the next index.
		Trace.i("flash", " ====loadFlash==== ");
		if (mSmckList == null)
			return;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Trace.i("flash", " start" + " waitload = " + waitload
							+ ",size " + mSmckList.size());
					// For an index past the end the thread does nothing and leaves state as it
					// was.
					if (index < mSmckList.size()) {
						// While replacing the shown entry, touch forwarding and double-click are
						// turned off, and the update loop is restarted if a picture entry had
						// stopped it.
						if (waitload) {
							state = State_Loading;

							setItouch(null);
							setSupportDoubleClick(false);
							if (!isUIAutoUpdate())
								startUpdateLoop(UI_UPDATE_PERIOD);
						}
						MsgHead msg = mSmckList.get(index);

						// In the on-dock mode the entry's temporary record is deleted as soon as
						// loading starts.
						if (getShowType() == ShowType.SHOW_RECEIVEPLAY_ONDOCK) {
							CFootprintDataTable sdb = new CFootprintDataTable();
							if (msg != null)
								sdb.deleteTmpRecoardId(msg.getFootprintId());
						}

						// If the type can't be read it stays -1 and the switch's default branch
						// skips the entry.
						int rType = -1;
						try {
							rType = msg.getFootprinttype();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						int aType = -1;
						Trace.i("flash", "rType= " + rType);

						boolean gonext = false;
						int msgType = 0;// 0动画 1图片/亲笔信

						try {
							// Types 0–3, 10 and 11 are two-sprite animations, types 12 and 13 are
							// pictures and letters, and any other type is skipped when waitload is
							// set.
							switch (rType) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 10:
							case 11:
								// 处理互动、祝福类动画
								FlashSprite sp1 = null;
								FlashSprite sp2 = null;
								CAnimControl1 anim1 = null;

								MsgBasicExt msgobj = msg.getExtObj();
								MsgRecord msgrd = null;
								if (msgobj != null
										&& msgobj instanceof MsgRecord) {
									msgrd = (MsgRecord) msgobj;
									aType = msgrd.getRecordActionID();
								}
								Trace.i("flash", "aType= " + aType);
								Trace.i("flash", "msgrd==null: " + (msgrd == null));
								// An animation needs a MsgRecord extension, and both its action id
								// and its footprint type must be keys in the resource
								// dictionaries; otherwise the entry is skipped.
								if (msgrd == null
										|| !ResLoadUtil.getInstance().actionDictionary
												.containsKey("" + aType)
										|| !ResLoadUtil.getInstance().footDictionary
												.containsKey(rType + "")) {
									Trace
											.i("flash",
													" 不支持的动画 ");
									if (waitload)
										gonext = true;
									break;
								}

								Trace
										.i("flash",
												" 互动、祝福类动画.... ");

								// 是否自己发出的消息
								try {
									// Display names depend on the current user: if they sent the
									// message they appear as the sender and the recipient label is
									// built from the map; if they are a recipient, the sender's
									// name is looked up instead.
									if (msg.getFromUserId() != null
											&& msg
													.getFromUserId()
													.equals(
															CUserData
																	.getSingleUser()
																	.getUserID())) {
										msgrd.setFromUserName("我");
										msg.setFromFairyId(CUserData
												.getSingleUser()
												.getFairyFigureID()
												+ "");
										msgrd.setFromFairyGroupText(CUserData
												.getSingleUser()
												.getFairyGroupText());

										// 接收人姓名
										if (msgrd.getToUserNameMap() != null) {
											// The label joins at most the first two recipient
											// values with a comma, and empty or "null" values get
											// a placeholder name. {A} gives "A," with the comma
											// stripped to "A"; {A, B, C} with type 11 gives "A,B"
											// plus the "and others" suffix.
											String name = "";
											int c = 0;
											for (Map.Entry<String, String> entry : msgrd
													.getToUserNameMap()
													.entrySet()) {
												if ("null".equals(entry
														.getValue())
														|| entry.getValue() == null
														|| "".equals(entry
																.getValue()))
													name += "神秘友人";
												else
													name += entry.getValue();
												if (c == 0)
													name += ",";
												c++;
												if (c == 2)
													break;
											}
											if (name.endsWith(","))
												name = name.substring(0, name
														.length() - 1);
											if (rType == 11 && msgrd.getToUserNameMap().size() > 2)
												msgrd.setToUserNameFlag(name
														+ "等人");
											else
												msgrd.setToUserNameFlag(name);
										} else {
											msgrd.setToUserNameFlag("神秘友人");
										}
									} else if (msg.getToUserMap() != null
											&& msg
													.getToUserMap()
													.containsKey(
															CUserData
																	.getSingleUser()
																	.getUserID())) {
										String userid = CUserData
												.getSingleUser().getUserID();
										msgrd.setToUserNameFlag("我");
										if (msgrd.getToFairyGroupTextMap() != null)
											msgrd.getToFairyGroupTextMap()
													.put(
															userid,
															CUserData
																	.getSingleUser()
																	.getFairyGroupText());

										// The sender's name prefers the contact name, then the
										// nickname, and falls back to the placeholder when both
										// are empty.
										CUserData u = UserManager
												.getInstance().getUser(
														msg.getFromUserId());
										if (u != null) {
											if (!TextUtils.isEmpty(u
													.getContactName()))
												msgrd.setFromUserName(u
														.getContactName());
											else if (!TextUtils.isEmpty(u
													.getNickName()))
												msgrd.setFromUserName(u
														.getNickName());
											if (!TextUtils.isEmpty(u
													.getFairyGroupText()))
												msgrd
														.setFromFairyGroupText(u
																.getFairyGroupText());
										}
										if (TextUtils.isEmpty(msgrd
												.getFromUserName()))
											msgrd.setFromUserName("神秘友人");
									}

									Trace
											.i("flash",
													"名字 ="
															+ msgrd
																	.getFromUserName()
															+ ", 名字2 = "
															+ msgrd
																	.getToUserNameFlag());

								} catch (Exception e1) {
									Trace.d("flash", " Exception 3 = " + e1);
									e1.printStackTrace();
								}

								// Only the first entry returned by each map's iteration supplies
								// the recipient group text and figure code.
								String grouptext = null;
								if (msgrd.getToFairyGroupTextMap() != null) {
									for (Map.Entry<String, String> entry : msgrd.getToFairyGroupTextMap().entrySet()){ 
										grouptext = entry.getValue();
										break;
									}
								}

								String tofigurecode = null;
								if (msgrd.getToUserFigureMap() != null){
									for (Map.Entry<String, String> entry : msgrd.getToUserFigureMap().entrySet()){ 
										tofigurecode = entry.getValue();
										break;
									}
								}
								Trace.i("flash", " togroup: "
										+ grouptext);
								Trace.i("flash", " frgroup: "
										+ msgrd.getFromFairyGroupText());
								int[][] togroup = convertToIntAry(grouptext);
								int[][] frgroup = convertToIntAry(msgrd
										.getFromFairyGroupText());

								int frfg = msg.getFromFigureCode();
								int tofg = StrUtil.toInt2(tofigurecode);
								Trace.i("flash",
										" tofg: " + tofg);
								Trace.i("flash",
										" frfg: " + frfg);

								try {
									// The sender sprite; a missing sprite file sets the error
									// state, while other failures just leave it null. It is added
									// to the list even when null so that the pairs stay aligned.
									sp1 = ResLoadUtil.getInstance().getSprite(
											frfg, aType, frgroup, false);
								} catch (SDCardInvalidException e1) {
									e1.printStackTrace();
								} catch (SpriteFileNotFoundException e1) {
									e1.printStackTrace();
									state = State_Error;
								} catch (Exception e1) {
								}
								mTmpSpList.add(sp1);

								try {
									sp2 = ResLoadUtil.getInstance().getSprite(
											tofg, aType, togroup, false);
								} catch (SDCardInvalidException e1) {
									e1.printStackTrace();
								} catch (SpriteFileNotFoundException e1) {
									e1.printStackTrace();
									state = State_Error;
								} catch (Exception e1) {
								}
								mTmpSpList.add(sp2);

								Object obj = null;
								// A control carried in the exception's obj1 is used when loading
								// the control fails with a missing SD card or a missing file.
								try {
									anim1 = ResLoadUtil.getInstance()
											.getAnimControl(mContext,
													CSpriteView.this, aType);
								} catch (SDCardInvalidException e1) {
									obj = e1.obj1;
									e1.printStackTrace();
								} catch (FileNotFoundException e1) {
									obj = e1.obj1;
									e1.printStackTrace();
									state = State_Error;
								} catch (Exception e1) {
								}
								if (obj != null
										&& obj instanceof CAnimControl1)
									anim1 = (CAnimControl1) obj;

								mTmpConrol.add(anim1);

								// If any of the three parts is missing, the entry is marked as an
								// error and skipped.
								if (sp1 == null || sp2 == null || anim1 == null) {
									waitload = true;
									gonext = true;
									state = State_Error;
								}

								break;
							case 12:// 图片
							case 13:// 亲笔信
								msgType = 1;
								try {
									MsgBasicExt msgobj2 = msg.getExtObj();
									if (msgobj2 != null
											&& msgobj2 instanceof MsgLetterShare) {
										MsgLetterShare msgletter = (MsgLetterShare) msgobj2;
										Bitmap bitmap = null;
										if (msgletter != null) {
											String fileName = msgletter
													.getPicName();
											// The picture's name, but when the URL has a '/' after
											// its first character, the URL's last segment is used
											// instead; e.g. "a/b/c.jpg" gives "c.jpg".
											if (!TextUtils.isEmpty(fileName)) {
												String url = msgletter.getPicUrl();
												if (url != null) {
													int pos = url.lastIndexOf("/");
													if (pos > 0)
														fileName = url
																.substring(pos + 1);
												}
											}

											Trace.i("flash",
													"fileName:=" + fileName);

											// With an SD card the file is read from the cache
											// folder for its type (pictures or letters) and
											// downloaded there first if it can't be read; without
											// one the bitmap is downloaded directly.
											if (MyUtil.sdCardIsReady()) {
												String path = Config.SD_LETTER;
												if (12 == rType)
													path = Config.SDSendPic;
												final File mCachePic = MyUtil
														.getCacheFolder(path);
												String fullpath = path + fileName;
												File file = new File(mCachePic,
														fileName);
												// isPlainFileName keeps the cached file directly
												// inside the cache folder.
												if (file != null
														&& isPlainFileName(fileName)) {
													Trace.i(
															"flash",
															"fullpath:="
																	+ file
																			.getAbsolutePath());
													if (file.exists()) {
														Trace
																.i("flash",
																		"fileName exists");
														bitmap = MyUtil
																.getLibBmp(
																		mContext,
																		fullpath);
													}
													if (bitmap == null) {
														Trace
																.i("flash",
																		"fileName not exists");
														HttpClientUtils
																.downFile(
																		Config.mDownResUrl
																				+ msgletter
																						.getPicUrl(),
																		file);
														bitmap = MyUtil.getLibBmp(
																mContext, fullpath);

														Trace
																.i(
																		"flash",
																		"fileName has been tried to get:"
																				+ (bitmap != null ? "success"
																						: "failed"));
													}
												}

											} else {
												bitmap = HttpClientUtils
														.downBitmapFile(Config.mDownResUrl
																+ msgletter
																		.getPicUrl());
											}

											// A missing bitmap means error; the entry is skipped
											// when it was meant to replace the shown one.
											if (bitmap == null) {
												state = State_Error;
												if (waitload)
													gonext = true;
											} else {
												// The picture control takes touches and
												// double-clicks; two null sprites keep the pair
												// alignment used for animation entries.
												CPicControl cpc = new CPicControl(
														CSpriteView.this, bitmap);

												setItouch(cpc);
												setSupportDoubleClick(true);
												mTmpConrol.add(cpc);
												// 底部无用动画
												mTmpSpList.add(null);
												mTmpSpList.add(null);

												String fromname = null;
												if (msg.getFromUserId() != null
														&& msg
																.getFromUserId()
																.equals(
																		CUserData
																				.getSingleUser()
																				.getUserID())) {
													msgletter
															.setFromUserName("我");
													// 接收人姓名
													if (msgletter
															.getToUserNameMap() != null) {
														String name = "";
														int c = 0;
														for (Map.Entry<String, String> entry : msgletter
																.getToUserNameMap()
																.entrySet()) {
															if ("null"
																	.equals(entry
																			.getValue())
																	|| entry
																			.getValue() == null
																	|| "".equals(entry
																			.getValue()))
																name += "神秘友人";
															else
																name += entry
																		.getValue();
															if (c == 0)
																name += ",";
															c++;
															if (c == 2)
																break;
														}
														if (name.endsWith(","))
															name = name
																	.substring(
																			0,
																			name
																					.length() - 1);
														// Here the "and others" suffix is added for any
														// picture type with more than two recipients, while
														// the animation branch adds it only for type 11.
														if (msgletter
																.getToUserNameMap()
																.size() > 2)
															msgletter
																	.setToUserNameFlag(name
																			+ "等人");
														else
															msgletter
																	.setToUserNameFlag(name);
													} else {
														msgletter
																.setToUserNameFlag("神秘友人");
													}
													// The caption reads "to <recipients>" when the
													// current user sent the picture and "from <sender>"
													// when they received it, with a picture or letter
													// wording by type.
													if (rType == 12)
														fromname = "致 "
																+ msgletter
																		.getToUserNameFlag()
																+ " 的图片";
													else if (rType == 13)
														fromname = "致 "
																+ msgletter
																		.getToUserNameFlag()
																+ " 的亲笔信";
												} else if (msg.getToUserMap() != null
														&& msg
																.getToUserMap()
																.containsKey(
																		CUserData
																				.getSingleUser()
																				.getUserID())) {
													msgletter
															.setToUserNameFlag("我");
													CUserData u = UserManager
															.getInstance()
															.getUser(
																	msg
																			.getFromUserId());
													if (u != null) {
														if (!TextUtils.isEmpty(u
																.getContactName()))
															msgletter
																	.setFromUserName(u
																			.getContactName());
														else if (!TextUtils
																.isEmpty(u
																		.getNickName()))
															msgletter
																	.setFromUserName(u
																			.getNickName());
													}
													if (TextUtils.isEmpty(msgletter
															.getFromUserName()))
														msgletter
																.setFromUserName("神秘友人");
													if (rType == 12)
														fromname = "来自 "
																+ msgletter
																		.getFromUserName()
																+ " 的图片";
													else if (rType == 13)
														fromname = "来自 "
																+ msgletter
																		.getFromUserName()
																+ " 的亲笔信";
												}

												Trace.i("flash",
														"fromname:=" + fromname);
												if (fromname != null)
													cpc.setFromName(fromname);
											}
										}
									}
								} catch (Exception e1) {
									e1.printStackTrace();
									state = State_Error;
									if (waitload)
										gonext = true;
								}
								break;
							default:
								if (waitload)
									gonext = true;
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							Trace.d("flash", " Exception 2 = " + e);

							if (waitload)
								gonext = true;
						}
						// A skipped entry starts loading index + 1 on a new thread; pos moves only
						// when an entry loads successfully.
						if (gonext) {
							loadFlash(index + 1);
						} else {
							Trace.i("flash",
									" 是否设置当前动画: " + waitload+",pos="+pos+",pos2="+index+",state="+state);

							// Only a successful replacement marks the entry read, installs the
							// newest control and makes the view ready.
							if (waitload == true && state != State_Error) {
								CFootprintDataTable db = new CFootprintDataTable();
								db.updateIsRead(msg.getFootprintId());
								ISpriteControl is = mTmpConrol.get(mTmpConrol
										.size() - 1);

								setSpriteControl(is);
								Trace.i("flash", "is == null:"
												+ (is == null));
								pos = index;
								state = State_Ready;
								waitload = false;
								// Animations get the last two sprites plus the sender and
								// recipient names and the message text from the extension.
								if (msgType == 0) {
									if (is != null && mTmpSpList.size() >= 2) {
										FlashSprite sp1 = mTmpSpList
												.get(mTmpSpList.size() - 2);
										FlashSprite sp2 = mTmpSpList
												.get(mTmpSpList.size() - 1);
										is.setSprite(sp1, sp2);

										MsgHead msg1 = mSmckList.get(index);
										String toName = msg1.getExtObj()
												.getToUserNameFlag();
										String frName = msg1.getExtObj()
												.getFromUserName();
										is.setName(frName, toName);
										is.setText(msg1.getExtObj()
												.getSendText());
									}
								} else if (msgType == 1) {
									stopUpdateLoop();
									Thread.sleep(200);
									needUpdate();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Trace.d("flash", " Exception = " + e);
				}
				Trace.i("flash", " end" + " state= " + state);
			}
		}).start();
	}

	/**
	 * True only when the name equals its own last path component and is not "." or ".."; "x.jpg"
	 * passes, "d/x.jpg" does not.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && new File(name).getName().equals(name)
				&& !".".equals(name) && !"..".equals(name);
	}

	/**
	 * Shortens strings longer than 6 characters to their first 3 and last 3 characters, e.g.
	 * "abcdefgh" becomes "abc...fgh"; null, empty and short strings come back unchanged.
	 */
	private String getString(String str) {
		if (str != null && str.length() > 0) {
			int len = str.length();
			if (len > 6)
				str = str.substring(0, 3) + "..." + str.substring(len - 3);
		}
		return str;
	}

	private synchronized void reply(String id) {
		// Opens the interactive screen addressed to the sender as a new task, since it is started
		// from the service context.
		Intent intent = new Intent(CMainService.getInstance().appContext,
				InteractiveActivity.class);
		intent.putExtra("fromid", id);
		intent.putExtra("toineractive", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		CMainService.getInstance().startActivity(intent);
		// Message 8014 is sent to the service only when entries remain after this one; the player
		// then moves on.
		if (mSmckList != null && pos + 1 < mSmckList.size()) // 还有下一个
			CMainService.getInstance().sendMsg(8014);
		nextFlash();
	}

	@Override
	public void onClickUp(CClickEvent event) {
		point = event.getNowDownPoint();
		float mx = point.x;
		float my = point.y;
		// 换算到布局坐标
		mx /= CMainService.getInstance().mZoomX;
		my /= CMainService.getInstance().mLayoutY;
		// Hit tests run in order: close, then the reply area (widened by 10 units horizontally and
		// 7 vertically), then next, and anything else goes to itouch.
		if (r_close.contains(mx, my)) {
			finish();
		} else if (rReply != null
				&& (mx > (rReply.left - 10) && mx < (rReply.right + 10))
				&& (my > (rReply.top - 7) && my < (rReply.bottom + 7))) {
			// A local copy guards against the cleanup thread setting the field to null between the
			// check and get.
			List<MsgHead> list = mSmckList;
			MsgHead msg = list != null ? list.get(pos) : null;
			if (msg != null)
				reply(msg.getFromUserId());
		} else if (mSmckList != null && mSmckList.size() > 1 && rNext != null
				&& rNext.contains(mx, my)) {
			nextFlash();
		} else {
			if (itouch != null) {
				itouch.onClickUp(event);
			}
		}
	}

	@Override
	public boolean onLongPressed(CLongEvent event) {
		// Without a touch target the long press is reported as not consumed.
		if (itouch != null)
			return itouch.onLongPressed(event);
		return false;
	}

	@Override
	public void onMove(CMoveEvent event) {
		if (itouch != null)
			itouch.onMove(event);
	}

	/**
	 * 摧毁资源
	 */
	@Override
	public void onDestroy() {
		// Bitmaps are recycled and the button rectangles cleared; state -1 keeps onDraw from
		// drawing the close bitmap.
		super.onDestroy();
		if (img_close != null && !img_close.isRecycled())
			img_close.recycle();
		img_close = null;

		if (imgReply != null)
			imgReply.recycle();
		imgReply = null;

		if (imgNext != null)
			imgNext.recycle();
		imgNext = null;

		rBack = null;
		rReply = null;
		rNext = null;

		state = -1;
	}

	@Override
	public void onClickDown(CClickEvent event) {
		if (itouch != null)
			itouch.onClickDown(event);
	}

	public boolean isPreview() {
		return isPreview;
	}

	public void setPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}

	/**
	 * A banner at layout y = 600 around the preview text, 15 units wider than the text on each
	 * side.
	 */
	private void drawPreview(Canvas canvas) {
		float x = CMainService.getInstance().mSW / 2.0f;
		float y = 600;
		Paint p = new Paint();
		p.setColor(0x64000000);
		p.setStyle(Paint.Style.FILL);
		GraphicsUtil.drawRoundRect(canvas, x - mText.measureText("预览中……")
				/ 2 - 15, y - mText.getTextSize() - 10, x
				+ mText.measureText("预览中……") / 2 + 15, y + 20, 6, 6, p);
		GraphicsUtil.drawString(canvas, "预览中……", x, y, mText);
	}

	/**
	 * SHOW_RECEIVEPLAY_ONDOCK is set by init and is the only type for which onDraw draws the reply
	 * and next buttons and for which temporary records are deleted.
	 */
	public enum ShowType {
		SHOW_PRESENT, // PRESENT显示动画
		SHOW_SENDPLAY, // 发送的同时播放动画
		SHOW_RECEIVEPLAY_ONDOCK, // 接收，放到当前dock播放
		SHOW_RECEIVEPLAY_INFOOT
		// 接收，放到小脚印
	};

}
