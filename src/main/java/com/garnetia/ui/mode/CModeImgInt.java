/*
 * An empty view: every CTemplateView callback is overridden with no body, and onLogic returns
 * false, so it draws nothing and handles no input.
 */
package com.garnetia.ui.mode;

import android.graphics.Canvas;
import android.os.Bundle;

import com.garnetia.ui.CTemplateView;

public class CModeImgInt extends CTemplateView
{

    @Override
    public void onBack()
    {

    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void onDraw(Canvas c)
    {

    }

    @Override
    public void onHide(Bundle bundle)
    {

    }

    @Override
    public boolean onLogic()
    {
        return false;
    }

    @Override
    public void onPreDraw(Canvas c)
    {

    }

    @Override
    public void onShow(Bundle bundle)
    {

    }

}
