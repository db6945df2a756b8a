/*
 * Draws a button-like item in layers from reference-counted pooled images: a base button, a
 * pressed overlay, a selected overlay, a label that is either an image or text, and a pattern
 * centred on the button. Each image setter ignores null, releases a different image it already
 * holds, then retains the given one; onDestroy releases every held image. The hit rectangle
 * r_select is derived from the position and the base image size. onDraw paints the layers at (x,
 * y) in that order, placing the label and the pattern relative to the button image's width and
 * height.
 */
package com.garnetia.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;

import com.garnetia.memory.pool.SingleImage;
import com.garnetia.util.GraphicsUtil;

public class CItemView extends CTemplateView{
	private SingleImage bmpButton;
	private SingleImage bmpPress;
	private SingleImage bmpSlect;
	private String strWord;
	private Paint mpaint;
	private SingleImage bmpWord;
	private SingleImage bmpPattern;
	private float x,y;
	private boolean b_pressed;
	private boolean b_canpress;
	private boolean b_canslect;
	private boolean b_selected;
	private boolean b_haveWord;
	private boolean b_bmpWord;
	private RectF r_select;
	
	public CItemView(){
	}
	/**
	 * The text label is set after the image label, so a non-empty text replaces an image label for
	 * drawing.
	 */
	public CItemView(SingleImage button,SingleImage press,SingleImage select,SingleImage word,String text,SingleImage pattern,float x,float y,Paint p){
		try{
			setImage(button);
			setPressImage(press);
			setSlectImage(select);
			setWord(word);
			setWord(text, p);
			setPattern(pattern);
			// Position is set after the images because setImage builds r_select from the x and y
			// it has at that moment, which are still 0 here. setPosition then rebuilds the
			// rectangle at the real spot.
			setPosition(x, y);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void setPosition(float x,float y){
		this.x=x;
		this.y=y;
		if(bmpButton!=null){
			// Example: a 80x40 button at (10,20) gives a hit rect of (10,20,90,60). Without a
			// button image the old rectangle is kept.
			r_select=new RectF(x,y,bmpButton.getBitmap().getWidth()+x,bmpButton.getBitmap().getHeight()+y);
		}
	}
	
	public void setImage(SingleImage bmp){
		if(bmp==null){
			return;
		}else {
			if(bmpButton!=bmp&&bmpButton!=null){
				bmpButton.release();
				bmpButton=null;
			}
		}
		bmpButton=bmp;
		if(bmpButton!=null){
			bmpButton.retain();
		}
		// bmpButton cannot be null here, because a null argument returned early.
		r_select=new RectF(x,y,x+bmpButton.getBitmap().getWidth(),y+bmpButton.getBitmap().getHeight());
	}
	
	public void setRSelect(RectF r){
		r_select=r;
	}
	
	public RectF rSelect(){
		if(r_select!=null){
			return r_select;
		}
		else return null;
	}
	
	public SingleImage getImage(){
		return bmpButton;
	}
	
	public void setPattern(SingleImage bmp){
		if(bmp==null){
			return;
		}else {
			if(bmpPattern!=bmp&&bmpPattern!=null){
				bmpPattern.release();
				bmpPattern=null;
			}
		}
		bmpPattern=bmp;
		if(bmpPattern!=null){
			bmpPattern.retain();
		}
	}
	
	public void setPressImage(SingleImage bmp){
		if(bmp==null){
			return;
		}else {
			if(bmpPress!=bmp&&bmpPress!=null){
				bmpPress.release();
				bmpPress=null;
			}
		}
		// Once a press image is given, the flag stays true. Later null calls leave it and the old
		// image in place.
		b_canpress=true;
		bmpPress=bmp;
		if(bmpPress!=null){
			bmpPress.retain();
		}
	}
	
	public void setSlectImage(SingleImage bmp){
		if(bmp==null){
			return;
		}else {
			if(bmpSlect!=bmp&&bmpSlect!=null){
				bmpSlect.release();
				bmpSlect=null;
			}
		}
		b_canslect=true;
		bmpSlect=bmp;
		if(bmpSlect!=null){
			bmpSlect.retain();
		}
	}
	
	public void setWord(SingleImage bmp){
		if(bmp==null){
			return;
		}else {
			if(bmpWord!=bmp&&bmpWord!=null){
				bmpWord.release();
				bmpWord=null;
			}
		}
		// b_bmpWord marks the label as an image, so onDraw uses bmpWord rather than strWord.
		b_haveWord=true;
		b_bmpWord=true;
		bmpWord=bmp;
		if(bmpWord!=null){
			bmpWord.retain();
		}
	}
	
	public void setWord(String word,Paint paint){
		// A null or empty string leaves the current label, image or text, unchanged.
		if(word!=null&&word.length()>0){
			b_haveWord=true;
			b_bmpWord=false;
			this.strWord=word;
			this.mpaint=paint;
		}
	}
	
	public void setPress(boolean press){
		b_pressed=press;
	}
	
	public void setSelect(boolean select){
		b_selected=select;
	}
	
	@Override
	public void onBack() {

	}

	@Override
	public void onDestroy() {
		// Each image is nulled after release, so a second onDestroy releases nothing twice.
		try{
			if(bmpButton!=null){
				bmpButton.release();
				bmpButton=null;
			}
			if(bmpPress!=null){
				bmpPress.release();
				bmpPress=null;
			}
			if(bmpSlect!=null){
				bmpSlect.release();
				bmpSlect=null;
			}
			if(bmpWord!=null){
				bmpWord.release();
				bmpWord=null;
			}
			if(bmpPattern!=null){
				bmpPattern.release();
				bmpPattern=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDraw(Canvas c) {
		try{
			if(bmpButton!=null){
				GraphicsUtil.drawBmp(c, bmpButton.getBitmap(), x, y);
			}
			// Overlays are drawn only when both the ability flag and the state flag are set.
			if(b_canpress&&b_pressed){
				GraphicsUtil.drawBmp(c, bmpPress.getBitmap(), x, y);
			}
			if(b_canslect&&b_selected){
				GraphicsUtil.drawBmp(c, bmpSlect.getBitmap(), x, y);
			}
			if(b_haveWord){
				if(b_bmpWord){
					// The word image is centred horizontally under the button, 5 px below its
					// bottom edge. With no button image set, this and the later lines throw; the
					// catch logs it and the rest of the frame is skipped.
					GraphicsUtil.drawBmp(c, bmpWord.getBitmap(), x+bmpButton.getBitmap().getWidth()/2f, y+bmpButton.getBitmap().getHeight()+5, 17);
				}else{
					// The text baseline sits 5 px plus the text size below the button. Example: an
					// 80x40 button at (10,20) with size 14 text draws at (50,79).
					GraphicsUtil.drawString(c, strWord, x+bmpButton.getBitmap().getWidth()/2f, y+bmpButton.getBitmap().getHeight()+5+mpaint.getTextSize(), mpaint);
				}
			}
			if(bmpPattern!=null){
				GraphicsUtil.drawBmp(c, bmpPattern.getBitmap(), x+bmpButton.getBitmap().getWidth()/2f, y+bmpButton.getBitmap().getHeight()/2f, 3);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onHide(Bundle bundle) {

	}

	@Override
	public boolean onLogic() {
		// The item has no per-frame logic and always reports false.
		return false;
	}

	@Override
	public void onPreDraw(Canvas c) {

	}

	@Override
	public void onShow(Bundle bundle) {

	}
	
	public boolean isCanPress(){
		return b_canpress;
	}
	
	public boolean isCanSelect(){
		return b_canslect;
	}

}
