/*
 * Implements a handwriting pad: touch events draw a stroke into a screen-space path, and once 1000
 * ms pass after touch-up, onLogic commits the accumulated strokes as one Word inserted at the
 * caret. The state field moves from ST_READY to ST_DRAWING on touch-down, to ST_WAITE on touch-up,
 * and back to ST_READY in addWord. Every edit re-lays out the whole word list into an offscreen
 * bitmap with word wrapping and ruled lines, and rejects an insert that would exceed the line
 * limit. onDraw paints the tiled background, that bitmap, a blinking caret and the live stroke.
 * mLockBuffer is set during edits so touch and edit calls made meanwhile are ignored.
 */
package com.garnetia.ui.mode;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.util.Log;

import com.garnetia.service.CMainService;
import com.garnetia.ui.mode.Word.WordType;
import com.garnetia.util.BmpUtil;
import com.garnetia.util.GraphicsUtil;
import com.garnetia.util.MyUtil;
import com.garnetia.util.Trace;

import java.util.ArrayList;
import java.util.Iterator;

public class CHandwritting {
    private static final String TAG = CHandwritting.class.getSimpleName();

    private final int mBufferW = 460;
    private final int mBufferH = 560;

    private int mFontColor = Color.BLACK;
    /**
     * When true, the next accepted touch move collapses the stroke bounds to a point; it is only
     * set again after a word is committed, so bounds grow across all strokes of one word.
     */
    private boolean requestResetBound = true;
    private final int mWordSpace = 8;
    private final int mLineSpace = 15;

    private final int toleranceR = 2;

    private boolean hasDrawing = false;
    private boolean isReady = false;

    /**
     * Set while clear or addWord rebuild the list; touch handlers, moveFocus, deleteWord and clear
     * return early while it is set.
     */
    private boolean mLockBuffer = false;

    private boolean isDrawing = false;
    private boolean mForceShowFocus = false;

    /**
     * Frame counter for the caret blink in drawFonts.
     */
    private int mCountFocus;

    /**
     * Last accepted touch point in unscaled touch coordinates, used as the quad control point for
     * the next segment.
     */
    private float mX, mY;
    private long mTouchUpTime;
    private int mLetterX;
    private int mLetterY;

    private int mTrueSW, mTrueSH;
    private float mZoomX, mLayoutY;
    private float mBmpZoom;

    private static final int ST_READY = 0;
    private static final int ST_DRAWING = 1;
    private static final int ST_WAITE = 2;

    private int state = ST_READY;
    /**
     * Idle time in milliseconds after touch-up before the pending strokes become a word; a new
     * touch-down inside this window continues the same word.
     */
    private static final int WAITE_TIME_MAX = 1000;

    // 边框
    private final int mEdgeX = 10;
    private final int mEdgeTop = 50;
    private final int mEdgeBottom = 10;

    /**
     * Width available for words: 460 - 2*10 + 2 = 442.
     */
    private final float wordsAreaW = mBufferW - mEdgeX * 2 + 2;

    private Matrix mPaintMatrix;
    private Word mWordBlank, mWordEnter;

    private Path mPathBuffer;
    private Path mPathScreen;
    private Paint mPaintScreen;
    private Paint mPaintWord;
    private Paint mPaintFocus;
    private Paint mPaintLine;

    private Bitmap mBmpBuffer;
    private Canvas mCanvasBuffer;
    private final int mLineCountMax;
    private Bitmap mBmpLetterBg;
    private Path mClipPath;

    private RectF mRectFocus;

    private ArrayList<Word> mListWords;
    /**
     * Insertion index into mListWords, from 0 to size(); mRectFocus is kept at the layout position
     * matching it.
     */
    private int mFocusPointer;

    /**
     * Bounding box of the pending strokes in touch coordinates, passed to the Word constructor.
     */
    private float mLeft, mRight, mTop, mBottom;

    public CHandwritting() {
        mTrueSW = CMainService.getInstance().trueSW;
        mTrueSH = CMainService.getInstance().trueSH;
        mZoomX = CMainService.getInstance().mZoomX;
        mLayoutY = CMainService.getInstance().mLayoutY;
        mBmpZoom = CMainService.getInstance().mBmpZoom;

        if (mZoomX == 0) {
            mZoomX = 1;
        }
        if (mLayoutY == 0) {
            mLayoutY = 1;
        }
        if (mBmpZoom == 0) {
            mBmpZoom = 1;
        }

        mPaintMatrix = new Matrix();
        // Touch points are multiplied by mZoomX and mLayoutY when added to mPathScreen, so this
        // inverse scale maps a finished stroke back into unscaled buffer coordinates.
        mPaintMatrix.setScale(1.0f / mZoomX, 1.0f / mLayoutY);

        mWordBlank = new Word(WordType.BLANK, 0, 0, 0, 0, null);
        mWordEnter = new Word(WordType.ENTER, 0, 0, 0, 0, null);

        mPathBuffer = new Path();
        mPathScreen = new Path();

        Paint paintScreen = new Paint();
        paintScreen.setAntiAlias(true);
        paintScreen.setColor(mFontColor);
        paintScreen.setStyle(Style.STROKE);
        paintScreen.setStrokeJoin(Join.ROUND);
        paintScreen.setStrokeCap(Cap.ROUND);
        // Live ink is drawn on the screen at 15 * zoom pixels wide, while committed words are
        // drawn into the buffer at 3 px.
        paintScreen.setStrokeWidth(mLineSpace * mZoomX);
        paintScreen.setDither(true);
        mPaintScreen = paintScreen;

        mPaintWord = new Paint(paintScreen);
        mPaintWord.setStrokeWidth(3f);

        Paint paintFocus = new Paint();
        paintFocus.setAntiAlias(true);
        paintFocus.setStyle(Style.FILL);
        paintFocus.setColor(Color.RED);
        mPaintFocus = paintFocus;

        Paint paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setStyle(Style.FILL);
        paintLine.setColor(0xFFD1D1D5);
        paintLine.setStrokeWidth(2);
        mPaintLine = paintLine;

        mBmpBuffer = Bitmap
                .createBitmap(mBufferW, mBufferH, Config.ARGB_8888);
        mCanvasBuffer = new Canvas(mBmpBuffer);
        // Lines that fit between the top and bottom edges, where 50 is the line height and the
        // last line needs no trailing gap: (560 - 50 - 10 + 15) / 65 = 515 / 65 = 7 by integer
        // division.
        mLineCountMax = (mBufferH - mEdgeTop - mEdgeBottom + mLineSpace)
                / (50 + mLineSpace);
        mBmpLetterBg = BmpUtil.getLibBmpPool("image/letterbg.png");

        mClipPath = new Path();
        mClipPath.addRoundRect(new RectF(0, 0, mBufferW, mBufferH), 20, 20,
                Direction.CW);

        paintBufferBg(mCanvasBuffer);
        Trace.i(TAG, "mBufferW=" + mBufferW + ", mBufferH=" + mBufferH);
        Trace.i(TAG, "mEdgeTop=" + mEdgeTop + ", mEdgeBottom=" + mEdgeBottom);
        Trace.i(TAG, "mLineSpace=" + mLineSpace + ", FONT_H=" + 50);
        Trace.i(TAG, "mLineCountMax=" + mLineCountMax);

        // Caret is 3 px wide and one 50 px line tall, in coordinates relative to the top-left edge
        // of the text area.
        mRectFocus = new RectF(0, 0, 3, 50);
        mListWords = new ArrayList<Word>();
        mFocusPointer = 0;
        state = ST_READY;
        isReady = true;
    }

    public void setColor(int color) {
        mFontColor = color;
        mPaintScreen.setColor(color);
        mPaintWord.setColor(color);
    }

    private boolean hasPreWord() {
        return mFocusPointer > 0;
    }

    private boolean hasNextWord() {
        return mFocusPointer < mListWords.size();
    }

    public void moveFocus(boolean toNextWord) {
        if (mLockBuffer) {
            Log.v(TAG, "move failed for focus is freezed");
            return;
        }

        moveFocus2(toNextWord);
    }

    /**
     * Repositions the caret without checking the lock, so addWord and deleteWord can call it while
     * holding mLockBuffer; with nothing to move past, it stops forcing the caret on.
     */
    private void moveFocus2(boolean toNextWord) {
        if (toNextWord) {
            if (!hasNextWord()) {
                mForceShowFocus = false;
                return;
            }
            float x = mRectFocus.left;
            float y = 0 + mRectFocus.top;
            Word word = mListWords.get(mFocusPointer);
            // Steps over the word at the pointer with the same rules as paintBuffer: ENTER starts
            // a new line at x=0; a word that does not fit wraps to the next line, leaving the
            // caret right after it at mW + 8.
            if (word.mType == WordType.ENTER) {
                x = 0;
                y += 50 + mLineSpace;
            } else if (mRectFocus.left + word.mW > wordsAreaW) {
                x = word.mW + mWordSpace;
                y += (50 + mLineSpace);
            } else {
                x += word.mW + mWordSpace;
            }
            mRectFocus.offsetTo(x, y);
            mFocusPointer++;
        } else {
            if (!hasPreWord()) {
                mForceShowFocus = false;
                return;
            }
            int i;
            float x = 0;
            float y = 0;
            // Moving back recomputes the caret from the origin by replaying the layout of every
            // word before the new pointer, since a wrapped line's end position cannot be recovered
            // from the current one.
            mFocusPointer--;
            for (i = 0; i < mFocusPointer; i++) {
                Word word = mListWords.get(i);
                if (word.mType == WordType.ENTER) {
                    x = 0;
                    y += 50 + mLineSpace;
                } else if (x + word.mW > wordsAreaW) {
                    x = word.mW + mWordSpace;
                    y += 50 + mLineSpace;
                } else {
                    x += word.mW + mWordSpace;
                }
            }
            mRectFocus.offsetTo(x, y);
        }
    }

    public void deleteWord() {
        if (mLockBuffer) {
            Log.v(TAG, "delete failed for mListWords is freezed");
            return;
        }
        if (!hasPreWord()) {
            mForceShowFocus = false;
            return;
        }
        // Backspace behaviour: the caret steps back first, so the removed index is the word just
        // before the old caret position.
        moveFocus2(false);
        mListWords.remove(mFocusPointer);
        paintBuffer();
    }

    public void clear() {
        if (mLockBuffer) {
            Log.v(TAG, "clear failed for mListWords is freezed");
            return;
        }

        // The lock is raised before entering the synchronized block so concurrent touch and edit
        // calls bail out instead of waiting.
        mLockBuffer = true;
        synchronized (mListWords) {
            Iterator<Word> it = mListWords.iterator();
            while (it.hasNext()) {
                Word word = it.next();
                word.mPath = null;
            }
            mListWords.clear();
            mRectFocus.offsetTo(0, 0);
            mFocusPointer = 0;
            hasDrawing = false;
            paintBuffer();
        }
        mLockBuffer = false;
    }

    /**
     * Layers are ordered background, committed text with caret, then the in-progress stroke on
     * top.
     */
    public void onDraw(Canvas c) {
        if (!isReady) {
            return;
        }
        drawBg(c);
        drawFonts(c);
        c.drawPath(mPathScreen, mPaintScreen);
    }

    private void drawBg(Canvas c) {
        fillBg(c, 0, 0, mTrueSW, mTrueSH);
    }

    private void drawFonts(Canvas c) {
        GraphicsUtil.drawBmp(c, mBmpBuffer, mLetterX, mLetterY);
        if (mForceShowFocus) {
            drawFocus(c);
        } else {
            // Blink cycle of nine calls: the counter runs 1 to 4 with the caret drawn, 5 to 8
            // hidden, and the ninth call resets it to 0 without drawing.
            mCountFocus++;
            if (mCountFocus <= 8) {
                if (mCountFocus <= 4) {
                    drawFocus(c);
                }
            } else
                mCountFocus = 0;
        }
    }

    private void drawFocus(Canvas c) {
        float tx;
        float ty;
        float sl;
        float st;
        float sr;
        float sb;
        // In zoom mode the letter position uses the layout zoom factors while the edge offsets and
        // caret rectangle use mBmpZoom; the canvas is translated back afterwards so later drawing
        // is unaffected.
        if (CMainService.getInstance().mIsZoom) {
            tx = mLetterX * mZoomX + mEdgeX * mBmpZoom;
            ty = mLetterY * mLayoutY + mEdgeTop * mBmpZoom;
            sl = mRectFocus.left * mBmpZoom;
            st = mRectFocus.top * mBmpZoom;
            sr = mRectFocus.right * mBmpZoom;
            sb = mRectFocus.bottom * mBmpZoom;
            c.translate(tx, ty);
            c.drawRect(sl, st, sr, sb, mPaintFocus);
            c.translate(-tx, -ty);
        } else {
            tx = mLetterX + mEdgeX;
            ty = mLetterY + mEdgeTop;
            c.translate(tx, ty);
            c.drawRect(mRectFocus, mPaintFocus);
            c.translate(-tx, -ty);
        }
    }

    /**
     * Polled from outside; commits the pending strokes as a NORMAL word once the idle time after
     * touch-up has elapsed.
     */
    public void onLogic() {
        if (state == ST_WAITE
                && (System.currentTimeMillis() - mTouchUpTime >= WAITE_TIME_MAX)) {
            addWord(WordType.NORMAL);
        }
    }

    public void insertBlank() {
        // Only allowed with no stroke pending, so a blank or line break is never inserted between
        // the strokes of an uncommitted word.
        if (state != ST_READY) {
            return;
        }
        addWord(WordType.BLANK);
    }

    public void insertEnter() {
        if (state != ST_READY) {
            return;
        }
        addWord(WordType.ENTER);
    }

    private void addWord(WordType wordType) {
        mLockBuffer = true;
        int lineCount;
        synchronized (mListWords) {
            // Converts the screen-space stroke into buffer coordinates; the result becomes the
            // word's path for NORMAL words.
            mPathScreen.transform(mPaintMatrix, mPathBuffer);

            Word word;
            if (wordType == WordType.NORMAL) {
                word = new Word(wordType, mLeft, mTop, mRight, mBottom,
                        mPathBuffer);
            } else if (wordType == WordType.ENTER) {
                // ENTER and BLANK reuse one shared instance each, so the list can hold the same
                // object at several indices.
                word = mWordEnter;
            } else {
                word = mWordBlank;
            }
            int addIdx = mFocusPointer;
            mListWords.add(addIdx, word);
            lineCount = paintBuffer();
            // If the new word pushes the text past mLineCountMax (7) lines, it is removed and the
            // buffer repainted, so the insert is silently rejected and the caret stays put.
            if (lineCount > mLineCountMax) {
                mListWords.remove(addIdx);
                paintBuffer();
            } else {
                moveFocus2(true);
            }
        }
        // Stroke state is reset even when the word was rejected, discarding the ink and returning
        // to ST_READY.
        mPathBuffer.rewind();
        mPathScreen.rewind();
        requestResetBound = true;
        hasDrawing = false;
        state = ST_READY;
        isDrawing = false;
        mLockBuffer = false;
    }

    /**
     * Repaints the whole buffer and returns the number of lines used. Example with three words 200
     * wide: the first goes at x=0 and x becomes 208; the second gives 208+200=408 ≤ 442, so it is
     * drawn at 208 and x becomes 416; the third gives 616 > 442, so it wraps to x=0, y=65, and the
     * result is 2.
     */
    private int paintBuffer() {
        int lineCount = 1;
        float x = 0;
        float y = 0;
        paintBufferBg(mCanvasBuffer);
        mCanvasBuffer.translate(mEdgeX, mEdgeTop);
        for (Word word : mListWords) {
            if (word.mType == WordType.ENTER) {
                x = 0;
                y += 50 + mLineSpace;
                lineCount++;
                continue;
            }
            if (x + word.mW > wordsAreaW) {
                x = 0;
                y += 50 + mLineSpace;
                lineCount++;
            }
            // BLANK words take horizontal space but draw nothing.
            if (word.mType == WordType.NORMAL) {
                mCanvasBuffer.translate(x, y);
                mCanvasBuffer.drawPath(word.mPath, mPaintWord);
                mCanvasBuffer.translate(-x, -y);
            }
            x += word.mW + mWordSpace;
        }
        mCanvasBuffer.translate(-mEdgeX, -mEdgeTop);
        return lineCount;
    }

    /**
     * Clears the buffer to transparent, tiles the background inside a rounded rectangle of radius
     * 20 so the corners stay transparent, then rules one line under each text line: at y = 100 +
     * i*65 for i from 0 to 6, spanning x from 10 to 450.
     */
    private void paintBufferBg(Canvas c) {
        mCanvasBuffer.drawColor(Color.TRANSPARENT, Mode.CLEAR);
        c.save(Canvas.CLIP_SAVE_FLAG);
        c.clipPath(mClipPath);
        fillBg(c, 0, 0, mBufferW, mBufferH);
        c.restore();
        int i;
        float lh = 50 + mLineSpace;
        float fh = 50;
        float xx = mEdgeX;
        float yy = mEdgeTop;
        float r = mBufferW - mEdgeX;
        for (i = 0; i < mLineCountMax; i++) {
            c.drawLine(xx, i * lh + yy + fh, r, i * lh + yy + fh, mPaintLine);
        }
    }

    private void fillBg(Canvas c, int startx, int starty, int width, int height) {
        if (mBmpLetterBg == null) {
            return;
        }
        int bw = mBmpLetterBg.getWidth();
        int bh = mBmpLetterBg.getHeight();
        int xCount;
        int yCount;
        // Tile counts are rounded up so the whole area is covered; for example a 460 px width with
        // 100 px tiles gives 5 tiles spanning 500 px. Without a background bitmap nothing is
        // drawn.
        if (width % bw == 0) {
            xCount = width / bw;
        } else {
            xCount = width / bw + 1;
        }
        if (height % bh == 0) {
            yCount = height / bh;
        } else {
            yCount = height / bh + 1;
        }

        int x;
        int y = starty;
        int i, j;
        for (i = 0; i < yCount; i++) {
            x = startx;
            for (j = 0; j < xCount; j++) {
                c.drawBitmap(mBmpLetterBg, x, y, null);
                x += bw;
            }
            y += bh;
        }
    }

    /**
     * Counts lines with the same wrap rules as paintBuffer but without drawing; an empty list
     * still counts as 1 line.
     */
    public int measureLines() {
        float x = 0;
        int lineCount = 1;
        for (Word word : mListWords) {
            if (word.mType == WordType.ENTER) {
                x = 0;
                lineCount++;
                continue;
            }
            if (x + word.mW > wordsAreaW) {
                x = word.mW + mWordSpace;
                lineCount++;
            } else {
                x += word.mW + mWordSpace;
            }
        }
        return lineCount;
    }

    public int getTextsHeight() {
        int lineCount = measureLines();
        // 65 is the 50 px line height plus the 15 px gap, and the final line has no gap after it:
        // for example 3 lines give 3*65 - 15 = 180.
        return lineCount * 65 - mLineSpace;
    }

    private void resetBoundAsPoint(float x, float y) {
        mRight = x;
        mLeft = x;
        mBottom = y;
        mTop = y;

        requestResetBound = false;
    }

    public Bitmap getBufferBmp() {
        return mBmpBuffer;
    }

    /**
     * Returns the live list itself, not a copy, so callers see later edits.
     */
    public ArrayList<Word> getWords() {
        return mListWords;
    }

    /**
     * After this, isReady is false, so onDraw and the touch handlers return early. When freeBmp is
     * false the buffer bitmap is left to whoever holds it via getBufferBmp.
     */
    public void onDestroy(boolean freeBmp) {
        isReady = false;
        isDrawing = false;
        if (freeBmp) {
            mBmpBuffer = MyUtil.recycleBitmap(mBmpBuffer);
        }
        mBmpLetterBg = BmpUtil.releasBmpPool("image/letterbg.png");
        if (mListWords != null) {
            for (Word word : mListWords) {
                word.mPath = null;
            }
            mListWords.clear();
            mListWords = null;
        }
        mWordBlank = null;
        mWordEnter = null;
        mPathBuffer = null;
        mPathScreen = null;
        mPaintScreen = null;
        mPaintFocus = null;
        mPaintLine = null;
        mPaintWord = null;
        mCanvasBuffer = null;
        mRectFocus = null;
        mPaintMatrix = null;
        mClipPath = null;
    }

    protected void onTouchDown(float x, float y) {
        if (!isReady || mLockBuffer) {
            return;
        }
        // In ST_WAITE a touch within the idle window adds another stroke to the pending word;
        // after the window it is ignored until onLogic commits the word. A touch during ST_DRAWING
        // is ignored.
        switch (state) {
        case ST_READY:
            break;
        case ST_WAITE:
            if (System.currentTimeMillis() - mTouchUpTime >= WAITE_TIME_MAX) {
                return;
            }
            break;
        default:
            return;
        }
        mX = x;
        mY = y;
        // The path is built in scaled screen coordinates, while mX and mY keep the raw touch
        // values.
        mPathScreen.moveTo(x * mZoomX, y * mLayoutY);
        state = ST_DRAWING;
        isDrawing = true;
    }

    protected void onTouchMove(float x, float y) {
        if (!isReady || mLockBuffer) {
            return;
        }
        if (state != ST_DRAWING) {
            return;
        }

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // Moves under 3 px on both axes are skipped, which also stops jitter from counting as
        // drawing.
        if (dx >= 3 || dy >= 3) {
            float halfx = (x + mX) / 2;
            float halfy = (y + mY) / 2;

            // Each segment is a quadratic curve with the previous point as control and the
            // midpoint as end, which smooths the stroke.
            mPathScreen.quadTo(mX * mZoomX, mY * mLayoutY, halfx * mZoomX,
                    halfy * mLayoutY);

            // bounds start at the previous point of the stroke
            if (requestResetBound) {
                resetBoundAsPoint(mX, mY);
            }

            mY = y;
            mX = x;
            hasDrawing = true;

            if (x < mLeft) {
                mLeft = x;
            } else if (x > mRight) {
                mRight = x;
            }
            if (y < mTop) {
                mTop = y;
            } else if (y > mBottom) {
                mBottom = y;
            }
        }
    }

    protected void onTouchUp(float x, float y) {
        if (!isReady || mLockBuffer) {
            return;
        }
        if (state != ST_DRAWING) {
            return;
        }
        // A touch with no accepted movement is treated as a tap and goes straight back to ST_READY
        // without arming the commit timer.
        if (hasDrawing) {
            mTouchUpTime = System.currentTimeMillis();
            state = ST_WAITE;
        } else {
            state = ST_READY;
            isDrawing = false;
        }
    }

    public boolean isDrawing() {
        return isDrawing;
    }

    public boolean hasWord() {
        return mListWords.size() > 0;
    }

    public void setForceShowFocus(boolean show) {
        mForceShowFocus = show;
    }

    /**
     * Screen offset at which the buffer bitmap is drawn, which also positions the caret.
     */
    public void setLetterPosition(int x, int y) {
        mLetterX = x;
        mLetterY = y;
    }
}
