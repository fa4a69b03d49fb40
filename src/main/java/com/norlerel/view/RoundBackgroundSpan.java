/*
 * Replaces a run of text with a badge: getSize reports the width the line must reserve, and draw
 * paints a rounded rectangle and then the text into that space. Both methods copy the line's paint
 * and apply the span's own text size, so the width they measure is the same. Because they work on
 * a copy, the shared paint's size and colour stay unchanged for the rest of the line.
 */
package com.norlerel.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text as a badge: a rounded rectangle of one colour behind text of another.
 */
public class RoundBackgroundSpan extends ReplacementSpan {

    private final int bgColor;
    private final int textColor;
    private final int radius;
    private final int padding;
    private final int textSize;

    public RoundBackgroundSpan(int bgColor, int textColor, int radius, int padding, int textSize) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.radius = radius;
        this.padding = padding;
        this.textSize = textSize;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The paint is copied so that setting the badge size here does not change the paint used
        // by the surrounding text.
        Paint badgePaint = new Paint(paint);
        badgePaint.setTextSize(textSize);
        // The width is the text measured at the badge size plus padding on both sides; for
        // example, 40 px of text with padding 6 reserves 52 px.
        return (int) badgePaint.measureText(text, start, end) + padding * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint badgePaint = new Paint(paint);
        badgePaint.setTextSize(textSize);
        float width = badgePaint.measureText(text, start, end) + padding * 2;
        Paint.FontMetrics fm = badgePaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        // The badge is centred between the line's top and bottom, and it is as tall as the badge
        // text's ascent-to-descent rather than the whole line.
        float centerY = (top + bottom) / 2f;
        badgePaint.setColor(bgColor);
        canvas.drawRoundRect(new RectF(x, centerY - textHeight / 2, x + width, centerY + textHeight / 2), radius, radius, badgePaint);
        badgePaint.setColor(textColor);
        // This baseline centres the text on centerY: ascent is negative, so subtracting half of
        // ascent plus descent moves the baseline below the centre. For example, ascent -10 and
        // descent 3 put it at centerY + 3.5.
        canvas.drawText(text, start, end, x + padding, centerY - (fm.ascent + fm.descent) / 2, badgePaint);
    }
}
