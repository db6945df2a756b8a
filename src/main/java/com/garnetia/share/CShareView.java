package com.garnetia.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garnetia.R;
import com.garnetia.helper.rms.RMS;
import com.garnetia.localInteract.Const;
import com.garnetia.service.CMainService;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.HashMap;

public class CShareView {
	/**
	 * Created by getInstance and set back to null by onDestroy, so all state below lasts until
	 * onDestroy runs.
	 */
	private static CShareView cShareView = null;

	/**
	 * Built once in initWeibo with its right edge past the screen width and centred on y = 0, so
	 * it spans from minus half the box height to plus half.
	 */
	private RectF rect_Weibo = null;

	/**
	 * Icon widths plus gaps at first; initWeibo then adds the side margins, the label width and
	 * the text gap.
	 */
	private float n_Rect_Weibo_Width = 0;

	/**
	 * An estimate of the label width (text size times character count), not a measured width.
	 */
	private float paintWidth = 0;

	private float n_Rect_Weibo_Height = 0;

	/**
	 * Vertical margin around the icons; drawWeiBo_RoundRectfLB also uses it as the y of every
	 * icon.
	 */
	private float n_Weibo_OffsetY = 6;

	private float n_Weibo_OffsetX = 12;

	private float n_Rectf_OffsetX = 10;

	private float n_Text_OffsetX = 3;

	/**
	 * Light and Hidden hold the two pooled bitmaps per slot; each Quote entry points at one of
	 * them and is what gets drawn.
	 */
	private Bitmap[] img_WeiBo_Light = null;

	private Bitmap[] img_WeiBo_Hidden = null;

	private Bitmap[] img_WeiBo_Quote = null;

	private Paint paint_Share = null;

	private Paint paint_Bg_Rectf = null;

	private String s_Share = StrUtil.getStringXML(R.string.share);

	private AlertDialog dialog;

	/**
	 * Per-slot flags indexed like Const.WEIBO_SHOW; a tap on a list row reads them to choose
	 * between forwarding the position and starting CShareActity.
	 */
	private boolean[] isAuthorize = null;

	/**
	 * Set by a press inside the hit box; cleared by a move of 10 or more or by any release, and
	 * only while it is set can a release open the dialog.
	 */
	boolean isClickWeiBo = false;

	private Handler handler = null;

	private ListView listView = null;

	private SimpleAdapter listItemAdapter;

	private ArrayList<HashMap<String, Object>> list_Data = null;

	/**
	 * chick is the saved checkbox state (store key 10); chick2 holds edits made while the dialog
	 * is open and is copied into chick and the store only by the confirm button.
	 */
	private boolean chick = true;
	private boolean chick2 = false;

	/**
	 * Hit box of whichever draw method ran last; both draw methods overwrite these four fields on
	 * every call.
	 */
	private float clickX;

	private float clickY;

	private float clickEndX;

	private float clickEndY;

	private float allWidth = 0;

	private final static int SHOWDIALOG = 0;

	private boolean Operating = true;

	private CShareView() {
		// initWeibo catches and prints its own exceptions, so a partly built instance can still be
		// returned.
		initWeibo();
	}

	public static CShareView getInstance() {
		if (cShareView == null) {
			cShareView = new CShareView();
		}
		return cShareView;
	}

	private void initWeibo() {
		try {
			// The handler must exist before showWeiBoDialog or a completed tap posts to it.
			createHandle();
			int n_Count = Const.WEIBO_SHOW.length;
			if (img_WeiBo_Light == null) {
				img_WeiBo_Light = new Bitmap[n_Count];
			}
			if (img_WeiBo_Hidden == null) {
				img_WeiBo_Hidden = new Bitmap[n_Count];
			}
			if(isAuthorize==null){
				isAuthorize = new boolean[n_Count];
			}
			// File names are looked up through WEIBO_SHOW, so slot i uses entry WEIBO_SHOW[i] of
			// each icon table.
			for (int intI = 0; intI < n_Count; intI++) {
				img_WeiBo_Light[intI] = BmpUtil.getLibBmpPool("image/"
						+ Const.WEIBO_ICONFILE_LIGHT[Const.WEIBO_SHOW[intI]]);
				img_WeiBo_Hidden[intI] = BmpUtil
						.getLibBmpPool("image/"
								+ Const.WEIBO_ICONFILE_HIDDEN[Const.WEIBO_SHOW[intI]]);
			}

			// Multiplication binds first and the trailing 1 is subtracted once: with 3 slots and
			// 40-pixel icons this gives 40*3 + 12*3 - 1 = 155.
			n_Rect_Weibo_Width = img_WeiBo_Light[0].getWidth()
					* Const.WEIBO_SHOW.length + n_Weibo_OffsetX
					* Const.WEIBO_SHOW.length - 1;
			if (paint_Share == null) {
				paint_Share = new Paint();
			}
			paint_Share.setColor(Color.WHITE);
			paint_Share.setTextSize(18f);
			
			if (paint_Bg_Rectf == null) {
				paint_Bg_Rectf = new Paint();
			}
			// 40 << 24 gives alpha 40 over black, a mostly transparent dark fill.
			paint_Bg_Rectf.setColor(40 << 24);

			// With text size 18, a two-character label gives 18 * 2 = 36.
			paintWidth = paint_Share.getTextSize() * s_Share.length();
			// Continuing the example, 155 + 10*2 + 36 + 3 = 214.
			n_Rect_Weibo_Width += n_Rectf_OffsetX * 2 + paintWidth + n_Text_OffsetX;
			// Doubled because the box is centred on y = 0; a 40-pixel icon gives (40 + 12) * 2 =
			// 104, so the box runs from -52 to 52.
			n_Rect_Weibo_Height = (img_WeiBo_Light[0].getHeight() + n_Weibo_OffsetY * 2) * 2;
			if (rect_Weibo == null) {
				// The right edge sits 40 past mSW, so the rounded right corners lie beyond the
				// screen width.
				rect_Weibo = new RectF(CMainService.getInstance().mSW
						- n_Rect_Weibo_Width, -n_Rect_Weibo_Height / 2,
						CMainService.getInstance().mSW + 20 + 20,
						n_Rect_Weibo_Height / 2);
			}

			if (img_WeiBo_Quote == null) {
				img_WeiBo_Quote = new Bitmap[Const.WEIBO_SHOW.length];
			}
			RMS rms_Weibo = new RMS(CMainService.getInstance().appContext,
					"FLYSPRITE@WEIBO_2.4");
			// Store keys per WEIBO_SHOW value are 0 -> 100, 1 -> 400, 2 -> 200, 3 -> 300.
			// getItemList and resetWeiBoImgQuote repeat this mapping, so all three must change
			// together. A value outside 0..3 matches no case and leaves that slot's Quote entry
			// null.
			for (int intI = 0; intI < Const.WEIBO_SHOW.length; intI++) {
				switch (Const.WEIBO_SHOW[intI]) {
				case 0:
					if (rms_Weibo.getBooleanofRMS(100)) {
						img_WeiBo_Quote[intI] = img_WeiBo_Light[intI];
						isAuthorize[intI] = true;
					} else {
						img_WeiBo_Quote[intI] = img_WeiBo_Hidden[intI];
						// A false reading is written back as an explicit false for that key.
						rms_Weibo.addRecord(100, false);
					}
					break;
				case 1:
					if (rms_Weibo.getBooleanofRMS(400)) {
						img_WeiBo_Quote[intI] = img_WeiBo_Light[intI];
						isAuthorize[intI] = true;
					} else {
						img_WeiBo_Quote[intI] = img_WeiBo_Hidden[intI];
						rms_Weibo.addRecord(400, false);
					}
					break;
				case 2:
					if (rms_Weibo.getBooleanofRMS(200)) {
						img_WeiBo_Quote[intI] = img_WeiBo_Light[intI];
						isAuthorize[intI] = true;
					} else {
						img_WeiBo_Quote[intI] = img_WeiBo_Hidden[intI];
						rms_Weibo.addRecord(200, false);
					}
					break;
				case 3:
					if (rms_Weibo.getBooleanofRMS(300)) {
						img_WeiBo_Quote[intI] = img_WeiBo_Light[intI];
						isAuthorize[intI] = true;
					} else {
						img_WeiBo_Quote[intI] = img_WeiBo_Hidden[intI];
						rms_Weibo.addRecord(300, false);
					}
					break;
				}

			}
			allWidth = paintWidth+img_WeiBo_Light[0].getWidth()*Const.WEIBO_SHOW.length;
			// Key 10 holds the checkbox state saved by the confirm button; true is passed as the
			// second argument.
			chick = rms_Weibo.getBooleanofRMS(10,true);
			rms_Weibo.closeRMS();

			RMS rmss = new RMS(CMainService.getInstance().appContext,
					"FLYSPRITE@_OPEN_WEIBO_1.0");
			// Copies the controller's overall state into key 9999 of the second store, the same
			// key that updateWeiBoState and selectWeiBoState write.
			if(CShareControl.getInstance().getWeiBoState()){
				rmss.addRecord(9999, true);
			}else{
				rmss.addRecord(9999, false);
			}
			rmss.closeRMS();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 在控制区域画 分享按钮
	 */
	public void drawWeiBo_Horizontal(Canvas c, float x, float y, float offSetX,
			boolean showText) {
		// The strip covers icons plus the gaps between them. With 3 icons of 40 and offSetX 8 it
		// is 120 + 16 = 136, and the hit box adds 10 on each side, so x = 100 gives clickX 90 to
		// clickEndX 246.
		float allsWidth = getIconWidth() * Const.WEIBO_SHOW.length
				+ (Const.WEIBO_SHOW.length - 1) * offSetX;
		clickX = x - 10;
		clickY = y - 10;
		clickEndX = x + allsWidth + 10;
		clickEndY = getIconHeight() + y + 10;
		if (showText) {/* 是否显示 分享 字样。 */
			GraphicsUtil.drawString(c, s_Share, x + 4, y+img_WeiBo_Quote[0].getHeight()/2, paint_Share);
		}
		for (int intI = 0; intI < Const.WEIBO_SHOW.length; intI++) {
			// 20: top-left anchor
			GraphicsUtil.drawBmp(c, img_WeiBo_Quote[intI], x, y, 20);
			// x advances by each drawn bitmap's own width, while allsWidth uses the first icon's
			// width for every slot.
			x = x + img_WeiBo_Quote[intI].getWidth() + offSetX;
		}
		
	}

	/*
	 * 三角 菜单画 分享按钮
	 */
	public void drawWeiBo_RoundRectfLB(Canvas c) {
		// The whole box, including the part above y = 0, becomes the hit area.
		clickX = rect_Weibo.left;
		clickY = rect_Weibo.top;
		clickEndX = rect_Weibo.right;
		clickEndY = rect_Weibo.bottom;
		GraphicsUtil.drawRoundRect(c, rect_Weibo, 20, 20, paint_Bg_Rectf);
		float x = rect_Weibo.left + n_Rectf_OffsetX;
		// y is half the box height minus half the font height; a 104 box and a 24-pixel font give
		// 52 - 12 = 40.
		GraphicsUtil.drawString(c, s_Share, x+4, n_Rect_Weibo_Height / 2
				- (paint_Share.getFontMetrics().descent - paint_Share.getFontMetrics().ascent)/2, paint_Share);
		// Skips the estimated label width, using the same formula as paintWidth.
		x += n_Text_OffsetX + paint_Share.getTextSize() * s_Share.length();
		for (int intI = 0; intI < Const.WEIBO_SHOW.length; intI++) {
			GraphicsUtil.drawBmp(c, img_WeiBo_Quote[intI], x,
					n_Weibo_OffsetY);
			x = x + n_Weibo_OffsetX + img_WeiBo_Quote[intI].getWidth();

		}
		
		

	}

	/*
	 * 分享弹出框
	 */
	public View createDialog() {
		// Depends on the activity held in InteractiveActivity.start; any failure is printed and
		// null is returned, which showDialog passes to setView.
		try {
			Context context = InteractiveActivity.start;
			LayoutInflater factory = InteractiveActivity.start
					.getLayoutInflater();// 从当前Activity中创建LayoutInflater
			View view = factory.inflate(R.layout.dialog, null);
			listView = (ListView) view.findViewById(R.id.listView);
			CheckBox check = (CheckBox) view.findViewById(R.id.check);
			// Edits only change chick2, so closing the dialog without confirming leaves chick and
			// store key 10 as they were.
			check.setChecked(chick);
			chick2 = chick;
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Trace.i("LEN", "ChickBox 被点击了  = " + isChecked);
					chick2 = isChecked;
				}
			});

			Button button = (Button) view.findViewById(R.id.define);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The store is opened on the UI thread and closed at the end of this handler,
					// not in the background thread.
					final RMS rms_chick = new RMS(
							CMainService.getInstance().appContext,
							"FLYSPRITE@WEIBO_2.4");
					// The loop body runs once, because waitsort is cleared on the first pass: it
					// calls Attention if the box was checked, sets Operating, then sleeps 50 ms.
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean waitsort = true;
							while (waitsort) {
								if (chick2) {
									CShareControl.getInstance().Attention();
								}
								waitsort = false;
								Operating = true;
								 try {
						               Thread.sleep(50);
						               Thread.yield();
						            } catch (InterruptedException e) {
						               e.printStackTrace();
						            }
							}
						}
					}).start();
					if (dialog != null) {
						dialog.dismiss();
					}

					if (chick2 && CShareControl.getInstance().getWeiBoState()) {
						CMainService.getInstance().showToast(
								"已关注" + StrUtil.getStringXML(R.string.app_name));
					}
					// Saving to key 10 lets initWeibo restore the choice the next time it builds
					// the view.
					rms_chick.addRecord(10, chick2);
					chick = chick2;
					rms_chick.closeRMS();
				
				}
			});
			if (list_Data == null) {
				list_Data = new ArrayList<HashMap<String, Object>>();
			}
			// getItemList rereads every flag, so isAuthorize is fresh before the rows are shown.
			list_Data = getItemList();
			// createDialog runs only while dialog is null, and onDestroy clears both dialog and
			// adapter, so the adapter and list_Data stay paired.
			if (listItemAdapter == null) {
				listItemAdapter = new SimpleAdapter(context, list_Data,// 数据来源
						R.layout.listitem,// ListItem的XML实现

						// 动态数组中的数据源对应的键的名称
						new String[] { "ItemImage", "ItemTitle", "ItemText", },
						new int[] { R.id.ItemImage, R.id.ItemTitle,
								R.id.ItemText, });
			}

			setViewBinder(listItemAdapter);
			listView.setAdapter(listItemAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A row's position is its slot index. Authorized rows send what 1001 with the
					// position as arg1, guarded by the size of getList_Authorize. Other rows start
					// CShareActity with index and state 1000, and FLAG_ACTIVITY_NEW_TASK is set
					// because startActivity is called on the application context.
					if (isAuthorize[position] == true) {
						if(position<=CShareControl.getInstance().getList_Authorize().size()-1){
							Message msg = MsgCallbackDialog.getInstance().getMyHandle()
									.obtainMessage(1001,
											position, 0);
							MsgCallbackDialog.getInstance().getMyHandle().sendMessage(msg);
						}else{
							Trace.e("LEN", "CShareControl.getInstance().getList_Authorize() 数组越界");
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(InteractiveActivity.start,
								CShareActity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("index", position);
						intent.putExtra("state", 1000);
						CMainService.getInstance().appContext.startActivity(
								intent);
					}
				}
			});
			return view;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void setViewBinder(SimpleAdapter adapter) {
		try {
			// Bitmaps go straight into ImageViews. String[] values are {text, "true"/"false"}
			// pairs: the text is shown at size 18, grey when the second element is "false" and
			// white otherwise. Returning false hands any other pair to SimpleAdapter's default
			// binding.
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					if ((view instanceof ImageView) && (data instanceof Bitmap)) {
						ImageView i = (ImageView) view;
						i.setImageBitmap((Bitmap) data);
						return true;
					} else if ((view instanceof TextView)
							&& (data instanceof String[])) {
						TextView t = (TextView) view;
						t.setTextSize(18);
						String[] str = (String[]) data;
						t.setText(str[0].toString());
						if (str[1].equals("false")) {
							t.setTextColor(0xFF666666);
						} else {
							t.setTextColor(0xFFFFFFFF);
						}
						return true;
					}

					return false;
				}
			});
		} catch (Exception e) {
			Trace.e("LEN", "CShareView setViewBinder error = " + e);
		}
	}

	/*
	 * 更新某个item 的状态和图标
	 */
	public void updateListItem(int n_Index, boolean isAuthorize) {
		// The store and broadcast update runs first, then the row and the drawn icon are swapped,
		// and the flag is stored last.
		updateWeiBoState(isAuthorize);
		// For n_Index 1 with true, the row gets img_WeiBo_Light[1], title
		// WEIBO_ITEM_TITLE[WEIBO_SHOW[1]] and text WEIBO_ITEM_STATE[1], both tagged "true" so the
		// binder paints them white.
		updateListItem(
				n_Index,
				isAuthorize ? img_WeiBo_Light[n_Index]
						: img_WeiBo_Hidden[n_Index],
				new String[] { Const.WEIBO_ITEM_TITLE[Const.WEIBO_SHOW[n_Index]],
						isAuthorize + "" }, new String[] {
						Const.WEIBO_ITEM_STATE[isAuthorize ? 1 : 0],
						isAuthorize + "" });
		this.isAuthorize[n_Index] = isAuthorize;
		// If the dialog was never built, listItemAdapter is null and setViewBinder's catch only
		// logs the error.
		setViewBinder(listItemAdapter);
	}

	// 开启微博状态
	private void updateWeiBoState(boolean isAuthorizes) {
		RMS rms = null;
		try {			
			// Turning on always writes true to key 9999 and sends the open broadcast; turning off
			// is left to selectWeiBoState, and rms stays null here, so finally skips the close.
			if (isAuthorizes == false) {
				selectWeiBoState();
			} else {
				rms = new RMS(CMainService
						.getInstance().appContext, "FLYSPRITE@_OPEN_WEIBO_1.0");
				rms.addRecord(9999, true);
				CMainService.getInstance().sendBroadcast(
						"com.garnetia.share.open_weibo");
			}
		} catch (Exception e) {
			Trace.e("LEN", "CShareView updateWeiboState error ="
					+ e.toString());
		} finally {
			if (rms != null) {
				rms.closeRMS();
			}
		}
	}

	// 关闭微播状态
	private void selectWeiBoState() {
		// While the controller still reports its state on, nothing is written, so key 9999 keeps
		// true.
		if (CShareControl.getInstance().getWeiBoState() == false) {
			RMS rms = null;
			try {
				rms = new RMS(CMainService
						.getInstance().appContext, "FLYSPRITE@_OPEN_WEIBO_1.0");
				rms.addRecord(9999, false);
				CMainService.getInstance().sendBroadcast(
						"com.garnetia.share.close_weibo");
			} catch (Exception e) {
				Trace.e("LEN", "CShareView selectWeiBoState error ="
						+ e.toString());
			} finally {
				if (rms != null) {
					rms.closeRMS();
				}
			}
		}
	}

	private void updateListItem(int nIndex, Bitmap img, String[] ItemTitle,
			String[] ItemText) {
		try {
			// If any of these is null, the method only logs, leaving the list, the adapter and
			// img_WeiBo_Quote unchanged.
			if (list_Data != null && listItemAdapter != null && img != null
					&& img_WeiBo_Quote != null) {
				HashMap<String, Object> list_Data2 = new HashMap<String, Object>();
				list_Data2.put("ItemImage", img);
				list_Data2.put("ItemText", ItemText);
				list_Data2.put("ItemTitle", ItemTitle);
				// nIndex must lie within the list built by getItemList; an index out of range
				// throws, and the catch only logs it.
				list_Data.set(nIndex, list_Data2);
				listItemAdapter.notifyDataSetChanged();
				// Updating Quote as well keeps the drawn icon in step with the dialog row.
				img_WeiBo_Quote[nIndex] = img;
			}else{
				Trace.e("LEN", "CmodeInteractive updateListItem  list_Data = null"+(list_Data==null)+" ,listItemAdapter = null"+(listItemAdapter==null));
				Trace.e("LEN", "CmodeInteractive updateListItem  img = null"+(img==null)+" ,ItemTitle = null"+(ItemTitle==null)+" ,ItemText = null"+(ItemText==null));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Trace.e("LEN", "CmodeInteractive updateListItem error = " + e);
		}
	}

	void createHandle() {
		if (handler == null) {
			// Bound to the main looper, so showDialog runs on the UI thread whichever thread calls
			// showWeiBoDialog or isPointReleased.
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SHOWDIALOG:
						showDialog();
						break;
					}
					super.handleMessage(msg);
				}
			};
		}

	}
	
	public void showWeiBoDialog(){
		handler.sendEmptyMessage(SHOWDIALOG);
	}

	private void showDialog() {
		try {
			// The dialog is built once and shown again later, so its list shows the first build
			// plus any updateListItem changes.
			if (dialog != null) {
				dialog.show();
			} else {
				dialog = new AlertDialog.Builder(InteractiveActivity.start)
						.create();
				dialog.setView(createDialog());
				dialog.show();
			}
			Trace.i("LEN", " getCount() = "
					+ listView.getCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList<HashMap<String, Object>> getItemList() {
		RMS r = new RMS(CMainService.getInstance().appContext,
				"FLYSPRITE@WEIBO_2.4");

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// One row per slot; the stored flag, read with false as the second argument, overwrites
		// isAuthorize. The title and text each carry the flag as a string for the binder's colour
		// choice.
		for (int i = 0; i < Const.WEIBO_SHOW.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			switch (Const.WEIBO_SHOW[i]) {
			case 0:
				if (r.getBooleanofRMS(100, false)) {
					isAuthorize[i] = true;
				} else {
					isAuthorize[i] = false;
				}
				break;
			case 1:
				if (r.getBooleanofRMS(400, false)) {
					isAuthorize[i] = true;
				} else {
					isAuthorize[i] = false;
				}
				break;
			case 2:
				if (r.getBooleanofRMS(200, false)) {
					isAuthorize[i] = true;
				} else {
					isAuthorize[i] = false;
				}
				break;
			case 3:
				if (r.getBooleanofRMS(300, false)) {
					isAuthorize[i] = true;
				} else {
					isAuthorize[i] = false;
				}
				break;
			}
			// The row image comes from Light or Hidden according to the flag; img_WeiBo_Quote is
			// not changed here.
			if (isAuthorize[i]) {
				map.put("ItemImage", img_WeiBo_Light[i]);
				map.put("ItemText", new String[] {
						Const.WEIBO_ITEM_STATE[1], isAuthorize[i] + "" });
			} else {
				map.put("ItemImage", img_WeiBo_Hidden[i]);
				map.put("ItemText", new String[] {
						Const.WEIBO_ITEM_STATE[0], isAuthorize[i] + "" });
			}
			map.put("ItemTitle",
					new String[] {
							Const.WEIBO_ITEM_TITLE[Const.WEIBO_SHOW[i]],
							isAuthorize[i] + "" });
			listItem.add(map);
		}
		r.closeRMS();
		return listItem;

	}

	private void resetWeiBoImgQuote() {
		// Returns before opening any store if the bitmap arrays are missing; otherwise it rereads
		// the same keys as getItemList and points each Quote entry at the matching bitmap.
		if (img_WeiBo_Quote == null || img_WeiBo_Light == null
				|| img_WeiBo_Hidden == null) {
			return;
		}
		RMS rms_Weibo = new RMS(
				CMainService.getInstance().appContext,
				"FLYSPRITE@WEIBO_2.4");
		try {
			for (int intI = 0; intI < Const.WEIBO_SHOW.length; intI++) {
				switch (Const.WEIBO_SHOW[intI]) {
				case 0:
					if (rms_Weibo.getBooleanofRMS(100)) {
						isAuthorize[intI] = true;
					} else {
						isAuthorize[intI] = false;
					}
					break;
				case 1:
					if (rms_Weibo.getBooleanofRMS(400)) {
						isAuthorize[intI] = true;

					} else {
						isAuthorize[intI] = false;
					}
					break;
				case 2:
					if (rms_Weibo.getBooleanofRMS(200)) {
						isAuthorize[intI] = true;
					} else {
						isAuthorize[intI] = false;
					}
					break;
				case 3:
					if (rms_Weibo.getBooleanofRMS(300)) {
						isAuthorize[intI] = true;
					} else {
						isAuthorize[intI] = false;
					}
					break;
				}
				if (isAuthorize[intI]) {
					img_WeiBo_Quote[intI] = img_WeiBo_Light[intI];
				} else {
					img_WeiBo_Quote[intI] = img_WeiBo_Hidden[intI];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so an exception partway through the loop still closes the store.
			rms_Weibo.closeRMS();
		}
	}

	public void onDestroy() {
		// Dismissed before the reference is dropped, so a visible window is not left open.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		if(list_Data !=null){
			list_Data.clear();
		}
		list_Data = null;
		listItemAdapter = null;
		listView = null;
		isAuthorize = null;
		rect_Weibo = null;
		paint_Share = null;
		paint_Bg_Rectf = null;
		if (img_WeiBo_Quote != null) {
			// Quote entries only point at Light or Hidden bitmaps, so they are nulled here rather
			// than released.
			for (int i = img_WeiBo_Quote.length - 1; i >= 0; i--) {
				img_WeiBo_Quote[i] = null;
			}
		}
		img_WeiBo_Quote = null;
		if (img_WeiBo_Light != null) {
			for (int i = img_WeiBo_Light.length - 1; i >= 0; i--) {
				// Each pooled bitmap is released by the same path it was loaded with, and the
				// value returned replaces the array entry.
				img_WeiBo_Light[i] = BmpUtil
						.releasBmpPool("image/"
								+ Const.WEIBO_ICONFILE_LIGHT[Const.WEIBO_SHOW[i]]);
			}
		}
		img_WeiBo_Light = null;
		if (img_WeiBo_Hidden != null) {
			for (int i = img_WeiBo_Hidden.length - 1; i >= 0; i--) {
				img_WeiBo_Hidden[i] = BmpUtil
						.releasBmpPool("image/"
								+ Const.WEIBO_ICONFILE_HIDDEN[Const.WEIBO_SHOW[i]]);
			}
		}
		img_WeiBo_Hidden = null;
		// Clearing the instance makes the next getInstance run initWeibo again, reloading the
		// bitmaps and the store values.
		cShareView = null;

	}

	public void isPointPressed(float downX, float downY) {
		isClickWeiBo = false;
		// The bounds are inclusive: with clickX 90 and clickEndX 246, a downX of 246 still counts.
		if (clickX <= downX && clickEndX >= downX && clickY <= downY
				&& clickEndY >= downY) {
			isClickWeiBo = true;
			Trace.i("LEN", "CShareView 被点击了");
		}
	}

	/* 元素控件滑动影响均不小，按下、弹起之间距离忽略 */
	public void isPointDraged(float moveX, float moveY) {
		// Any offset of 10 or more on either axis cancels the pending tap: moveX -12 cancels it,
		// while moveX 9 with moveY 9 does not.
		if ((Math.abs(moveX)) >= 10 || (Math.abs(moveY)) >= 10) {
			isClickWeiBo = false;
		}
	}

	public void isPointReleased(float upX, float upY) {

		if (isClickWeiBo) {
			// The release must also land inside the same box; the flag is cleared either way, so
			// one press opens at most one dialog.
			if (clickX <= upX && clickEndX >= upX && clickY <= upY
					&& clickEndY >= upY) {
				handler.sendEmptyMessage(SHOWDIALOG);
				Trace.i("LEN", "CShare 微博栏被点中进入dialog");
			}
			isClickWeiBo = false;
		}
	}
	
	public int getIconHeight(){
		// The first slot's bitmap stands for every icon; the result is 0 once onDestroy has
		// cleared the array.
		return img_WeiBo_Quote!=null ? img_WeiBo_Quote[0].getHeight() : 0;
	}
	
	public int getIconWidth(){
		return img_WeiBo_Quote!=null ? img_WeiBo_Quote[0].getWidth() : 0;
	}


}
