/*
 * Shows people from the shared recommend list grouped under A–Z and "#" headers. The user ticks
 * people with taps, then either sends each ticked number an invite SMS or hands the ticks back to
 * the previous screen, depending on the constructor flag. onShow buckets the people by the first
 * letter of their pinyin, sorts each bucket and lays it out in al_Paint as fixed rectangles
 * starting at p_ShowListY. Scrolling never moves those rectangles: p_PaintListY is added to every
 * y when drawing and subtracted when hit-testing. Each frame, onLogic routes touches to the bottom
 * button, the letter strip or the list, then moves the list and recomputes the rows to draw.
 * hashMap_Select, keyed by phone number, holds the current ticks and feeds the button label count.
 */
package com.garnetia.ui.mode;

import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.garnetia.R;
import com.garnetia.helper.db.CContactTable;
import com.garnetia.helper.db.UserManager;
import com.garnetia.mode.ui.CRecommendFriendBean;
import com.garnetia.mode.ui.CRecommendFriendList;
import com.garnetia.mode.ui.CRecommendStaticBean;
import com.garnetia.mode.ui.CUserDataBean;
import com.garnetia.mode.ui.CUserDataBeanList;
import com.garnetia.service.CMainService;
import com.garnetia.sms.SmsConnection;
import com.garnetia.ui.CStack;
import com.garnetia.ui.CTemplateView;
import com.garnetia.ui.InteractiveActivity;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.Config;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.KeyHandler;
import com.garnetia.util.PinyingUtil;
import com.garnetia.util.SortList;
import com.garnetia.util.StrUtil;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Registers itself with CAddUserView as the add-user listener and publishes itself in crf, so
 * addUser callbacks reach the most recently constructed view.
 */
public class CModeRecommendFriendView extends CTemplateView implements IAddUserListener {

    /**
     * Static handle to the live view; onDestroy sets it back to null.
     */
    public static CModeRecommendFriendView crf = null;

    /* 容器类 */
    ArrayList<CRecommendFriendBean> al_Paint = null;

    /* 字母索引 区域 */
    private ArrayList<CRecommendFriendBean> al_Select = null;

    /* 开始索引 */
    ArrayList<Float> al_Index = null;

    /* 当前位置索引 */
    ArrayList<Integer> al_NowIndex = null;

    /* 画笔 */
    private Paint paintList;
    /**
     * Paints for the header text and the header background; the background colour is
     * n_ColorTitleBG.
     */
    private Paint paintTitle;
    private Paint paintTitleBg;
    private Paint paintListBg;

    /* 移动 */
    private boolean bl_Move = false;
    private boolean bl_Event = true;

    /* TEXT */
    private int n_MessageSpacing = 10;
    private int n_MessageLineSpacing = 40;

    /**
     * Scroll offset added to every row's y when drawing. It is 0 at the top and negative as the
     * list moves up. Drag and fling clamp it to the range from -n_MoveHeight to 0.
     */
    private float p_PaintListY;
    /**
     * Position from the previous drag event, not the current one, so on release the distance to
     * the up point approximates the last step of the finger and sets the fling speed.
     */
    private float n_MoveY;
    private float n_MoveX;

    /* 间距 */
    private int N_TITLEHEIGHT = 60;
    /**
     * Fixed heights of a letter header row and a person row, in pixels; layout and text baselines
     * both use them.
     */
    private int N_MESSAGEHEIGHT = 70;

    /* 有效事件 */
    private boolean bl_Effective = false;

    /* 翻卷 */
    private boolean bl_Scroll = false; // 是否惯性滚动
    /**
     * Pixels added to p_PaintListY per frame while flinging; the sign gives the direction.
     */
    private int n_MoveSpeed = 0; // 移动的速度 大的时候才有效
    private int n_SlowDown = 5; // 减速
    /**
     * Minimum last-step distance on release, in pixels, that starts a fling; smaller steps just
     * end the drag.
     */
    private int n_ScrollRange = 20; // 翻卷的范围
    private float n_MaxSpeed = 40; // 翻卷 的最大速度
    /**
     * Number of frames the fling keeps full speed before it starts to slow down.
     */
    private int n_MoveCount = 0; // 移动的次数
    private boolean bl_Positive; // 是否向正方向滚动

    /* 回弹 */
    private int n_UpMoveCount = 0;
    /**
     * Per-frame bounce-back step, kept negative so the list moves back toward an offset of 0.
     */
    private float n_UpSpeed = 0;

    /* 最大点 开始显示 结束 显示 */
    private float n_MoveHeight = 0;
    /**
     * n_BeginShow and n_EndShow bound the al_Paint indices that are drawn and hit-tested.
     * n_NowShow is the row the window is centred on.
     */
    private int n_BeginShow = 0;
    private int n_EndShow = 0;
    private int n_NowShow = 0;

    /* 当前 距离 点 */
    private float p_ShowListY;          // 列表起始 y轴
    /**
     * Left x of header text; person text is instead placed 25 px inside each row's own rectangle.
     */
    private float p_ShowListX;          // 列表展示 x轴

    /* 一些点击 */
    private int n_IndexOf;              //点击位置

    /**
     * Width equal to two thirds of the screen width, set in reset.
     */
    private int n_MessageWidth = 0;

    /* 当前位置前后显示数量 */
    private final int SHOW_LIST = 15;

    private Bitmap img_bg = null;

    /* String序号 */
    private LinkedHashMap<String, CRecommendFriendList> hashMap = null;
    /**
     * Letter keys in display order. Both the list layout and the 27-cell letter strip walk this
     * array, so al_Index and al_NowIndex line up with it.
     */
    private String[] INDEX_CHAR = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /* 回弹滚动 */
    private boolean bl_UpScrol = false;

    /* 按下项 高亮 */
    private boolean bl_ShowListBg = false;

    /* 顶部 */
    private float p_TitleY;            //Title 坐标
    /**
     * Top-left position of the page title image drawn by drawTitles.
     */
    private float p_TitleX;

    /* 选中 */
    private int n_ButtonItem = -1;

    /* 选择 */
    private Paint paintSelect;
    /**
     * Left edge of the letter strip, 30 px in from the right screen edge. p_SelectY is its top,
     * and f_SelectHeight is the height of one letter cell.
     */
    private float p_SelectX;
    private float p_SelectY;
    /**
     * Gaps kept above and below the letter strip; reset divides the remaining screen height by 26
     * to get the cell height.
     */
    private int n_SelectSetOffUpY = 170;
    private int n_SelectSetOffDownY = 150;
    private float f_SelectHeight;

    /**
     * Letter cell currently under the finger, and the last one jumped to. Comparing them stops
     * repeated jumps while the finger stays inside one letter. Both go back to -1 on release.
     */
    private int n_IndexSelect = -1;
    private int n_IndexSelectSave = -1;
    /**
     * True while a gesture that began on the letter strip is in progress; drags and releases are
     * then routed to the strip handlers.
     */
    private boolean bl_Select = false;

    /**
     * Running position in al_Paint during layout. Each header and person stores it, so in a fresh
     * build a bean's n_Count equals its index in al_Paint.
     */
    private int n_Count = 0;

    /* 被选择的 */
    private HashMap<String, CRecommendFriendBean> hashMap_Select = null;
    /**
     * People ticked because the incoming Bundle named them, keyed by phone. onBack returns this
     * set rather than the current ticks.
     */
    private HashMap<String, CRecommendFriendBean> hashMap_SelectSourse = null;

    private Paint paintListDFBg = null;


    /* 图片 */
    private Bitmap img_TitleBG = null;
    private Bitmap img_Title = null;
    /**
     * Two check-box images per row: index 0 for unticked and index 1 for ticked.
     */
    private Bitmap[] img_SelectKuang = null;

    /* 列表TEXT */
    private String TEXT_SENDMESSAGE = StrUtil.getStringXML(R.string.recommendTofriend);
    private String TEXT_READYMESSAGE = StrUtil.getStringXML(R.string.blessingsFriend);

    /**
     * Intro text above the list, chosen by mode in reset and wrapped into ss_Messages by
     * n_MaxWidth.
     */
    private String s_Message = TEXT_SENDMESSAGE;
    private String[] ss_Messages = null;
    private Paint paint_Message;

    /* 消息 坐标 */
    private float p_MessageX;
    private float p_MessageY;
    private float n_MaxWidth;

    /* 首字符选择 */
    private Bitmap img_SelectTitleKuang = null;
    /**
     * Turns on the large centred letter overlay while the finger is on the letter strip.
     */
    private boolean is_ShowTitleKuang = false;
    private Paint paintSelectTitle;

    /* 按钮 */
    private Bitmap[] img_Button = null;
    private String TEXT_SEND = StrUtil.getStringXML(R.string.sendButtonMessage);
    private String TEXT_READY = StrUtil.getStringXML(R.string.readyButtonMessage);
    /**
     * Format string that takes the selection count; s_ButtonMessageShow holds the formatted label
     * and is refreshed after every change to hashMap_Select.
     */
    private String s_ButtonMessage = TEXT_SEND;
    private String s_ButtonMessageShow = null;
    private Paint paint_ButtonMessage;
    /**
     * is_SelectButtonRect means the press began inside the bottom bar. is_SelectButtonShow means
     * it landed on the button's vertical band and has not moved 15 px or more; it draws the
     * pressed image and is required for the button to act on release.
     */
    private boolean is_SelectButtonRect = false;
    private boolean is_SelectButtonShow = false;

    private RectF rect_Button;
    private Paint paint_RectButton;

    /**
     * Height of the bottom bar that holds the confirm button, measured up from the screen bottom.
     */
    private int n_RectButtonHeight = 95;

    /**
     * Gap between consecutive person rows in one letter group; the first row sits directly under
     * its header.
     */
    private int n_SetOffY = 2;

    private Bitmap img_Select = null;
    /**
     * Translucent pill drawn behind the letter strip during a strip gesture, covering from just
     * above the first cell to the bottom of the last.
     */
    private RectF rect_Select;
    private Paint paint_SelectBG;

    /* TitleBG */
    private int n_ColorListDFBG = 0xffaea9a1;
    /**
     * Background colours of person rows and header rows.
     */
    private int n_ColorTitleBG = 0xff797670;

    /**
     * Horizontal inset of every list row from both screen edges.
     */
    private final float LR_SETOFF = 30;
    private final float LR_MESSAGE_SETOFF = 25;

    /**
     * SMS body sent to each ticked number; init fills the invite link into its placeholder.
     */
    private String s_SendMessage = StrUtil.getStringXML(R.string.sendMessage);

    /**
     * True when the screen picks people to return to the previous screen; false when it sends
     * invites.
     */
    private boolean mChooseFriend = false;

    private boolean bl_Fist = true;
    /**
     * Toast shown when the button is pressed with nothing ticked; a Bundle string can override it
     * in onShow.
     */
    private String mToastOfNoneSelected;

    /**
     * Sorted letter buckets that addUser uses when it rebuilds the layout.
     */
    private HashMap<String, CRecommendFriendList> hash_SortList = null;

    /**
     * Re-wraps a new intro text into lines no wider than n_MaxWidth using the message paint; it
     * does not change s_Message.
     */
    public void setMessageText(String str) {
        ss_Messages = StrUtil.splitStringByWidth(str, (int) n_MaxWidth, paint_Message);

    }

    /**
     * The flag is stored before init because init picks the message alignment, title image and
     * intro text from it.
     */
    public CModeRecommendFriendView(boolean chooseFriend) {
        super();
        mChooseFriend = chooseFriend;
        init();
        CAddUserView.getInstance().setIaddUserListener(this);
        crf = this;
    }

    private void init() {
        Trace.i("FriendView", " CModeRecommendFriend init");
        // Puts the invite link into the SMS text that sendSms later sends to every ticked number.
        s_SendMessage = String.format(s_SendMessage, Config.INVOTE_URL);
        if (al_Paint == null) {
            al_Paint = new ArrayList<CRecommendFriendBean>();
        }

        if (al_Index == null) {
            al_Index = new ArrayList<Float>();
        }

        if (al_NowIndex == null) {
            al_NowIndex = new ArrayList<Integer>();
        }

        // All paints are created together, guarded by one null check on paintList.
        if (paintList == null) {
            paintList = new Paint();
            paintList.setColor(Color.WHITE);
            paintList.setTextSize(22);

            paintTitle = new Paint();
            paintTitle.setTextSize(28);
            paintTitle.setColor(Color.WHITE);

            paintTitleBg = new Paint();
            paintTitleBg.setColor(n_ColorTitleBG);

            paintListBg = new Paint();
            paintListBg.setColor(0x82000000);

            paintSelect = new Paint();

            paintListDFBg = new Paint();
            paintListDFBg.setColor(n_ColorListDFBG);

            paint_Message = new Paint();
            paint_Message.setTextSize(23);
            paint_Message.setColor(0xff666666);
            // Centred alignment here pairs with drawMessage passing the screen centre as x in
            // choose mode.
            if (mChooseFriend) {
                paint_Message.setTextAlign(Paint.Align.CENTER);
                paint_Message.setAntiAlias(true);
            }

            paintSelectTitle = new Paint();
            paintSelectTitle.setTextSize(48);
            paintSelectTitle.setColor(Color.WHITE);
            paintSelectTitle.setTextAlign(Paint.Align.CENTER);
            paintSelectTitle.setAntiAlias(true);

            paint_RectButton = new Paint();
            paint_RectButton.setColor(0x80000000);

            paint_ButtonMessage = new Paint();
            paint_ButtonMessage.setTextSize(22);
            paint_ButtonMessage.setColor(Color.WHITE);
            paint_ButtonMessage.setTextAlign(Paint.Align.CENTER);
            paint_ButtonMessage.setAntiAlias(true);

            paint_SelectBG = new Paint();
            paint_SelectBG.setColor(0x32000000);

        }

        // Bitmaps come from a shared pool by path; onDestroy releases the same paths, including
        // the title image that depends on the mode.
        if (img_TitleBG == null) {
            img_TitleBG = BmpUtil.getLibBmpPool("image/hongdi01.png");
            if (mChooseFriend) {
                img_Title = BmpUtil.getLibBmpPool("image/hongdi_xwz03.png");
            } else {
                img_Title = BmpUtil.getLibBmpPool("image/hongdi_xwz01.png");
            }
        }

        if (img_SelectKuang == null) {
            img_SelectKuang = new Bitmap[2];
            img_SelectKuang[0] = BmpUtil.getLibBmpPool("image/gouxuan01.png");
            img_SelectKuang[1] = BmpUtil.getLibBmpPool("image/gouxuan02.png");
        }

        if (img_SelectTitleKuang == null) {
            img_SelectTitleKuang = BmpUtil.getLibBmpPool("image/kuang02.png");
        }

        if (img_Button == null) {
            img_Button = new Bitmap[2];
            img_Button[0] = BmpUtil.getLibBmpPool("image/queren01.png");
            img_Button[1] = BmpUtil.getLibBmpPool("image/queren02.png");
        }

        // Bottom bar spanning the full width and the last n_RectButtonHeight pixels of the screen.
        if (rect_Button == null) {
            rect_Button = new RectF(0, CMainService.getInstance().mSH - n_RectButtonHeight, CMainService.getInstance().mSW,
                    (CMainService.getInstance().mSH));
        }

        if (img_Select == null) {
            img_Select = BmpUtil.getLibBmpPool("image/biaoji04.png");
        }

        // reset runs last because the message wrapping inside it needs paint_Message, which is
        // created above.
        reset();
    }

    /* 创建选择 列表 */
    private void createSelect() {
        // Builds one cell per INDEX_CHAR entry, stacked down from p_SelectY and running from
        // p_SelectX to the right edge. onShow calls this after the list is built, and the cells
        // only keep the letter and the rectangle.
        if (al_Select == null) {
            al_Select = new ArrayList<CRecommendFriendBean>();
        }

        for (int i = 0; i < INDEX_CHAR.length; i++) {
            CRecommendFriendBean cfb = new CRecommendFriendBean();
            cfb.setS_Name(INDEX_CHAR[i]);

            // Example: with a top of 170 and a cell height of 37, cell "C" (i = 2) spans y 244 to
            // 281.
            float f_Y = p_SelectY + i * f_SelectHeight;
            RectF rectF = new RectF(p_SelectX, f_Y,
                    CMainService.getInstance().mSW,
                    (f_SelectHeight + f_Y));

            cfb.setRectf(rectF);

            cfb.setF_RectHegiht(f_SelectHeight);
            al_Select.add(cfb);
        }

        paintSelect.setTextSize(15);
        paintSelect.setColor(0xff666666);

        if (rect_Select == null) {
            // The pill starts one cell height plus 10 px above the first cell, leaving room for
            // the marker image that drawSelect centres there.
            rect_Select = new RectF(p_SelectX, p_SelectY - f_SelectHeight - 10,
                    CMainService.getInstance().mSW,
                    al_Select.get(al_Select.size() - 1).getRectf().bottom);
        }

    }

    /**
     * Builds everything the list needs. It collects the preselected ids, buckets the shared beans
     * by letter, sorts and lays out each letter, then computes the scroll limit and the button
     * label. Any exception is printed and swallowed, so a failure partway through leaves the list
     * partly built.
     */
    public void getRecommendFriend(Bundle b) {
        try {
            ArrayList<String> al_userId = null;
            if (b != null) {
                CUserDataBeanList cubl = (CUserDataBeanList) b.getSerializable("UserMessage");
                if (cubl != null && cubl.getList_Data() != null && cubl.getList_Data().size() != 0) {
                    al_userId = new ArrayList<String>();
                    for (int i = 0; i < cubl.getList_Data().size(); i++) {
                        // Each incoming user is matched by user id, or by phone number when the id
                        // is empty; putRecommendFriendList compares both fields.
                        String s_Uid = cubl.getList_Data().get(i).getS_UserId();
                        if (TextUtils.isEmpty(s_Uid)) {
                            al_userId.add(cubl.getList_Data().get(i).getS_Phone());
                        } else {
                            al_userId.add(s_Uid);
                        }
                    }
                }
            }

            for (int i = 0; i < CRecommendStaticBean.getInstance().getList_Bean().size(); i++) {
                CRecommendFriendBean cb = CRecommendStaticBean.getInstance().getList_Bean().get(i);
                // In send mode, people UserManager already holds are left out. In choose mode
                // every shared bean is offered.
                if (!UserManager.getInstance().containUser(cb.getS_UserId()) || mChooseFriend) {
                    putRecommendFriendList(al_userId,
                            cb);
                }
            }

            PinyingUtil.onDestroy();
            /* 固定化 索引 */

            for (int i = 0; i < INDEX_CHAR.length; i++) {
                if (hashMap.containsKey(INDEX_CHAR[i])) {
                    CRecommendFriendList cl = hashMap.get(INDEX_CHAR[i]);
                    //排序
                    SortList<CRecommendFriendBean> sl = new SortList<CRecommendFriendBean>();
                    // Sorts the bucket in place by pinyin, ascending, so rows inside a letter
                    // appear alphabetically.
                    sl.Sort(cl.getAl_Bean(),
                            "getS_PY", SortList.Type.asc);
                    hash_SortList.put(INDEX_CHAR[i], cl);
                    createList(i, cl);
                } else {
                    al_Index.add((float) -1);
                    al_NowIndex.add(-1);
                }
            }

            // n_MoveHeight is how far the list may scroll up. For example, a last row ending at
            // 2000 on a 1280-high screen, with the list starting at 200, gives 2000 − (1280 − 200)
            // = 920. If the content fits, the limit is 0.
            if (al_Paint.size() == 0) {
                n_MoveHeight = 0;
            } else {
                float f_Height = al_Paint.get(al_Paint.size() - 1).getRectf().bottom - (CMainService.getInstance().mSH - p_ShowListY);
                if (f_Height < 0) {
                    n_MoveHeight = (0);
                } else {
                    n_MoveHeight = (f_Height);
                }
            }

            if (mChooseFriend) {
                s_ButtonMessage = TEXT_READY;
            } else {
                s_ButtonMessage = TEXT_SEND;
            }

            // Fills the current selection count into the button label; preselected people are
            // already counted here.
            s_ButtonMessageShow = String.format(s_ButtonMessage, "" + hashMap_Select.size());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends a header, then each person below the previous row. The first person sits right under
     * the header, later ones 2 px apart. Example: header 200–260, first row 260–330, second
     * 332–402.
     */
    private void createList(int n_Index, CRecommendFriendList cfl) {
        createTitle(n_Index);
        // The header consumed one layout slot, so the first person gets the next count.
        n_Count++;
        int n_Len = cfl.getAl_Bean().size();


        boolean is_fist = true;
        for (CRecommendFriendBean cb : cfl.getAl_Bean()) {
            float f_Y = al_Paint.get(al_Paint.size() - 1).getRectf().bottom + (is_fist ? 0 : n_SetOffY);
            is_fist = false;
            RectF rectf = new RectF(LR_SETOFF, f_Y,
                    CMainService.getInstance().mSW - LR_SETOFF,
                    (N_MESSAGEHEIGHT + f_Y));

            cb.setRectf(rectf);

            cb.setF_RectHegiht(N_MESSAGEHEIGHT);
            cb.setN_Count(n_Count);

            al_Paint.add(cb);
            n_Count++;
        }

    }

    /**
     * Creates the header bean for a letter. The first header starts at p_ShowListY; later ones
     * start where the last row in al_Paint ends.
     */
    private void createTitle(int n_Index) {
        /* 字母 */
        CRecommendFriendBean cfbs = new CRecommendFriendBean();
        cfbs.setS_Name(INDEX_CHAR[n_Index]);
        cfbs.setIs_Title(true);

        cfbs.setF_RectHegiht(N_TITLEHEIGHT);
        RectF rectF;
        if (al_Paint.size() == 0) {
            rectF = new RectF(LR_SETOFF, p_ShowListY,
                    CMainService.getInstance().mSW - LR_SETOFF,
                    (p_ShowListY + N_TITLEHEIGHT));
        } else {
            float f_Y = al_Paint.get(al_Paint.size() - 1).getRectf().bottom;
            rectF = new RectF(LR_SETOFF, f_Y,
                    CMainService.getInstance().mSW - LR_SETOFF,
                    (N_TITLEHEIGHT + f_Y));
        }
        cfbs.setRectf(rectF);
        cfbs.setN_Count(n_Count);

        // Stores the header's offset below the list start, so a strip jump sets p_PaintListY to
        // its negative. Example: a header top at 602 gives 402, and 602 − 402 draws it at y 200.
        // al_NowIndex keeps the header's count for the drawing window.
        al_Index.add(cfbs.getRectf().top - p_ShowListY);
        al_NowIndex.add(n_Count);


        al_Paint.add(cfbs);
    }

    private void reset() {
        /* RecommendFriendStaticBean 重置*/
        CRecommendStaticBean.getInstance().reset();

        /* Message 发送按钮 宽度*/
        n_MessageWidth = CMainService.getInstance().mSW * 2 / 3;

        // Fixed list start and left text position; everything in al_Paint is laid out relative to
        // p_ShowListY = 200.
        p_ShowListY = 200;

        p_ShowListX = 60;

        /* Title 坐标*/
        p_TitleY = 30;
        p_TitleX = 30;

        /* 选项 Select */
        p_SelectX = CMainService.getInstance().mSW - 30;
        // Example: a 1280 px screen leaves 1280 − 170 − 150 = 960 px, about 37 px per letter cell.
        p_SelectY = n_SelectSetOffUpY;
        f_SelectHeight = (CMainService.getInstance().mSH - n_SelectSetOffUpY - n_SelectSetOffDownY) / 26;

        if (hashMap_Select == null) {
            hashMap_Select = new HashMap<String, CRecommendFriendBean>();
        }

        if (hashMap_SelectSourse == null) {
            hashMap_SelectSourse = new HashMap<String, CRecommendFriendBean>();
        }

        p_MessageX = 40;
        // Intro text starts 40 px above the list in choose mode and 60 px above it in send mode,
        // so 160 or 140 with the list at 200.
        p_MessageY = mChooseFriend ? p_ShowListY - 40 : p_ShowListY - 60;


        // Wrap width for the intro text: screen width minus 100.
        n_MaxWidth = CMainService.getInstance().mSW - 100;
        if (hashMap == null) {
            hashMap = new LinkedHashMap<String, CRecommendFriendList>();
        }

        if (hash_SortList == null) {
            hash_SortList = new HashMap<String, CRecommendFriendList>();
        }

        // Wrapping happens only once; a later setMessageText replaces the lines directly.
        if (ss_Messages == null) {
            if (mChooseFriend) {
                s_Message = TEXT_READYMESSAGE;
            } else {
                s_Message = TEXT_SENDMESSAGE;
            }
            ss_Messages = StrUtil.splitStringByWidth(
                    s_Message,
                    (int) n_MaxWidth, paint_Message);

        }

    }

    /**
     * Adds one bean to its letter bucket and ticks it if the incoming id list names it. Beans with
     * a null or empty name are dropped.
     */
    private void putRecommendFriendList(ArrayList<String> al, CRecommendFriendBean mItem) {
        if (mItem == null) {
            Trace.e("FriendList", "putRecommendFriendList citem == null");
            return;
        }
        String s_Name = mItem.getS_Name();
        if (s_Name == null || s_Name.equals("")) {
            return;
        }


        String strLetter = null;

        // Pinyin is computed once, upper-cased and stored on the bean, so later sorting by getS_PY
        // and later calls reuse it.
        if (TextUtils.isEmpty(mItem.getS_PY())) {
            strLetter = PinyingUtil.stringToPinyin(mItem.getS_Name()).toUpperCase();
        } else {
            strLetter = mItem.getS_PY();
        }
        mItem.setS_PY(strLetter);
        strLetter = strLetter.substring(0, 1);

        if (al != null && al.size() > 0) {
            for (int i = 0; i < al.size(); i++) {
                // The first incoming id that equals the bean's user id or phone ticks it in both
                // maps. That id is then removed, so one incoming entry ticks at most one bean.
                if (al.get(i).equals(mItem.getS_UserId()) || al.get(i).equals(mItem.getS_Phone())) {
                    mItem.setIs_Select(true);
                    hashMap_SelectSourse.put(mItem.getS_Phone(), mItem);
                    hashMap_Select.put(mItem.getS_Phone(), mItem);
                    al.remove(i);
                    break;
                }
            }
        }

        // Any first character outside A–Z, such as a digit, files the bean under "#".
        if (strLetter.toCharArray()[0] > 'Z' || strLetter.toCharArray()[0] < 'A') {
            strLetter = "#";
        }
        if (hashMap.containsKey(strLetter)) {
            hashMap.get(strLetter).getAl_Bean().add(mItem);
        } else {
            CRecommendFriendList mFirstOfName = new CRecommendFriendList();
            mFirstOfName.getAl_Bean().add(mItem);
            hashMap.put(strLetter, mFirstOfName);

        }
    }

    /**
     * Empties and nulls the lists, maps, paints and rects, and returns each pooled bitmap by the
     * path it was loaded with. Afterwards onLogic and onDraw must not run on this view again.
     */
    @Override
    public void onDestroy() {
        try {
            Trace.i("FriendView", " CModeRecommendFrien onDestroy start........");
            if (al_Paint != null) {
                al_Paint.clear();
            }
            al_Paint = null;

            if (al_Select != null) {
                al_Select.clear();
            }
            al_Select = null;

            if (al_Index != null) {
                al_Index.clear();
            }

            al_Index = null;

            paintList = null;
            paintTitle = null;
            paintTitleBg = null;
            paintListBg = null;
            paint_RectButton = null;
            paint_ButtonMessage = null;

            paintSelect = null;
            paintListDFBg = null;
            paintSelectTitle = null;

            /* 回收 所有图片 */
            if (img_TitleBG != null) {
                BmpUtil.releasBmpPool("image/hongdi01.png");
                if (mChooseFriend) {
                    BmpUtil.releasBmpPool("image/hongdi_xwz03.png");
                } else {
                    BmpUtil.releasBmpPool("image/hongdi_xwz01.png");
                }
            }
            img_TitleBG = null;
            img_Title = null;

            if (img_SelectKuang != null) {
                BmpUtil.releasBmpPool("image/gouxuan01.png");
                BmpUtil.releasBmpPool("image/gouxuan02.png");
                img_SelectKuang[0] = null;
                img_SelectKuang[1] = null;
            }

            img_SelectKuang = null;

            if (img_Select != null) {
                BmpUtil.releasBmpPool("image/biaoji04.png");
            }
            img_Select = null;

            if (img_Button != null) {
                BmpUtil.releasBmpPool("image/queren01.png");
                BmpUtil.releasBmpPool("image/queren02.png");
                img_Button[0] = null;
                img_Button[1] = null;
            }
            img_Button = null;

            if (img_SelectTitleKuang != null) {
                BmpUtil.releasBmpPool("image/kuang02.png");
            }
            img_SelectTitleKuang = null;

            /* List  清理*/
            if (hashMap != null) {
                hashMap.clear();
            }
            hashMap = null;

            if (hash_SortList != null) {
                hash_SortList.clear();
            }
            hash_SortList = null;

            if (hashMap_Select != null) {
                hashMap_Select.clear();
            }
            hashMap_Select = null;

            if (hashMap_SelectSourse != null) {
                hashMap_SelectSourse.clear();
            }
            hashMap_SelectSourse = null;

            rect_Button = null;

            rect_Select = null;

            paint_SelectBG = null;

            paint_Message = null;

            if (al_NowIndex != null) {
                al_NowIndex.clear();
            }
            al_NowIndex = null;

            // Clears the static handle so CAddUserView callbacks stop reaching this instance
            // through crf.
            if (crf != null) {
                crf = null;
            }

            Trace.i("FriendView", " CModeRecommendFrien onDestroy end........");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHide(Bundle b) {
        Trace.i("FriendView", " CModeRecommendFrien onHide........");
    }

    boolean is_falst = false;
    int counts = 0;

    /**
     * Per-frame input and animation step. The add-user overlay gets touches first. Then key 2
     * triggers onBack, then one pointer event is routed, then fling and bounce-back advance, and
     * finally the drawing window is recomputed. Returns true only after the back key.
     */
    @Override
    public boolean onLogic() {
        if (!is_falst) {
            is_falst = true;
        }

        // While the overlay reports it consumed the touch, this view ignores input and animation
        // for the frame.
        if (CAddUserView.getInstance().onTouchEvent()) {
            return false;
        }

        if (KeyHandler.isKeyPressed(2)) {
            onBack();
            return true;
        }

        // A new press stops any fling or bounce and clears strip and button state, so a tap during
        // a fling freezes the list where it is.
        if (KeyHandler.isPointPressed()) {
            /* 按下一些事情 全部复原 */
            bl_UpScrol = false;
            bl_Scroll = false;
            bl_Move = false;
            n_MoveY = 0;
            n_MoveX = 0;
            n_MoveSpeed = 0;
            n_MoveCount = 0;
            bl_Select = false;

            is_SelectButtonRect = false;
            is_SelectButtonShow = false;


            float n_DownX = KeyHandler.downPoint.x;
            float n_DownY = KeyHandler.downPoint.y;


            // Presses in the bottom bar never reach the list. The button counts as hit only inside
            // a band as tall as the button image, centred in the bar. Example: a 95 px bar and a
            // 60 px image give the band f_Y + 17.5 to f_Y + 77.5.
            float f_Y = CMainService.getInstance().mSH - n_RectButtonHeight;
            if (n_DownY >= f_Y) {
                is_SelectButtonRect = true;
                if (n_DownY >= (rect_Button.bottom - rect_Button.top) / 2 - img_Button[0].getHeight() / 2 + f_Y &&
                        n_DownY <= (rect_Button.bottom - rect_Button.top) / 2 + img_Button[0].getHeight() / 2 + f_Y) {
                    is_SelectButtonShow = true;
                }
            } else if (n_DownX >= p_SelectX && n_DownY >= p_SelectY &&
                    n_DownY <= CMainService.getInstance().mSH - n_SelectSetOffDownY) {
                // Presses at or right of the strip's left edge, between its top and
                // n_SelectSetOffDownY above the screen bottom, go to the letter strip; other
                // presses go to the list.
                isPointPressedSelectList(n_DownX, n_DownY);
            } else {
                isPointPressedList(n_DownX, n_DownY);
            }
        } else if (KeyHandler.isPointReleased()) {

            float n_UpX = KeyHandler.upPoint.x;
            float n_UpY = KeyHandler.upPoint.y;

            // The button acts only if the press started on it and no 15 px drag cancelled it.
            if (is_SelectButtonRect) {
                is_SelectButtonRect = false;
                if (is_SelectButtonShow) {
                    is_SelectButtonShow = false;

                    if (getSelectFriend() != null) {
                        // In choose mode, the current ticks go back to the previous stack entry
                        // under "UserMessage". If this is the only entry, the activity stops and
                        // the view is destroyed.
                        if (mChooseFriend) {
                            if (getSelectFriend().size() != 0) {
                                Bundle b = new Bundle();
                                b.putBoolean("mChooseFriend", true);
                                b.putSerializable("UserMessage", getUserMessage(false));

                                if (CStack.getInstance().getStackSize() > 1) {
                                    CStack.getInstance().back(null, b);
                                } else {
                                    InteractiveActivity.gv.setRun(false);
                                    InteractiveActivity.start.finish();
                                    onDestroy();
                                }
                            } else {
                                CMainService.getInstance().showToast(mToastOfNoneSelected);
                            }
                        } else {
                            // In send mode the invite goes out to every ticked number, and then
                            // all ticks are cleared.
                            if (getSelectFriend().size() != 0) {
                                CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.sendSms));
                                sendSms();
                                relseSelectMap();
                            } else {
                                CMainService.getInstance().showToast(mToastOfNoneSelected);
                            }
                        }
                    }

                }
            } else if (bl_Select) {
                // Ending a strip gesture hides the letter overlay and forgets the last letter, so
                // touching the same letter again jumps again.
                n_IndexSelect = -1;
                n_IndexSelectSave = -1;
                bl_Select = false;
                is_ShowTitleKuang = false;
            } else {
                isPointReleased(n_UpX, n_UpY);
            }

        } else if (KeyHandler.isPointDraged()) {
            float n_MoveX = KeyHandler.movePoint.x;
            float n_MoveY = KeyHandler.movePoint.y;

            float n_DownX = KeyHandler.downPoint.x;
            float n_DownY = KeyHandler.downPoint.y;

            // Drags follow the gesture's origin: button, strip or list.
            if (is_SelectButtonRect) {
                isPointDrageButton(n_MoveX, n_MoveY, n_DownX, n_DownY);
            } else if (bl_Select) {
                isPointDragedSelectList(n_MoveX, n_MoveY);
            } else {
                isPointDragedList(n_MoveX, n_MoveY, n_DownX, n_DownY);
            }
        }

        // Fling and bounce-back run after input, so a press this frame has already switched them
        // off.
        if (bl_Scroll) {
            moveScroll();
        }

        if (bl_UpScrol) {
            moveUpScroll();
        }

        // Keeps the drawing window tracking p_PaintListY after any movement this frame.
        CalculatePaintCount();
        return false;
    }

    /**
     * Unticks every bean in hashMap_Select, then empties both selection maps and resets the label
     * count to 0.
     */
    private void relseSelectMap() {
        Iterator<Entry<String, CRecommendFriendBean>> it = hashMap_Select.entrySet().iterator();
        while (it.hasNext()) {
            CRecommendFriendBean mFriendBean = it.next().getValue();
            mFriendBean.setIs_Select(false);
        }
        hashMap_Select.clear();
        hashMap_SelectSourse.clear();
        s_ButtonMessageShow = String.format(s_ButtonMessage, "" + hashMap_Select.size());
    }

    private void isPointDrageButton(float n_MoveX, float n_MoveY, float n_DownX,
                                    float n_DownY) {

        // Moving 15 px or more on either axis cancels the button press; it is not restored when
        // the finger returns.
        if (Math.abs(n_MoveX - n_DownX) >= 15 ||
                Math.abs(n_MoveY - n_DownY) >= 15) {
            is_SelectButtonShow = false;
        }
    }

    /**
     * Jumps the list to the letter whose cell band holds the finger's y. x is ignored so the
     * finger can drift left of the strip.
     */
    private void isPointDragedSelectList(float n_MoveX, float n_MoveY) {
        bl_Select = true;
        for (int i = 0; i < al_Select.size(); i++) {
            if (n_MoveY > al_Select.get(i).getRectf().top &&
                    n_MoveY < al_Select.get(i).getRectf().bottom) {
                n_IndexSelect = i;
                if (n_IndexSelect != n_IndexSelectSave) {
                    n_IndexSelectSave = n_IndexSelect;
                    // Letters with no people hold -1 and are skipped, leaving the list where it
                    // is.
                    float f_Move = al_Index.get(n_IndexSelect);
                    if (f_Move != -1) {
                        p_PaintListY = -f_Move;

                        // The jump is limited to the scroll range. Example: a header offset of 402
                        // with n_MoveHeight 300 ends at -300, the end of the list.
                        if (-p_PaintListY >= n_MoveHeight) {
                            p_PaintListY = -n_MoveHeight;
                        }

                        /* 显示的索引 */
                        this.n_NowShow = al_NowIndex.get(i);

                        /* 更新 */
                        updateShow();
                    }
                }
                break;
            }
        }
    }

    /**
     * Press on the letter strip: stops list motion, shows the overlay and jumps to the pressed
     * cell using the same rules as the drag handler.
     */
    private void isPointPressedSelectList(float n_DownX, float n_DownY) {
        /* 清除 */
        if (bl_Move) {
            bl_UpScrol = false;
            bl_Scroll = false;
            bl_Move = false;
            n_MoveY = 0;
            n_MoveX = 0;
            n_MoveSpeed = 0;
            n_MoveCount = 0;
        }

        bl_Select = true;
        is_ShowTitleKuang = true;
        // Unlike the drag handler, this hit test uses the cell's full rectangle, x included.
        for (int i = 0; i < al_Select.size(); i++) {
            if (al_Select.get(i).getRectf().contains(n_DownX, n_DownY)) {
                n_IndexSelect = i;
                if (n_IndexSelect != n_IndexSelectSave) {
                    n_IndexSelectSave = n_IndexSelect;
                    float f_Move = al_Index.get(n_IndexSelect);
                    if (f_Move != -1) {
                        p_PaintListY = -f_Move;

                        if (-p_PaintListY >= n_MoveHeight) {
                            p_PaintListY = -n_MoveHeight;
                        }

                        /* 显示的索引 */
                        this.n_NowShow = al_NowIndex.get(i);

                        /* 更新 */
                        updateShow();
                    }
                }
                break;
            }
        }

    }

    /**
     * A list drag becomes a scroll once the finger is 15 px or more from the down point on either
     * axis; that also drops the row highlight.
     */
    private void isPointDragedList(float n_MoveX, float n_MoveY, float n_DownX,
                                   float n_DownY) {

        if (bl_Effective) {
            if (Math.abs(n_MoveX - n_DownX) >= 15 ||
                    Math.abs(n_MoveY - n_DownY) >= 15) {
                bl_Move = true;
                n_ButtonItem = -1;

                bl_ShowListBg = false;
            }

            if (bl_Move) {
                // The down point is moved to the current point each event, so every event scrolls
                // by only the step since the previous one.
                p_PaintListY += n_MoveY - n_DownY;

                KeyHandler.downPoint.set(n_MoveX, n_MoveY);

                if (p_PaintListY <= -n_MoveHeight) {
                    p_PaintListY = -n_MoveHeight;
                } else if (p_PaintListY >= 0) {
                    p_PaintListY = 0;
                }

            }

            // Saves the previous point for the fling calculation in isPointReleased.
            this.n_MoveX = n_DownX;
            this.n_MoveY = n_DownY;

        }
    }

    /**
     * Release on the list. After a scroll it may start a fling. After a tap it toggles the tapped
     * person's tick. Both paths are skipped when the press was not on a non-empty list.
     */
    private void isPointReleased(float n_UpX, float n_UpY) {

        if (bl_Effective) {
            if (bl_Move) {
                if (Math.abs(n_MoveY - n_UpY) >= n_ScrollRange) {
                    bl_Scroll = true;
                    // Example: a last step of 130 px upward gives (int)(130 / 40) − 1 = 2
                    // full-speed frames at −40, with bl_Positive false.
                    n_MoveCount = (int) (Math.abs(n_MoveY - n_UpY) / n_MaxSpeed) - 1;

                    if (n_MoveCount > 0) {
                        n_MoveSpeed = (int) ((n_UpY - n_MoveY) < 0 ? -n_MaxSpeed : n_MaxSpeed);
                    } else {
                        // With no full-speed frames, the raw last step becomes the speed.
                        n_MoveSpeed = (int) (n_UpY - n_MoveY);
                    }

                    if (n_MoveSpeed < 0) {
                        bl_Positive = false;
                    } else {
                        bl_Positive = true;
                    }

                } else {//取消移动
                    bl_Move = false;
                }
            } else {
                // Taps on header rows do nothing; a person row toggles its tick and its entry in
                // hashMap_Select, which is keyed by phone.
                if (n_IndexOf >= 0 && !al_Paint.get(n_IndexOf).is_Title()) {
                    CRecommendFriendBean cfbs = al_Paint.get(n_IndexOf);

                    if (!cfbs.isIs_Select()) {
                        hashMap_Select.put(cfbs.getS_Phone(), cfbs);
                        cfbs.setIs_Select(!cfbs.isIs_Select());
                    } else {
                        hashMap_Select.remove(cfbs.getS_Phone());
                        cfbs.setIs_Select(!cfbs.isIs_Select());
                    }
                    s_ButtonMessageShow = String.format(s_ButtonMessage, "" + hashMap_Select.size());
                }
                bl_ShowListBg = false;
            }

            /* 超出顶部 回弹 */
            if (p_PaintListY > 0) {
                // Example of the bounce step: an offset of 25 gives (int)(25 / 40) − 1 = −1 frames
                // at full speed, so the step is (int)(−2.5) = −2 px per frame.
                bl_UpScrol = true;
                n_UpMoveCount = (int) (p_PaintListY / n_MaxSpeed) - 1;
                if (n_UpMoveCount > 0) {
                    n_UpSpeed = -n_MaxSpeed;
                } else {
                    n_UpSpeed = (int) (-(p_PaintListY / 10));
                }

            }
        }
    }

    /**
     * With an empty list, every drag and release handler is disabled until the next press.
     */
    private void isPointPressedList(float n_DownX, float n_DownY) {

        if (al_Paint.size() == 0) {
            bl_Effective = false;
        } else {
            /* 点击某项 */
            clickItem(n_DownX, n_DownY);
            bl_Effective = true;
        }

    }

    /**
     * Shifts n_NowShow by one row per call toward the row whose unscrolled span holds
     * −p_PaintListY. Strip jumps and addUser set it directly instead.
     */
    private void CalculatePaintCount() {

        if (al_Paint == null || al_Paint.size() == 0) {
            return;
        }

        if (-p_PaintListY < al_Paint.get(n_NowShow).getRectf().top) {
            n_NowShow--;
            if (n_NowShow <= 0) {
                n_NowShow = 0;
            }

            updateShow();
        } else if (-p_PaintListY > al_Paint.get(n_NowShow).getRectf().bottom) {

            n_NowShow++;

            updateShow();
        }
    }

    /* 更新 */
    public void updateShow() {
        /* 如果开始显示画面 小于 0 */
        int n_Begin = (n_NowShow - SHOW_LIST);
        // Example: n_NowShow 5 in a 12-row list gives rows 0 to 11; at most 31 rows are drawn
        // around the centre.
        if (n_Begin < 0) {
            n_Begin = 0;
        }
        n_BeginShow = n_Begin;

        int n_End = (n_NowShow + SHOW_LIST);
        // With an empty list the end becomes −1, so the draw and hit-test loops run zero times.
        if (n_End >= al_Paint.size() - 1) {
            n_End = al_Paint.size() - 1;
        }
        n_EndShow = n_End;
    }

    /**
     * Moves the list back by n_UpSpeed each frame until the offset reaches 0. It snaps to exactly
     * 0 only when no fling is running.
     */
    private void moveUpScroll() {
        if (p_PaintListY <= 0) {
            if (!bl_Scroll) {
                p_PaintListY = 0;
            }
            bl_UpScrol = false;
        } else {
            p_PaintListY += n_UpSpeed;
        }
    }

    /**
     * Fling step: full speed for n_MoveCount frames, then 5 px off once. After that it slows by 1
     * per frame above 25, by 5 per frame between 15 and 25, and by 1 per frame below 15. Example
     * from −40: −35, −34 … −25, −20, −15, −10, −9 … 0.
     */
    private void moveScroll() {

        p_PaintListY += n_MoveSpeed; // 加上移动值

        if (n_MoveCount > 0) {
            n_MoveCount--;

            if (n_MoveCount <= 0 &&
                    Math.abs(n_MoveSpeed) >= 25) {
                if (bl_Positive) {
                    n_MoveSpeed += -n_SlowDown;
                } else {
                    n_MoveSpeed += n_SlowDown;
                }
            }

        } else {

            if (Math.abs(n_MoveSpeed) >= 15 &&
                    Math.abs(n_MoveSpeed) <= 25) {
                if (bl_Positive) {
                    n_MoveSpeed += -n_SlowDown;
                } else {
                    n_MoveSpeed += n_SlowDown;
                }
            } else {
                if (bl_Positive) {
                    n_MoveSpeed--;
                } else {
                    n_MoveSpeed++;
                }
            }
        }

        // Reaching either end stops the fling and pins the offset to the limit.
        if (p_PaintListY >= 0) {
            bl_Scroll = false;
            bl_Move = false;
            p_PaintListY = 0;
        } else if (p_PaintListY <= -n_MoveHeight) {
            bl_Scroll = false;
            bl_Move = false;
            p_PaintListY = -n_MoveHeight;
        }

        // Stops once the speed reaches zero or changes sign against the starting direction.
        if (bl_Positive == false) {
            if (n_MoveSpeed >= 0) {
                bl_Scroll = false;
                bl_Move = false;
                n_MoveSpeed = 0;
                n_MoveX = 0;
                n_MoveY = 0;
            }
        } else {
            if (n_MoveSpeed <= 0) {
                bl_Scroll = false;
                bl_Move = false;
                n_MoveSpeed = 0;
                n_MoveX = 0;
                n_MoveY = 0;
            }
        }
    }


    /**
     * Sets the empty-selection toast (a Bundle string overrides it), then builds the list from the
     * Bundle, then the letter strip.
     */
    @Override
    public void onShow(Bundle bundle) {
        Trace.i("FriendView", " CModeRecommendFrien onShow........");
        if (bundle != null) {
            mToastOfNoneSelected = bundle.getString("none_selected");
        }
        if (mToastOfNoneSelected == null) {
            mToastOfNoneSelected = StrUtil.getStringXML(R.string.notSelectFriend);
        }

        getRecommendFriend(bundle);
        /* 创建选择 列表 */
        createSelect();
    }

    /**
     * Layers from the bottom up: background, then intro text, list and strip, then the page title,
     * which is drawn after the list and paints over rows scrolled beneath it. The letter overlay,
     * the bottom button and the add-user bar come last.
     */
    @Override
    public void onDraw(Canvas g) {
        /* 背景 */
        drawBg(g);

        /* 消息框*/
        drawMessage(g);

        /* 页面主题 */
        drawTitles(g);

        /* 首字母选择框 */
        drawSelectKuang(g);

        drawButton(g);

        CAddUserView.getInstance().drawAddUserBar(g);
    }

    private void drawButton(Canvas g) {
        // Vertical centre of the bottom bar; the button images and the label are placed on it.
        float f_Y = rect_Button.top + (rect_Button.bottom - rect_Button.top) / 2;
        GraphicsUtil.drawRect(g, rect_Button, paint_RectButton);

        GraphicsUtil.drawBmp(g, img_Button[0], CMainService.getInstance().mSW / 2, f_Y,
                3);

        if (is_SelectButtonShow) {
            GraphicsUtil.drawBmp(g, img_Button[1], CMainService.getInstance().mSW / 2, f_Y,
                    3);
        }

        // The label baseline sits 5 px below the bar centre.
        GraphicsUtil.drawString(g, s_ButtonMessageShow, CMainService.getInstance().mSW / 2,
                5 + f_Y, paint_ButtonMessage);
    }


    private void drawSelectKuang(Canvas g) {
        if (is_ShowTitleKuang) {
            GraphicsUtil.drawBmp(g, img_SelectTitleKuang,
                    CMainService.getInstance().mSW / 2,
                    CMainService.getInstance().mSH / 2,
                    3);

            // Shows the letter last jumped to, at the screen centre, shifted down by half its text
            // size.
            GraphicsUtil.drawString(g, INDEX_CHAR[n_IndexSelectSave], CMainService.getInstance().mSW / 2,
                    CMainService.getInstance().mSH / 2 + paintSelectTitle.getTextSize() / 2, paintSelectTitle);
        }
    }

    private void drawTitles(Canvas g) {
        GraphicsUtil.drawBmp(g, img_TitleBG,
                0, 0,
                20);
        GraphicsUtil.drawBmp(g, img_Title, p_TitleX, p_TitleY,
                18);
    }

    /**
     * Finds which visible row contains the press. The touch y is converted to layout coordinates
     * by subtracting the offset. Example: a touch at 300 with an offset of −400 tests y 700. A
     * person row also turns on its highlight.
     */
    private void clickItem(float n_DownX, float n_DownY) {
        n_IndexOf = -1;

        for (int i = n_BeginShow; i <= n_EndShow; i++) {
            if (al_Paint.get(i).getRectf().contains(n_DownX, n_DownY - p_PaintListY)) {
                n_IndexOf = i;
                if (!al_Paint.get(i).is_Title()) {
                    bl_ShowListBg = true;
                }
                break;
            }
        }
    }

    private void drawBg(Canvas g) {
        g.drawColor(0xFFF2EEE8); // 背景
    }

    private void drawSelect(Canvas g) {
        if (bl_Select) {
            // A corner radius of half the pill's width rounds its ends fully.
            float rx = (rect_Select.right - rect_Select.left) / 2;
            float ry = rx;
            GraphicsUtil.drawRoundRect(g, rect_Select, rx, ry, paint_SelectBG);
        }

        Bitmap img_Select = this.img_Select;

        float left = al_Select.get(0).getRectf().left;

        // A marker image is centred half a cell above the first letter cell.
        GraphicsUtil.drawBmp(g, img_Select,
                left + (al_Select.get(0).getRectf().right - al_Select.get(0).getRectf().left) / 2,
                p_SelectY - f_SelectHeight / 2,
                3);

        int n_Len = al_Select.size();

        for (int i = 0; i < n_Len; i++) {
            // Each letter is centred horizontally in its cell by subtracting half its measured
            // width; its baseline is 15 px below the cell top.
            GraphicsUtil.drawString(g, al_Select.get(i).getS_Name(),
                    al_Select.get(i).getRectf().left + (al_Select.get(i).getRectf().right - al_Select.get(i).getRectf().left) / 2 - paintSelect.measureText(al_Select.get(i).getS_Name()) / 2,
                    al_Select.get(i).getRectf().top + 15, paintSelect);
        }

    }


    private void drawMessage(Canvas g) {
        int n_Len = ss_Messages.length;

        for (int i = 0; i < n_Len; i++) {
            // Intro lines scroll with the list because p_PaintListY is added. Each line sits one
            // font height plus 10 px below the previous one.
            GraphicsUtil.drawString(g, ss_Messages[i],
                    mChooseFriend ? CMainService.getInstance().mSW / 2 : p_MessageX,
                    p_PaintListY
                            + p_MessageY
                            + (n_MessageSpacing + (paint_Message.getFontMetrics().descent - paint_Message.getFontMetrics().ascent))
                            * i, paint_Message);
        }

        // The strip is drawn after the list and without the scroll offset, so it stays fixed over
        // the rows.
        drawMessageList(g);

        drawSelect(g);
    }

    /* 绘制信息明细列表 */
    private void drawMessageList(Canvas g) {
        float x = p_ShowListX;
        // With nobody to show, a placeholder text is roughly centred, using text size times length
        // as its width.
        if (al_Paint.size() == 0) {
            String s_Title = StrUtil.getStringXML(R.string.localNotFriend);
            GraphicsUtil.drawString(g, s_Title,
                    CMainService.getInstance().mSW / 2 - paintList.getTextSize() * s_Title.length() / 2,
                    CMainService.getInstance().mSH / 2, paintList);
        } else {
            for (int i = n_BeginShow; i <= n_EndShow; i++) {
                if (al_Paint.get(i).is_Title()) {
                    drawTitle(g, i);
                } else {
                    drawName(g, i, x);
                }
            }
        }
    }

    private void drawTitle(Canvas g, int i) {
        RectF r_Rect = al_Paint.get(i).getRectf();
        if (i == 0) {
            // The first title gets rounded top corners only. A round rect is drawn clipped to the
            // top half, and a plain rect is drawn clipped to the bottom half. Each clip is undone
            // by restoring the canvas saved before it.
            g.save();
            GraphicsUtil.clipRect(g, r_Rect.left,
                    r_Rect.top + p_PaintListY, r_Rect.right,
                    r_Rect.bottom + p_PaintListY
                            - (r_Rect.bottom - r_Rect.top) / 2);
            GraphicsUtil.drawRoundRect(g, r_Rect.left, r_Rect.top
                    + p_PaintListY, r_Rect.right, r_Rect.bottom
                    + p_PaintListY, 20, 20, paintTitleBg);
            g.restore();
            g.save();
            GraphicsUtil
                    .clipRect(
                            g,
                            r_Rect.left,
                            r_Rect.top
                                    + p_PaintListY
                                    + (r_Rect.bottom - r_Rect.top)
                                    / 2, r_Rect.right,
                            r_Rect.bottom + p_PaintListY);
            GraphicsUtil.drawRect(g, r_Rect.left, r_Rect.top
                    + p_PaintListY, r_Rect.right, r_Rect.bottom
                    + p_PaintListY, paintTitleBg);
            g.restore();
        } else {
            GraphicsUtil.drawRect(g, r_Rect.left, r_Rect.top
                    + p_PaintListY, r_Rect.right, r_Rect.bottom
                    + p_PaintListY, paintTitleBg);
        }
        // The header letter's baseline is 37 px below the row top ((60 + 15) / 2), shifted by the
        // scroll offset.
        GraphicsUtil.drawString(g, al_Paint.get(i).getS_Name(),
                p_ShowListX, r_Rect.top + (N_TITLEHEIGHT + 15) / 2
                        + p_PaintListY, paintTitle);

    }

    private void drawName(Canvas g, int i, float x) {
        RectF r_Rect;
        String s_message;
        r_Rect = al_Paint.get(i).getRectf();
        // The last row gets rounded bottom corners: a plain rect is clipped to its top half, and a
        // round rect is clipped to its bottom half.
        if (i == al_Paint.size() - 1) {
            g.save();
            GraphicsUtil.clipRect(g, r_Rect.left,
                    r_Rect.top + p_PaintListY, r_Rect.right,
                    r_Rect.bottom + p_PaintListY
                            - (r_Rect.bottom - r_Rect.top) / 2);
            GraphicsUtil.drawRect(g, r_Rect.left, r_Rect.top
                    + p_PaintListY, r_Rect.right, r_Rect.bottom
                    + p_PaintListY, paintListDFBg);
            g.restore();
            g.save();
            GraphicsUtil
                    .clipRect(
                            g,
                            r_Rect.left,
                            r_Rect.top
                                    + p_PaintListY
                                    + (r_Rect.bottom - r_Rect.top)
                                    / 2, r_Rect.right,
                            r_Rect.bottom + p_PaintListY);
            GraphicsUtil.drawRoundRect(g, r_Rect.left, r_Rect.top
                            + p_PaintListY, r_Rect.right, r_Rect.bottom
                            + p_PaintListY, 20, 20,
                    paintListDFBg);
            g.restore();
        } else {
            GraphicsUtil.drawRect(g, r_Rect.left, r_Rect.top
                    + p_PaintListY, r_Rect.right, r_Rect.bottom
                    + p_PaintListY, paintListDFBg);
        }

        // The pressed row gets a dark overlay until a drag or release clears bl_ShowListBg.
        if (bl_ShowListBg) {
            if (i == n_IndexOf) {
                GraphicsUtil.drawRect(g, r_Rect.left, r_Rect.top
                        + p_PaintListY, r_Rect.right, r_Rect.bottom
                        + p_PaintListY, paintListBg);
            }
        }

        s_message = al_Paint.get(i).getS_Name();

        // Ticked rows also show their phone number in parentheses after the name.
        if (al_Paint.get(i).isIs_Select()) {
            s_message = s_message + " (" + al_Paint.get(i).getS_Phone() + ")";
        }
        GraphicsUtil.drawString(g, s_message, r_Rect.left + 25, r_Rect.top
                + (N_MESSAGEHEIGHT + 15) / 2 + p_PaintListY, paintList);

        // The check-box image is anchored 25 px inside the row's right edge and at its vertical
        // middle.
        if (al_Paint.get(i).isIs_Select()) {
            Bitmap bitmap = img_SelectKuang[1];
            float f = r_Rect.right - 25;
            float f1 = r_Rect.top + p_PaintListY;
            GraphicsUtil.drawBmp(g, bitmap, f,
                    (f1 + al_Paint.get(i).getF_RectHegiht() / 2),
                    10);
        } else {
            Bitmap bitmap = img_SelectKuang[0];
            float f = r_Rect.right - 25;
            float f1 = r_Rect.top + p_PaintListY;
            GraphicsUtil.drawBmp(g, bitmap, f,
                    (f1 + al_Paint.get(i).getF_RectHegiht() / 2),
                    10);
        }
    }

    /***
     * 查看选择的好友
     */
    private HashMap<String, CRecommendFriendBean> getSelectFriend() {
        // Returns the live selection map, not a copy.
        return hashMap_Select;
    }

    private HashMap<String, CRecommendFriendBean> getSelectSourseFriend() {
        return hashMap_SelectSourse;
    }

    /**
     * Maps each ticked phone number to the same invite text, wraps the map in an SmsConnection and
     * posts it to CMainService under message code 9011.
     */
    private void sendSms() {
        Map<String, String> mapSms = new HashMap<String, String>();
        Iterator<Entry<String, CRecommendFriendBean>> i1 = getSelectFriend().entrySet().iterator();

        while (i1.hasNext()) {
            Map.Entry<String, CRecommendFriendBean> m = i1.next();
            mapSms.put(m.getKey(), s_SendMessage);
        }

        SmsConnection sms = new SmsConnection(CMainService.getInstance().appContext);
        sms.setSmsBody(mapSms);
        CMainService.getInstance().sendMsg(9011, sms);

    }

    /**
     * Copies name, phone and user id of each selected person into a new list. true reads the
     * preselected set; false reads the current ticks.
     */
    private CUserDataBeanList getUserMessage(boolean bl) {
        CUserDataBeanList cul = new CUserDataBeanList();

        ArrayList<CUserDataBean> al = new ArrayList<CUserDataBean>();
        Iterator<Entry<String, CRecommendFriendBean>> i1 = bl ? getSelectSourseFriend().entrySet().iterator() : getSelectFriend().entrySet().iterator();

        while (i1.hasNext()) {
            Map.Entry<String, CRecommendFriendBean> m = i1.next();
            CUserDataBean cdb = new CUserDataBean();
            cdb.setS_Name(m.getValue().getS_Name());
            cdb.setS_Phone(m.getValue().getS_Phone());
            cdb.setS_UserId(m.getValue().getS_UserId());
            al.add(cdb);
        }
        cul.setList_Data(al);
        return cul;
    }

    /**
     * Copies the current ticks into new beans that carry only name, phone and user id.
     */
    private ArrayList<CRecommendFriendBean> Blessing() {
        ArrayList<CRecommendFriendBean> al = new ArrayList<CRecommendFriendBean>();
        HashMap<String, CRecommendFriendBean> hashMap = new HashMap<String, CRecommendFriendBean>();
        Iterator<Entry<String, CRecommendFriendBean>> i1 = getSelectFriend().entrySet().iterator();
        while (i1.hasNext()) {
            Map.Entry<String, CRecommendFriendBean> m = i1.next();
            CRecommendFriendBean cb = new CRecommendFriendBean();
            cb.setS_Name(m.getValue().getS_Name());
            cb.setS_Phone(m.getValue().getS_Phone());
            cb.setS_UserId(m.getValue().getS_UserId());
            al.add(cb);
        }
        return al;
    }

    /**
     * Names, phones or user ids of the preselected set (true) or the current ticks (false), in
     * HashMap iteration order.
     */
    private ArrayList<String> BlessingName(boolean bl) {
        ArrayList<String> al = new ArrayList<String>();
        Iterator<Entry<String, CRecommendFriendBean>> i1 = bl ? getSelectSourseFriend().entrySet().iterator() : getSelectFriend().entrySet().iterator();
        while (i1.hasNext()) {
            Map.Entry<String, CRecommendFriendBean> m = i1.next();
            al.add(m.getValue().getS_Name());
        }
        return al;
    }

    private ArrayList<String> BlessingPhone(boolean bl) {
        ArrayList<String> al = new ArrayList<String>();
        Iterator<Entry<String, CRecommendFriendBean>> i1 = bl ? getSelectSourseFriend().entrySet().iterator() : getSelectFriend().entrySet().iterator();
        while (i1.hasNext()) {
            Map.Entry<String, CRecommendFriendBean> m = i1.next();
            al.add(m.getValue().getS_Phone());
        }
        return al;
    }

    private ArrayList<String> BlessingUserId(boolean bl) {
        ArrayList<String> al = new ArrayList<String>();
        Iterator<Entry<String, CRecommendFriendBean>> i1 = bl ? getSelectSourseFriend().entrySet().iterator() : getSelectFriend().entrySet().iterator();
        while (i1.hasNext()) {
            Map.Entry<String, CRecommendFriendBean> m = i1.next();
            al.add(m.getValue().getS_UserId());
        }
        return al;
    }

    @Override
    public void onPreDraw(Canvas c) {

    }

    /**
     * In choose mode, back returns the preselected set rather than the current ticks, so ticks
     * made on this screen are dropped. If nothing was preselected it sends mChooseFriend false. In
     * send mode it just pops the screen.
     */
    @Override
    public void onBack() {

        // After onDestroy the map is null, so a back press is ignored.
        if (getSelectSourseFriend() == null) {
            return;
        }
        if (mChooseFriend) {
            Bundle b = new Bundle();
            if (getSelectSourseFriend().size() != 0) {
                b.putBoolean("mChooseFriend", true);
                b.putSerializable("UserMessage", getUserMessage(true));

            } else {
                b.putBoolean("mChooseFriend", false);
            }

            if (CStack.getInstance().getStackSize() > 1) {
                CStack.getInstance().back(null, b);
            } else {
                // When this is the only stack entry, the render loop stops, the activity finishes
                // and the view frees its resources.
                InteractiveActivity.gv.setRun(false);
                InteractiveActivity.start.finish();
                onDestroy();
            }
        } else {

            if (CStack.getInstance().getStackSize() > 1) {
                CStack.getInstance().back(null, null);
            } else {
                InteractiveActivity.gv.setRun(false);
                InteractiveActivity.start.finish();
                onDestroy();
            }
        }
    }

    /**
     * Callback for a person added through the add-user bar. A phone already in the shared list is
     * ticked and scrolled into view. A new phone becomes a ticked bean, the whole layout is
     * rebuilt, and the person is written to the device contacts.
     */
    @Override
    public void addUser(String name, String phone) {
        counts++;
        Trace.i("FriendList", "addUser comeing " + counts);
        for (CRecommendFriendBean cb : CRecommendStaticBean.getInstance().getList_Bean()) {
            if (phone.equals(cb.getS_Phone())) {
                // A match without a rectangle was never laid out, for example a user skipped in
                // send mode, so it only gets a toast.
                if (cb.getRectf() == null) {
                    CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.select_butNot_phone));
                    Trace.i("FriendList", "1跳出了");
                } else {
                    if (!cb.isIs_Select()) {
                        cb.setIs_Select(true);
                        hashMap_Select.put(cb.getS_Phone(), cb);
                    }

                    // Scrolls so the row's top lands at the list start, limited to the scroll
                    // range. Example: a row top of 900 gives 200 − 900 = −700.
                    p_PaintListY = p_ShowListY - cb.getRectf().top;

                    if (-p_PaintListY >= n_MoveHeight) {
                        p_PaintListY = -n_MoveHeight;
                    }

                    /* 显示的索引 */
                    this.n_NowShow = cb.getN_Count();

                    s_ButtonMessageShow = String.format(s_ButtonMessage, "" + hashMap_Select.size());

                    CalculatePaintCount();

                    CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.select_phone));
                    Trace.i("FriendList", "2跳出了");
                }

                // Stops at the first bean with this phone number, ticked or not.
                return;
            }

        }

        Trace.i("FriendList", "没跳出进来了");
        CRecommendFriendBean crfb = new CRecommendFriendBean();
        crfb.setS_Name(name);
        crfb.setS_Phone(phone);
        String s_Char = PinyingUtil.stringToPinyin(name).toUpperCase();
        crfb.setS_PY(s_Char);
        crfb.setIs_Select(true);
        // The new bean joins the shared list as well, so a later add with the same phone takes the
        // match path above.
        CRecommendStaticBean.getInstance().getList_Bean().add(crfb);
        s_Char = s_Char.substring(0, 1);
        if (s_Char.toCharArray()[0] > 'Z' || s_Char.toCharArray()[0] < 'A') {
            s_Char = "#";
        }

        if (hashMap.containsKey(s_Char)) {
            hashMap.get(s_Char).getAl_Bean().add(crfb);
        } else {
            CRecommendFriendList cl = new CRecommendFriendList();
            cl.getAl_Bean().add(crfb);
            hashMap.put(s_Char, cl);
        }

        PinyingUtil.onDestroy();
        hashMap_Select.put(crfb.getS_Phone(), crfb);

        // An existing letter is re-sorted to place the new person. A new letter holds a single
        // person and needs no sort.
        if (hash_SortList.containsKey(s_Char)) {
            CRecommendFriendList cl = hashMap.get(s_Char);
            //排序
            SortList<CRecommendFriendBean> sl = new SortList<CRecommendFriendBean>();
            sl.Sort(cl.getAl_Bean(),
                    "getS_PY", SortList.Type.asc);
            hash_SortList.remove(s_Char);
            hash_SortList.put(s_Char, cl);


        } else {
            hash_SortList.put(s_Char, hashMap.get(s_Char));
        }

        /* 重建列表 */
        n_Count = 0;
        // Full relayout: counts and letter indexes restart from zero, so every rectangle and
        // n_Count is recomputed in A–Z then "#" order.
        al_Index.clear();
        al_NowIndex.clear();
        al_Paint.clear();


        for (int i = 0; i < INDEX_CHAR.length; i++) {
            if (hashMap.containsKey(INDEX_CHAR[i])) {
                createList(i, hash_SortList.get(INDEX_CHAR[i]));
            } else {
                al_Index.add((float) -1);
                al_NowIndex.add(-1);
            }
        }
        if (al_Paint.size() == 0) {
            n_MoveHeight = 0;
        } else {
            float f_Height = al_Paint.get(al_Paint.size() - 1).getRectf().bottom - (CMainService.getInstance().mSH - p_ShowListY);
            if (f_Height < 0) {
                n_MoveHeight = (0);
            } else {
                n_MoveHeight = (f_Height);
            }
        }
        if (al_Paint.size() == 0) {
            n_MoveHeight = 0;
        } else {
            float f_Height = al_Paint.get(al_Paint.size() - 1).getRectf().bottom - (CMainService.getInstance().mSH - p_ShowListY);
            if (f_Height < 0) {
                n_MoveHeight = (0);
            } else {
                n_MoveHeight = (f_Height);
            }
        }


        s_ButtonMessageShow = String.format(s_ButtonMessage, "" + hashMap_Select.size());
        // The new bean got its rectangle in the relayout above, so it can be scrolled to like an
        // existing match.
        p_PaintListY = p_ShowListY - crfb.getRectf().top;

        if (-p_PaintListY >= n_MoveHeight) {
            p_PaintListY = -n_MoveHeight;
        }

        /* 显示的索引 */
        this.n_NowShow = crfb.getN_Count();

        CalculatePaintCount();
        CMainService.getInstance().showToast(StrUtil.getStringXML(R.string.add_phone));

        // Writes the new person to the device contacts after the list is updated.
        testInsert(name, phone);
    }

    /**
     * Adds a device contact when CContactTable.getPhoneTemp reports false for the number. It
     * inserts an empty raw contact first, because the name row and the mobile-number row both need
     * its id.
     */
    public void testInsert(String name, String phone) {
        CContactTable mb = new CContactTable();
        boolean bl = mb.getPhoneTemp(phone);

        if (!bl) {
            ContentValues values = new ContentValues();
            Uri rawContactUri = CMainService.getInstance().appContext.getContentResolver()
                    .insert(ContactsContract.RawContacts.CONTENT_URI, values);
            // The id parsed from the returned URI links the following data rows to this raw
            // contact.
            long rawContactId = ContentUris.parseId(rawContactUri);
            values.clear();

            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.GIVEN_NAME, name);

            CMainService.getInstance().appContext
                    .getContentResolver().insert(Data.CONTENT_URI, values);

            values.clear();
            // The number is stored as a mobile phone entry on the same raw contact.
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, phone);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            CMainService.getInstance().appContext.getContentResolver()
                    .insert(Data.CONTENT_URI, values);
        }

    }

}
