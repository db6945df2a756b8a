/*
 * Singleton whose main-looper Handler takes two messages, each with a share-list position in arg1:
 * what 1000 marks that list item as bound in CShareView. What 1001 opens a confirmation dialog
 * labelled with the account's title and a value read from RMS. Confirming clears that CShare's
 * authorization and marks the item unbound. Callers fetch the handler through getMyHandle and send
 * messages to it.
 */
package com.garnetia.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetia.helper.rms.RMS;
import com.garnetia.localInteract.Const;
import com.garnetia.service.CMainService;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.util.Trace;

public class MsgCallbackDialog {
	/**
	 * Created on the first getInstance call, then reused.
	 */
	private static MsgCallbackDialog msgDialog = null;
	/**
	 * Bound to the main looper, so dialogs and list updates run on the UI thread whichever thread
	 * sends the message.
	 */
	private Handler myHandle = null;
	/**
	 * Position the open dialog acts on; the confirm listener reads it at click time, so a later
	 * showDialog call replaces it.
	 */
	int n_Index;
	RMS rms = null;
	private MsgCallbackDialog() {
		createHandle();
	}

	/**
	 * single
	 * 
	 * @return
	 */
	public static MsgCallbackDialog getInstance() {
		if (msgDialog == null) {
			msgDialog = new MsgCallbackDialog();
		}
		return msgDialog;
	}

	private void createHandle() {
		if (myHandle == null) {
			myHandle = new Handler(Looper.getMainLooper())
					{
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {

							case 1000:
								CShareView.getInstance().updateListItem(
										msg.arg1, true);
								break;
							case 1001:
								showDialog(msg.arg1);
								break;

							}
							super.handleMessage(msg);
						}
					};
		}
	}

	/**
	 * 显示对话框
	 */
	private void showDialog(int n_Indexs) {
		n_Index = n_Indexs;
		String my = null;
		// Closes any store left open before opening a fresh one for this lookup.
		if (rms != null) {
			rms.closeRMS();
		}		rms = null;
		rms = new RMS(CMainService.getInstance().appContext,
				"FLYSPRITE@WEIBO_2.4");
		// The WEIBO_SHOW entry at this position picks both the title and the RMS key. If
		// WEIBO_SHOW[n_Indexs] is 2, the text is title 2, a colon and the value stored under 204.
		my = Const.WEIBO_ITEM_TITLE[(Const.WEIBO_SHOW[n_Indexs])] + ":";
		switch (Const.WEIBO_SHOW[n_Indexs]) {
		case 0:
			my = my + rms.getStringofRMS(106);
			break;
		case 1:
			my = my + rms.getStringofRMS(405);
			break;
		case 2:
			my = my + rms.getStringofRMS(204);
			break;
		case 3:
			my = my + rms.getStringofRMS(304);
			break;
		// Other entries show only the title and colon.
		default:
			break;
		}
		// The text is built by now, so the store is closed before the dialog appears.
		if (rms != null) {
			rms.closeRMS();
		}		rms = null;
		// Uses InteractiveActivity.start as its context, so that activity must be set when message
		// 1001 arrives.
		AlertDialog dlg = new AlertDialog.Builder(InteractiveActivity.start)
				.setTitle("温馨提示").setMessage("请问确定要清除此账号信息吗？\n" + my)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					// The authorization list is indexed by the same position, so the CShare at
					// n_Index is cleared and its row redrawn as unbound.
					@Override
					public void onClick(DialogInterface dlgInterface, int arg1) {
						((CShare) CShareControl.getInstance()
								.getList_Authorize().get(n_Index))
								.clearAuthorize();
						CShareView.getInstance().updateListItem(n_Index, false);
						CMainService.getInstance().showToast("取消绑定成功");

					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlgInterface, int arg1) {

						Trace.i("LEN", "点击了温馨提示的取消");

					}

				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Dismissing the dialog leaves the account untouched, as the negative button
					// does.
					@Override
					public void onCancel(DialogInterface dlgInterface) {
					}
				}).create();
		dlg.show();

	}

	public Handler getMyHandle() {
		return myHandle;
	}

	/**
	 * 创建对话框内容
	 * 
	 * @return
	 */
	private View getDialogView(String userName) {

		// Nests a vertical root holding a question layout and a second layout. The question layout
		// receives both the prompt and the user-name texts, and each inner layout has 20 px of top
		// padding.
		LinearLayout father = setLinearLayoutHVM(InteractiveActivity.start, 1,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lp_father = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		father.setLayoutParams(lp_father);

		LinearLayout question = setLinearLayoutHVM(InteractiveActivity.start, 1,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lp_question = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		question.setLayoutParams(lp_question);
		question.setPadding(0, 20, 0, 0);
		TextView t = new TextView(InteractiveActivity.start);
		t.setText("请问确定要清除此账号信息吗？");
		t.setTextSize(19);
		question.addView(t);

		LinearLayout userL = setLinearLayoutHVM(InteractiveActivity.start, 1,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams lp_userL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		userL.setLayoutParams(lp_userL);
		userL.setPadding(0, 20, 0, 0);
		TextView userT = new TextView(InteractiveActivity.start);
		userT.setText(userName);// 用户名
		userT.setTextSize(19);
		question.addView(userT);

		father.addView(question);
		father.addView(userL);
		return father;
	}

	/**
	 * Passes the second argument straight to setOrientation, where 1 is LinearLayout.VERTICAL.
	 */
	private LinearLayout setLinearLayoutHVM(Context context, int LinarLayoutHV,
			int modeH_V_M) {
		LinearLayout father = new LinearLayout(context);
		father.setOrientation(LinarLayoutHV);
		father.setGravity(modeH_V_M);
		return father;
	}
}
