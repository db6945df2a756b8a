/*
 * Draws an add-contact button in the top-right corner of a canvas and turns a press-and-release
 * inside it into a contact-entry dialog. onTouchEvent reads press and release points from
 * KeyHandler and records in pressIndex whether the press landed on the button. On a matching
 * release it calls show, which posts a message so the dialog is built and shown on the main
 * looper. The dialog is created once and reused, and it checks the name and phone before passing
 * them to the listener. Its buttons keep it open on invalid input by toggling the dialog's private
 * showing flag through reflection, and one shared instance is held until onDestroy clears it.
 */
package com.garnetia.ui.mode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garnetia.R;
import com.garnetia.helper.db.UserManager;
import com.garnetia.service.CMainService;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;

import java.lang.reflect.Field;

public class CAddUserView{

	private static CAddUserView mCAddUserView = null;
	private Paint paint;
	private Paint paint_Bg_Rectf;
	private RectF rButton;
	/**
	 * Set to 0 when a press lands inside rButton and to -1 otherwise; a release only counts as a
	 * tap while it is 0.
	 */
	private int pressIndex = -1;
	private Bitmap bmpAddUser;
	private static final String adduser = StrUtil.getStringXML(R.string.addcontact);	
	private AlertDialog dialog;
	private EditText eName;
	private EditText ePhone;
	private IAddUserListener addUserListener;
	
	private Handler handler = null;
	private final static int SHOWDIALOG = 0;
	
	public CAddUserView () {
		init();
		// 创建handler
		createHandle();
	}
	private void init() {
		// 图标
		bmpAddUser = BmpUtil.getLibBmpPool("image/adduser.png");
	
		// 按钮画笔
		paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setTextSize(25);
		paint.setTextAlign(Paint.Align.LEFT);
		paint_Bg_Rectf = new Paint();
		paint_Bg_Rectf.setColor(0x28000000);
		paint_Bg_Rectf.setStyle(Paint.Style.FILL);
		
		// Sizes the button to fit icon plus label, reaching 15 px past the right screen edge and
		// 20 px above the top so those rounded corners fall off-screen. With mSW 720, a 100 px
		// label and a 40x40 icon: left 535, top -20, right 735, bottom 55.
		rButton = new RectF(CMainService.getInstance().mSW-45-paint.measureText(adduser)-bmpAddUser.getWidth(), -20,
					CMainService.getInstance().mSW+15, bmpAddUser.getHeight()+15);
	}

	/**
	* 得到实例对象
	*/
	public static CAddUserView getInstance() {
		if(mCAddUserView == null) {
			mCAddUserView = new CAddUserView();
		}
		return mCAddUserView;
	}
	
	private void createHandle(){
		if (handler == null) {
            // Bound to the main looper so show can be called from any thread while the dialog is
            // still built and shown on the UI thread.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                	switch (msg.what) {
					case SHOWDIALOG:
						showDialog();
						break;
				
					default:
						break;
					}
                    super.handleMessage(msg);
                }
            };
        }
	}
	/**
	 * 显示弹出框
	 */
	private void showDialog() {
		try{
			// Later calls reuse the built dialog, so any text left in the fields stays unless a
			// button or cancel cleared it.
			if(dialog != null){
				dialog.show();
			}else {
				// 加载对话框界面
				View view = InteractiveActivity.start.getLayoutInflater().inflate(R.layout.adduser, null);
				
				dialog = new AlertDialog.Builder(InteractiveActivity.start)
						.setIcon(R.drawable.adduser)
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dlgInterface, int whichButton) {	
						    	// 获取用户填写的信息
						    	Trace.i("Zero", "eName:" + eName.getText());
								Trace.i("Zero", "ePhone:" + ePhone.getText());
								String name = eName.getText()+"";
								String phone = ePhone.getText()+"";
								// 判断是否为空
								if(TextUtils.isEmpty(name)){
									CMainService.getInstance().showToast(
											StrUtil.getStringXML(R.string.nameRule));								
									try {
										// 标记为未显示，点击后对话框不关闭
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										//先要设置一下访问性
										field.setAccessible(true);
										field.set(dialog, false);
									} catch (SecurityException e1) {
										e1.printStackTrace();
									} catch (IllegalArgumentException e1) {
										e1.printStackTrace();
									} catch (NoSuchFieldException e1) {
										e1.printStackTrace();
									} catch (IllegalAccessException e1) {
										e1.printStackTrace();
									}
									
								}else if(phone.length() == 11 && phone.substring(0, 1).equals("1")) {
									// 发送添加请求
									try {							
										// The listener must have been set through
										// setIaddUserListener before the user confirms.
										addUserListener.addUser(name, phone);
										
										eName.setText("");
										ePhone.setText("");
									
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										//先要设置一下访问性
										field.setAccessible(true);
										// Setting the flag back to true lets the automatic dismiss
										// after this click close the dialog, even when an earlier
										// invalid entry had set it false.
										field.set(dialog, true);
									} catch (SecurityException e1) {
										e1.printStackTrace();
									} catch (IllegalArgumentException e1) {
										e1.printStackTrace();
									} catch (NoSuchFieldException e1) {
										e1.printStackTrace();
									} catch (IllegalAccessException e1) {
										e1.printStackTrace();
									}	
								}else {
									CMainService.getInstance().showToast(
											StrUtil.getStringXML(R.string.phoneRule));
									try {
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										//先要设置一下访问性
										field.setAccessible(true);
										field.set(dialog, false);
									} catch (SecurityException e) {
										e.printStackTrace();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (NoSuchFieldException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
								}
						    }
						}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dlgInterface, int whichButton) {
						    	eName.setText("");
								ePhone.setText("");
								
						    	try {
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									//先要设置一下访问性
									field.setAccessible(true);
									// Same restore as on success, so cancelling after a rejected
									// entry still closes the dialog.
									field.set(dialog, true);
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (NoSuchFieldException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
						    }
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {						
							@Override
							public void onCancel(DialogInterface dlgInterface) {
								// Back key or outside touch clears the inputs and closes the
								// dialog even if an invalid entry left mShowing false.
								eName.setText("");
								ePhone.setText("");
								try {
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
									dialog.dismiss();
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).create();
				dialog.setTitle(StrUtil.getStringXML(R.string.addusertitle));
				dialog.setView(view);
			
				// The fields are looked up after create but before the first show; the click
				// listeners read them only at click time, so they are set by then.
				eName = (EditText) view.findViewById(R.id.contactNameEditT);
				ePhone = (EditText) view.findViewById(R.id.contactPhoneEditT);

				dialog.show();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	public void show () {
		handler.sendEmptyMessage(SHOWDIALOG);
	}
	public boolean onTouchEvent() {
		// 添加联系人事件
		if (KeyHandler.isPointPressed()) {
			float x = KeyHandler.downPoint.x;
			float y = KeyHandler.downPoint.y;
			if (rButton.contains(x, y)) {
				pressIndex = 0;
			} else {
				pressIndex = -1;
			}
		}else if(KeyHandler.isPointReleased()) {
			float x = KeyHandler.upPoint.x;
			float y = KeyHandler.upPoint.y;
			// Both the press and the release must fall inside rButton; sliding out of the button
			// before lifting does nothing and returns false.
			if(pressIndex == 0 && rButton.contains(x, y)){
				// 是否已经获取了完整的通讯录数据
				if(!UserManager.getInstance().isReceivedOnceAllData()){
					CMainService.getInstance().showToast(
							StrUtil.getStringXML(R.string.addcontactError));
				}else {
					show();
				}				
				return true;
			}
		}
		return false;
		
	}
	
	/**
	* 绘制添加好友按钮
	*/
	public void drawAddUserBar(Canvas c) {
		GraphicsUtil.drawRoundRect(c, rButton, 15, 15, paint_Bg_Rectf);
		// The icon starts 15 px in from the button's left edge and the label 15 px after the icon,
		// so the label ends at mSW - 15. With the numbers above, the icon sits at 550 and the
		// label runs from 605 to 705.
		GraphicsUtil.drawBmp(c, bmpAddUser, 15+rButton.left, bmpAddUser.getHeight()+6, 36);
		GraphicsUtil.drawString(c, adduser, rButton.left+30+bmpAddUser.getWidth(), bmpAddUser.getHeight()+4, paint);
	} 

	public void setIaddUserListener(IAddUserListener iaddUserListener) {
		this.addUserListener = iaddUserListener;
	}
	
	public void onDestroy() {
		if(bmpAddUser != null) {
			// Returns the bitmap to the shared pool under the same key it was taken with, then the
			// field is cleared.
			bmpAddUser = BmpUtil.releasBmpPool("image/adduser.png");
			bmpAddUser = null;
		}
		
		paint = null;
		paint_Bg_Rectf = null;
		rButton = null;

		// Dropping the singleton makes the next getInstance build a fresh instance with a new
		// bitmap, paints and bounds.
		mCAddUserView = null;
	} 

}
