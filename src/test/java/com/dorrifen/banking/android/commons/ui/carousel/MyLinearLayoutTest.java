/*
 * Renders MyLinearLayout with native graphics to check how it styles its card image and how it
 * scales its drawing. An ImageView with the card_image id is added as a child, and the layout is
 * given a 200 by 100 box. The test then calls the setters and onDraw directly. It reads the
 * image's fill colour, the image's alpha and the canvas matrix left behind by onDraw.
 */
package com.dorrifen.banking.android.commons.ui.carousel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import au.com.bt.panorama.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyLinearLayoutTest {

    @Test
    public void scalesAboutItsCentreAndFadesItsCardImage() {
        Context context = RuntimeEnvironment.getApplication();
        MyLinearLayout layout = new MyLinearLayout(context, null);
        ImageView cardImage = new ImageView(context);
        cardImage.setId(R.id.card_image);
        layout.addView(cardImage);
        // The 200 by 100 box puts the centre at (100, 50), which is the point the scale is applied
        // about.
        layout.layout(0, 0, 200, 100);

        layout.setAddCardImage(true);
        assertEquals(context.getColor(R.color.carousel_add_card), colour(cardImage));
        layout.setAddCardImage(false);
        assertEquals(context.getColor(R.color.carousel_card_placeholder), colour(cardImage));

        // A single value sets both the drawing scale and the card image's alpha, so 0.5 gives an
        // alpha of 0.5.
        layout.setScaleBoth(0.5f);
        assertEquals(0.5f, cardImage.getAlpha(), 0);

        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        layout.onDraw(canvas);
        float[] values = new float[9];
        canvas.getMatrix().getValues(values);
        // A 0.5 scale about (100, 50) keeps the centre fixed. The x translation is 100 - 0.5 * 100
        // = 50 and the y translation is 50 - 0.5 * 50 = 25, which gives this row-major matrix.
        assertEquals("[0.5, 0.0, 50.0, 0.0, 0.5, 25.0, 0.0, 0.0, 1.0]", java.util.Arrays.toString(values));
    }

    private static int colour(ImageView image) {
        // The setters leave a GradientDrawable in the image; the default colour of its colour
        // state list is the fill colour being compared.
        return ((GradientDrawable) image.getDrawable()).getColor().getDefaultColor();
    }
}
