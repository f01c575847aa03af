package com.belnolix.allooradios.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * An image button that writes its content description, the word for what it does, over its
 * image, so that it is told apart by more than a plain shape; it hides with its image.
 */
public class LabeledImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;

    public LabeledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label size is 12sp turned into pixels for this display, so it scales with the user's
        // font setting.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        // Without a content description only the image is drawn.
        if (word == null) return;
        paint.setTextSize(textSize);
        float width = paint.measureText(word, 0, word.length());
        // A word wider than 90% of the view is shrunk to fit that width. For example, a 200px word
        // in a 100px view is scaled by 90/200 and ends 90px wide.
        if (width > getWidth() * 0.9f) paint.setTextSize(textSize * getWidth() * 0.9f / width);
        // Ascent is negative, so this baseline centres the glyphs' height in the view.
        canvas.drawText(word, 0, word.length(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
