/*
 * Splash screen that builds a full-screen background bitmap once in the constructor, draws it
 * every frame, and then hands over to the navigation screen. The image comes from the SD card
 * entry "index_bg" when the card is ready and the entry exists and decodes; otherwise it comes
 * from the bundled image/indexPic.jpg. onLogic calls gotoInteractive after 2000 ms or on a tap
 * release; this sets switched, calls CStack.back() and pushes a new CNaviTopView. The static cmi
 * points at the live instance until onDestroy.
 */
package com.garnetia.ui.mode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import com.garnetia.helper.rms.RMS;
import com.garnetia.service.CMainService;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.ui.navigation.CNaviTopView;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.MyUtil;
import com.garnetia.util.Trace;

public class CModeIndexView extends CTemplateView
{
    private Bitmap img_Bg = null;
    /**
     * Scale applied to the source image: the larger of the width and height ratios, so both scaled
     * sides reach at least the screen size.
     */
    private float mZoomX;

    private static final int gotoNextTime = 2000;
    private long tims = 0;
    /**
     * Set by gotoInteractive; once it is true, onLogic skips key and touch input.
     */
    private boolean switched = false;
    /**
     * Set by the constructor and cleared in onDestroy.
     */
    public static CModeIndexView cmi = null;
    public CModeIndexView()
    {
        init();
        cmi = this;
    }

    private void init()
    {
        try
        {
            Trace.i("Sam", " CModeIndexView init........");
            if (MyUtil.sdCardIsReady())
            {
                Trace.i("Sam", " sdCardIsReady init........");
                if (MyUtil.getImgFile("index_bg"))
                {
                    Trace.i("Sam",
                            " sdCardIsReady KEY_IMG_BG exist");
                    Bitmap tempBitmap = MyUtil.getSdBitMap("index_bg");
                    boolean fromPool = false;
                    // If the SD entry does not decode, this writes record (8000, 0) to the named
                    // RMS store and falls back to the bundled image. fromPool then tells the code
                    // below to release that pool key after scaling.
                    if (tempBitmap == null) {
                        RMS rms = new RMS(CMainService.getInstance().appContext,"FLYSPRITE@LASTCHECKTIMELEN");
                        rms.addRecord(8000,0);
                        tempBitmap = BmpUtil.getLibBmpPool("image/indexPic.jpg");
                        fromPool = true;
                    }
                    // Example: a 480x800 image on a 720x1280 screen gives zmx 1.5 and zmy 1.6, so
                    // mZoomX is 1.6.
                    float zmx = (float) CMainService.getInstance().trueSW / tempBitmap.getWidth();
                    float zmy = (float) CMainService.getInstance().trueSH / tempBitmap.getHeight();
                    mZoomX = Math.max(zmx, zmy);
                    Trace.i("Sam", "zmx =" + zmx + ", zmy = " + zmy);
                    img_Bg = BmpUtil.creatflipImage(tempBitmap, mZoomX, true);
                    if (fromPool) {
                        BmpUtil.releasBmpPool("image/indexPic.jpg");
                    }
                }else {
                    Trace.i("Sam",
                            " sdCardIsReady KEY_IMG_BG not exist");
                    Bitmap tempBitmap = BmpUtil.getLibBmpPool("image/indexPic.jpg");

                    float zmx = (float) CMainService.getInstance().trueSW / tempBitmap.getWidth();
                    float zmy = (float) CMainService.getInstance().trueSH / tempBitmap.getHeight();
                    mZoomX = Math.max(zmx, zmy);
                    Trace.i("Sam", "zmx =" + zmx + ", zmy = " + zmy);
                    img_Bg = BmpUtil.creatflipImage(tempBitmap, mZoomX, true);
                    BmpUtil.releasBmpPool("image/indexPic.jpg");
                }
            }else {
                Trace.i("Sam",
                        "SD卡没未插入!");
                Bitmap tempBitmap = BmpUtil.getLibBmpPool("image/indexPic.jpg");
                float zmx = (float) CMainService.getInstance().trueSW / tempBitmap.getWidth();
                float zmy = (float) CMainService.getInstance().trueSH / tempBitmap.getHeight();
                mZoomX = Math.max(zmx, zmy);
                Trace.i("Sam", "zmx =" + zmx + ", zmy = " + zmy);
                img_Bg = BmpUtil.creatflipImage(tempBitmap, mZoomX, true);
                BmpUtil.releasBmpPool("image/indexPic.jpg");
            }
            System.gc();//释放内存
            Trace.i("Sam", "img_Bg == null "+(img_Bg==null));
            // Last retry with the bundled image if every branch above left no bitmap.
            if (img_Bg == null) {
                Bitmap tempBitmap = BmpUtil.getLibBmpPool("image/indexPic.jpg");

                float zmx = (float) CMainService.getInstance().trueSW / tempBitmap.getWidth();
                float zmy = (float) CMainService.getInstance().trueSH / tempBitmap.getHeight();
                mZoomX = Math.max(zmx, zmy);
                Trace.i("LEN", "zmx =" + zmx + ", zmy = " + zmy);
                img_Bg = BmpUtil.creatflipImage(tempBitmap, mZoomX, true);
                BmpUtil.releasBmpPool("image/indexPic.jpg");
            }
            // Start of the 2000 ms countdown. If init throws before this line, tims stays 0 and
            // logicTime switches on the first frame.
            tims = System.currentTimeMillis();
        }catch (Exception e) {
            Trace.e("LEN", "CmodeIndexView init 异常 "+e);
        }
    }
    @Override
    public void onCreat()
    {
        if (!getIsCreated())
        {
        }
        super.onCreat();
    }

    @Override
    public void onDraw(Canvas c)
    {
        drawBg(c);
    }

    private void drawBg(Canvas c)
    {
        // If drawing throws, the screen skips straight to the navigation screen.
        try {
            c.drawBitmap(img_Bg, 0, 0,null);
        }catch (Exception e) {
            Trace.e("LEN", "CmodeIndexView 异常 "+e);
            gotoInteractive();
        }
    }

    @Override
    public void onHide(Bundle bundle)
    {

    }

    @Override
    public boolean onLogic()
    {
        try {
            // Runs before the switched guard, so the timeout is checked on every frame.
            logicTime();
            if (switched) {
                return false;
            }
            if (KeyHandler.isKeyPressed(2)) {
                if (CStack.getInstance().getStackSize() > 1) {
                    CStack.getInstance().back();
                } else {
                    InteractiveActivity.gv.setRun(false);
                    InteractiveActivity.start.finish();
                    onDestroy();
                }
                return true;
            }
            // A tap counts only on a frame that has a release and no press.
            if (!KeyHandler.isPointPressed() && KeyHandler.isPointReleased()) {
                gotoInteractive();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void logicTime()
    {
        // Elapsed time since init; at 2000 ms or more the switch happens.
        if (System.currentTimeMillis() - tims >= gotoNextTime) {
           Trace.i("LEN","logicTime 被调用了");
            gotoInteractive();
        }
    }
    @Override
    public void onShow(Bundle bundle)
    {

    }

    @Override
    public void onPreDraw(Canvas c)
    {

    }

    @Override
    public void onDestroy()
    {
        try {
            Trace.i("Sam", "cmodeindexview onDestroy...");
            // img_Bg is recycled here rather than released to the pool, and cmi is cleared so the
            // static no longer points at this view.
            if (img_Bg != null) {
                img_Bg.recycle();
            }
            img_Bg = null;
            cmi = null;
            System.gc();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void gotoInteractive()
    {
        Trace.i("LEN", "gotoInteractive");
        // Set first, so onLogic stops handling input from the moment the stack changes.
        switched = true;
        CStack.getInstance().back();// 进入到第一界面了
        Trace.i("LEN", "back");
        CNaviTopView cnt = new CNaviTopView();
        Trace.i("LEN", "new CNaviTopView()");
        CStack.getInstance().push(cnt, null, null);
        Trace.i("LEN", "push");

    }

    @Override
    public void onBack()
    {

    }

}
