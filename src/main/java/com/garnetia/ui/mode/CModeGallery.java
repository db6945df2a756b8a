/*
 * Menu screen that draws a title bar and three image buttons. A touch press picks the button under
 * the finger, and a release over that same button acts on it. The first and third buttons push a
 * CNaviGalleryView for their index onto CStack. The second posts a message to a main-looper
 * Handler, which shows a cached two-choice dialog that launches either the camera (request 3023)
 * or the image picker (3021) through the shared activity. init loads pooled bitmaps and computes
 * the button rectangles, onDraw and onLogic use them every frame, and onDestroy releases the same
 * pool keys.
 */
package com.garnetia.ui.mode;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.garnetia.R;
import com.garnetia.localInteract.Const;
import com.garnetia.mode.ui.CPhonePic;
import com.garnetia.service.CMainService;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviGalleryView;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.MyUtil;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片展示模块
 */
public class CModeGallery extends CTemplateView {
    /**
     * Title text and hint line, both drawn to the right of the title image in onDraw.
     */
    private static final String s_Title = StrUtil.getStringXML(R.string.gallerytitle);
    private static final String s_Tishi = StrUtil.getStringXML(R.string.gallerytishi);
    /**
     * Message code that tells the main-thread handler to show the picture dialog.
     */
    private static final int SHOWDIALOG = 0;
    private int mSW;
    private int mSH;
    /**
     * Bitmap names for each button; only column 0 is loaded, drawn and released, and the row order
     * matches the INDEX_ constants.
     */
    private static final String itemName[][] = {
        { "gallery_bless1.png", "gallery_bless2.png" },
        { "gallery_picture1.png", "gallery_picture2.png" },
        { "gallery_letter1.png", "gallery_letter2.png" } };
    private static final int INDEX_BLESS = 0;
    private static final int INDEX_PICTURE = 1;
    private static final int INDEX_LETTER = 2;
    private static final int INDEX_COUNT = 3;
    private Bitmap img_Title;
    private Bitmap img_TitleBottom;
    private Bitmap img_item[];
    private RectF rItem[];
    /**
     * Button index taken on touch press, or -1 when no press is pending; every release resets it
     * to -1.
     */
    private int n_selectIndex = -1;
    /**
     * Built on the first showDialog call and reused after that.
     */
    private AlertDialog dialog;
    private SimpleAdapter listItemAdapter;
    private Paint mTitlePaint1;
    private Paint mTitlePaint2;

    /**
     * Created once by createHandle and bound to the main looper, so handleMessage runs on the main
     * thread.
     */
    private Handler handler = null;
    public CModeGallery() {
        init();
    }

    private void init() {
        // mSW is used below to center each button horizontally.
        mSW = CMainService.getInstance().mSW;
        mSH = CMainService.getInstance().mSH;
        img_Title = BmpUtil.getLibBmpPool("image/" + "hongdi_dwz05.png");
        img_TitleBottom = BmpUtil.getLibBmpPool("image/" + "hongdi01.png");

        img_item = new Bitmap[INDEX_COUNT];
        rItem = new RectF[INDEX_COUNT];
        for (int i = 0; i < INDEX_COUNT; ++i) {
            img_item[i] = BmpUtil.getLibBmpPool("image/" + itemName[i][0]);
            // Buttons stack below the title bar at top = barHeight + 60 + i * (barHeight + 15) and
            // are centered horizontally. With a 100 px bar, a 480 px screen and a 200 px button,
            // button 0 spans x 140..340 from y 160, and button 1 starts at y 275.
            int y = img_TitleBottom.getHeight()+15*4;
            y += i * (img_TitleBottom.getHeight() + 15);
            rItem[i] = new RectF((mSW - img_item[i].getWidth()) / 2.0F, y, (mSW + img_item[i].getWidth()) / 2.0F, y
                    + img_item[i].getHeight());
        }

        // The handler must exist before onLogic can post SHOWDIALOG.
        createHandle();
        //获取图片选择内容的的图片
        img_Icon = new Bitmap[Const.PIC_ICON.length];
        // Each Const.PIC_ICON entry is loaded from the pool here and released under the same key
        // in onDestroy.
        for (int i = 0; i < Const.PIC_ICON.length; i++) {
            img_Icon[i] = BmpUtil.getLibBmpPool("image/"+Const.PIC_ICON[i]);
        }

        // Grey paint for the title line and red paint for the hint; both are 22 px and
        // left-aligned.
        mTitlePaint1 = new Paint();
        mTitlePaint1.setColor(0xff666666);
        mTitlePaint1.setStyle(Paint.Style.FILL);
        mTitlePaint1.setStrokeWidth(6);
        mTitlePaint1.setTextSize(22);
        mTitlePaint1.setTextAlign(Paint.Align.LEFT);
        mTitlePaint1.setAntiAlias(true);

        mTitlePaint2 = new Paint();
        mTitlePaint2.setColor(0xffaf2717);
        mTitlePaint2.setStyle(Paint.Style.FILL);
        mTitlePaint2.setStrokeWidth(6);
        mTitlePaint2.setTextSize(22);
        mTitlePaint2.setTextAlign(Paint.Align.LEFT);
        mTitlePaint2.setAntiAlias(true);
    }

    @Override
    public void onBack() {
        // With other views beneath, pop back to them; as the only view left, stop the game view,
        // finish the activity and release this screen's bitmaps.
        if (CStack.getInstance().getStackSize() > 1) {
            CStack.getInstance().back();
        } else {
            InteractiveActivity.gv.setRun(false);
            InteractiveActivity.start.finish();
            onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        // Releases exactly the keys init took from the pool; the arrays are null afterwards, so
        // the view must not be drawn again.
        img_Title = BmpUtil.releasBmpPool("image/" + "hongdi_dwz05.png");
        img_TitleBottom = BmpUtil.releasBmpPool("image/" + "hongdi01.png");
        for (int i = 0; i < INDEX_COUNT; ++i) {
            img_item[i] = BmpUtil.releasBmpPool("image/" + itemName[i][0]);
        }
        img_item = null;
        rItem = null;

        for (int i = 0; i < Const.PIC_ICON.length; i++) {
            img_Icon[i] = BmpUtil.releasBmpPool("image/" + Const.PIC_ICON[i]);
        }
        img_Icon = null;
    }

    private void drawItem(Canvas c) {
        // Drawn from last to first, so button 0 ends up on top where rectangles overlap.
        for (int i = INDEX_COUNT - 1; i >= 0; --i) {
            GraphicsUtil.drawBmp(c, img_item[i], rItem[i].left, rItem[i].top);
        }
    }

    @Override
    public void onDraw(Canvas c) {
        // Layer order is background fill, title bar, title image at (30,30), then the two text
        // lines, and finally the buttons. The text lines sit 50 px right of the image width, at 82
        // and 112 px below the image height.
        c.drawColor(0xfff2eee8);
        GraphicsUtil.drawBmp(c, img_TitleBottom, 0, 0);
        GraphicsUtil.drawBmp(c, img_Title, 30, 30);

        GraphicsUtil.drawString(c, s_Title, img_Title.getWidth() + 50,
                img_Title.getHeight()+30+52, mTitlePaint1);
        GraphicsUtil.drawString(c, s_Tishi, img_Title.getWidth() + 50,
                img_Title.getHeight()+30+82, mTitlePaint2);

        drawItem(c);
    }

    @Override
    public void onHide(Bundle bundle) {

    }

    @Override
    public boolean onLogic() {
        // Key code 2 acts as back, with the same branching as onBack but without calling
        // onDestroy; returning true marks the frame as handled.
        if (KeyHandler.isKeyPressed(2)) {
            if (CStack.getInstance().getStackSize() > 1) {
                CStack.getInstance().back();
            } else {
                InteractiveActivity.gv.setRun(false);
                InteractiveActivity.start.finish();
            }
            return true;
        }
        if (KeyHandler.isPointPressed()) {
            float x = KeyHandler.downPoint.x;
            float y = KeyHandler.downPoint.y;
            // Where rectangles overlap, the highest index that contains the point wins, because
            // the loop keeps overwriting.
            for (int i = 0; i < INDEX_COUNT; ++i) {
                if (rItem[i].contains(x, y)) {
                    n_selectIndex = i;
                }
            }
        }
        if (KeyHandler.isPointDraged()) {
        }
        // The action fires only if the release lands inside the button the press chose. For
        // example, pressing in button 1 and releasing in button 2 does nothing, and the selection
        // is cleared.
        if (KeyHandler.isPointReleased()) {
            float x = KeyHandler.upPoint.x;
            float y = KeyHandler.upPoint.y;
            if (n_selectIndex == INDEX_BLESS && rItem[INDEX_BLESS].contains(x, y)) {
                CNaviGalleryView cgv = new CNaviGalleryView(INDEX_BLESS);
                CStack.getInstance().push(cgv, null, null);
            } else if (n_selectIndex == INDEX_PICTURE && rItem[INDEX_PICTURE].contains(x, y)) {
                handler.sendEmptyMessage(SHOWDIALOG);//发消息去调出对话框
            } else if (n_selectIndex == INDEX_LETTER && rItem[INDEX_LETTER].contains(x, y)) {
                CNaviGalleryView cgv = new CNaviGalleryView(INDEX_LETTER);
                CStack.getInstance().push(cgv, null, null);
            }
            n_selectIndex = -1;
        }

        return false;
    }

    @Override
    public void onPreDraw(Canvas c) {

    }

    @Override
    public void onShow(Bundle bundle) {
    }

    void createHandle() {
        // The guard keeps a single handler even if this is called again.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(final Message msg) {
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

    private  void showDialog(){
        try {
            // Later calls reuse the dialog built the first time; the builder's show() returns the
            // dialog that gets cached in the field.
            if (dialog != null) {
                dialog.show();
            } else {
                dialog = new AlertDialog.Builder(InteractiveActivity.start)
                .setTitle("分享图片选择")
                .setItems(Const.PIC_MESSAGE, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 of Const.PIC_MESSAGE starts the camera and row 1 the picker; any
                        // other row only dismisses. Here dialog is the listener's parameter, not
                        // the field.
                        switch (which) {
                        case 0:
                            doTakePhoto();
                            Trace.i("LEN","选择了第1项");
                            break;
                        case 1:
                            PhotoPickIntent();
                            Trace.i("LEN","选择了第2项");
                            break;
                        default:
                            break;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).show();
            }
        } catch (Exception e) {
            // Any exception while building or showing is printed and ignored, leaving the screen
            // as it was.
            e.printStackTrace();
        }
    }

    /**
     * Builds the same two choices as a ListView with an icon and title per row, or returns null if
     * building fails. The adapter is made once and bound to the list present at that time; a click
     * dismisses the cached dialog if there is one.
     */
    public View createDialog(){
        try {
            Context context = InteractiveActivity.start;
            // listView创建
            ListView listView = new ListView(context);
            listView.setCacheColorHint(0);// 防止拖动时黑色背景
            if ( list_Data == null ) {
                list_Data = new ArrayList<HashMap<String, Object>>();
            }
            list_Data  = getItemList() ;
            if (listItemAdapter == null) {
                listItemAdapter = new SimpleAdapter(context, list_Data, R.layout.list_pic, new String[] {
                        "ItemImage_Pic", "ItemTitle_Pic" }, new int[] { R.id.ItemImage_Pic, R.id.ItemTitle_Pic});
            }
            listView.setAdapter(listItemAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                    case 0:
                        doTakePhoto();
                        Trace.i("LEN","选择了第1项");
                        break;
                    case 1:
                        PhotoPickIntent();
                        Trace.i("LEN","选择了第2项");
                        break;
                    default:
                        break;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            return listView;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;

    }

    private ArrayList<HashMap<String, Object>> list_Data = null;
    Bitmap[] img_Icon = null;
    int[] img_IconId = {  android.R.drawable.ic_menu_camera, android.R.drawable.ic_menu_gallery };
    /**
     * One row per Const.PIC_MESSAGE entry, pairing its text with the system icon at the same index
     * in img_IconId, so PIC_MESSAGE may hold at most two entries.
     */
    private ArrayList<HashMap<String, Object>> getItemList(){
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < Const.PIC_MESSAGE.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // 加入图片
            map.put("ItemImage_Pic", img_IconId[i]);
            map.put("ItemTitle_Pic", Const.PIC_MESSAGE[i]);
            listItem.add(map);
        }
        return listItem;
    }



    /**
     * 拍照方法
     */
    protected void doTakePhoto() {
        // Only ActivityNotFoundException is caught; any other exception reaches the caller, here
        // the dialog's click listener.
        try {
            File fileDir = MyUtil.getCachePicFolder();// 获取默认存储文件夹

            // A millisecond timestamp gives each capture a new name of the form <millis>.jpg.
            String str = System.currentTimeMillis() + ".jpg";
            Trace.i("LEN", "-------------str=" + str);// 图片名称

            String fileDirStr = fileDir.getPath();
            // Appends a slash unless the path already ends in one, so fileDirStr + str gives the
            // same path as the File built below.
            if (fileDirStr.lastIndexOf("/") != fileDirStr.length() - 1) {
                fileDirStr = fileDirStr+"/";
            }
            File file = new File(fileDir, str); // 获取图片实例
            // Removes any file of that name so the camera writes a fresh one.
            if (file.exists()) {// 存在删除

                file.delete();

            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            // Request code 3023 comes back in the activity's onActivityResult, separating camera
            // results from picker results (3021). If no camera app exists, the path is not set
            // and a short message is shown.
            InteractiveActivity.start.startActivityForResult(intent, 3023);
            CPhonePic.getInstance().setImgPath(fileDirStr+str);// 设置图片名称路径

        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            Toast.makeText(InteractiveActivity.start, "未找到相机应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从文件选择
     */
    private void PhotoPickIntent() {
        // A missing picker app is caught here so it does not throw into the click listener.
        try {
            // Asks for an item from the external images store, limited to image MIME types; the
            // result returns to the activity under request code 3021.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            InteractiveActivity.start.startActivityForResult(intent, 3021);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            Toast.makeText(InteractiveActivity.start, "未找到图片选择应用", Toast.LENGTH_SHORT).show();
        }
    }




}
