/*
 * Draws a card layout scaled about its own centre, and swaps its card image between an add-card
 * drawable and a placeholder drawable. setScaleBoth feeds one value to two places: the canvas
 * scale used in onDraw and the alpha of the card image. It then invalidates the view so the next
 * draw applies the new scale.
 */
package com.dorrifen.banking.android.commons.ui.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import res.DrawableRes;
import res.ViewIds;

public class MyLinearLayout extends RelativeLayout {
    private float scale = 1.0f;
	/**
	 * The lookup runs while the object is still being constructed, so it may be null; both setters
	 * look it up again before use.
	 */
	private ImageView cardImageView = findViewById(ViewIds.CARD_IMAGE);
	private Drawable addCardDrawable;
	private Drawable placeholderDrawable;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addCardDrawable = context.getDrawable(DrawableRes.ADD_CARD);
        placeholderDrawable = context.getDrawable(DrawableRes.CARD_PLACEHOLDER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w, h;
        w = getWidth();
        h = getHeight();
        canvas.scale(scale, scale, w/2, h/2);
        super.onDraw(canvas);
    }
    
    public void setAddCardImage(boolean addCard) {
		if(cardImageView == null){
			cardImageView = findViewById(ViewIds.CARD_IMAGE);
		}
    	if (addCard) {
    		cardImageView.setImageDrawable(addCardDrawable);
    	} else {
    		cardImageView.setImageDrawable(placeholderDrawable);
    	}
    }

    public void setScaleBoth(float scale) {
    	this.scale = scale;
		if(cardImageView == null){
			cardImageView = findViewById(ViewIds.CARD_IMAGE);
		}
		cardImageView.setAlpha(scale);
        this.invalidate();
    }
}
