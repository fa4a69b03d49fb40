/*
 * Draws a guide over the reading screen that splits the view into tap zones and labels them, using
 * one of four layouts picked by mode. All three constructors funnel into initFromAttributes, which
 * reads colors, sizes and seven label strings from XML attributes, then builds four Paints and two
 * font-metric heights. On each draw, onDraw measures every label and, for the current mode, fills
 * the outer zones, paints the center zone with the accent color, draws divider lines and centers
 * the labels. setMode is the only way to change the layout after construction, and it triggers a
 * redraw.
 */
package com.norlerel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norlerel.R;
import com.norlerel.utils.TypefaceUtils;

public class ReaderGuideView extends View {

    /**
     * fillPaint colors the outer zones, accentPaint the center zone, strokePaint the divider lines
     * and textPaint the labels; all four are built once in initFromAttributes and never rebuilt.
     */
    private Paint fillPaint;
    private Paint accentPaint;
    private Paint strokePaint;
    private Paint textPaint;
    /**
     * Read only in onDraw; values 1 to 4 each pick a layout, and any other value matches no case,
     * so nothing of the guide is drawn.
     */
    private int mode = 1;
    /**
     * Mode 1 shows topText, middleText and bottomText, while modes 2 to 4 show middleText and the
     * four corner labels.
     */
    private String topText = "";
    private String bottomText = "";
    private String middleText = "";
    private String leftTopText = "";
    private String rightTopText = "";
    private String leftBottomText = "";
    private String rightBottomText = "";
    /**
     * textHeight (descent minus ascent) is added to a line's top edge to get its baseline, and
     * lineHeight (bottom minus top) is the slot each line takes when a block is centered; both are
     * fixed at construction.
     */
    private float textHeight = 0;
    private float lineHeight = 0;

    /**
     * A view created in code passes a null AttributeSet, so every color, size and label falls back
     * to its default.
     */
    public ReaderGuideView(Context context) {
        this(context, null);
    }

    public ReaderGuideView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The style argument is forwarded to both super and obtainStyledAttributes, so theme-supplied
     * values reach the paints too.
     */
    public ReaderGuideView(Context context, AttributeSet attributeSet, int styleId) {
        super(context, attributeSet, styleId);
        initFromAttributes(context, attributeSet, styleId);
    }

    /**
     * No range check is done here; invalidate() only schedules a redraw, and the new layout
     * appears on the next onDraw.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    private void initFromAttributes(Context context, AttributeSet attributeSet, int styleId) {

        // The numeric indices passed to getColor, getDimensionPixelSize and getString are
        // positions in R.styleable.ReaderGuideView, so reordering that styleable changes which
        // attribute each call reads.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ReaderGuideView, styleId, 0);

        final int fillColor = typedArray.getColor(0, Color.TRANSPARENT);
        final int actionColor = typedArray.getColor(9, Color.TRANSPARENT);
        final int strokeColor = typedArray.getColor(1, Color.WHITE);
        final int textColor = typedArray.getColor(11, Color.WHITE);
        // Both defaults are raw pixels (18 px text, 2 px stroke) and are not scaled by screen
        // density.
        final float textSize = typedArray.getDimensionPixelSize(12, 18);
        final float strokeWidth = typedArray.getDimensionPixelSize(2, 2);

        // hasValue lets an attribute override the field's initial value only when the layout
        // actually sets it.
        this.topText = typedArray.hasValue(6) ? typedArray.getString(6) : topText;
        this.bottomText = typedArray.hasValue(3) ? typedArray.getString(3) : bottomText;
        this.leftTopText = typedArray.hasValue(7) ? typedArray.getString(7) : leftTopText;
        this.rightTopText = typedArray.hasValue(4) ? typedArray.getString(4) : rightTopText;
        this.leftBottomText = typedArray.hasValue(8) ? typedArray.getString(8) : leftBottomText;
        this.rightBottomText = typedArray.hasValue(5) ? typedArray.getString(5) : rightBottomText;
        this.middleText = typedArray.hasValue(10) ? typedArray.getString(10) : middleText;

        // A label the layout leaves out keeps its "" default, so onDraw never measures null.
        // Every value needed from the TypedArray is copied out above. The array must not be
        // touched after recycle().
        typedArray.recycle();

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);

        accentPaint = new Paint();
        accentPaint.setColor(actionColor);
        accentPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // The typeface is set before the font metrics are read below, so the two heights match the
        // font that is actually drawn.
        textPaint.setTypeface(TypefaceUtils.getTypeface(context));
        textPaint.setAntiAlias(true);

        // Example: ascent -20, descent 5, top -22, bottom 6 give textHeight 25 and lineHeight 28.
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        this.lineHeight = fm.bottom - fm.top;
        this.textHeight = fm.descent - fm.ascent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All seven labels are measured on every draw, even those the current mode does not show.
        float top = textPaint.measureText(topText);
        float middle = textPaint.measureText(middleText);
        float bottom = textPaint.measureText(bottomText);
        float lefttop = textPaint.measureText(leftTopText);
        float righttop = textPaint.measureText(rightTopText);
        float leftbottom = textPaint.measureText(leftBottomText);
        float rightbbottom = textPaint.measureText(rightBottomText);
        // Each mode draws the tap-zone layout of one reading mode
        switch (mode) {
            case 1:
                // Example for 1080x1920: fill bands cover y 0 to 480 and 1440 to 1920, the accent
                // center covers x 360 to 720 and y 480 to 1440, and the side columns are split at
                // y 960; the size getters return ints, so each third or quarter is truncated.
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight() / 4, fillPaint);
                canvas.drawRect(0, getMeasuredHeight() / 4, getMeasuredWidth() / 3, getMeasuredHeight() / 2, fillPaint);
                canvas.drawRect(getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 4, getMeasuredWidth(), getMeasuredHeight() / 2, fillPaint);
                canvas.drawRect(getMeasuredWidth() / 3, getMeasuredHeight() / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight() * 3 / 4, accentPaint);
                canvas.drawRect(0, getMeasuredHeight() * 3 / 4, getMeasuredWidth(), getMeasuredHeight(), fillPaint);
                canvas.drawRect(0, getMeasuredHeight() / 2, getMeasuredWidth() / 3, getMeasuredHeight() * 3 / 4, fillPaint);
                canvas.drawRect(getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() * 3 / 4, fillPaint);

                // Lines come after the fills so the fills cannot cover them; they separate the
                // upper and lower side zones and outline the center box.
                canvas.drawLine(0, getMeasuredHeight() / 2, getMeasuredWidth() / 3, getMeasuredHeight() / 2, strokePaint);
                canvas.drawLine(getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2, strokePaint);
                canvas.drawLine(getMeasuredWidth() / 3, getMeasuredHeight() / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 4, strokePaint);
                canvas.drawLine(getMeasuredWidth() / 3, getMeasuredHeight() * 3 / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight() * 3 / 4, strokePaint);

                canvas.drawLine(getMeasuredWidth() / 3, getMeasuredHeight() / 4, getMeasuredWidth() / 3, getMeasuredHeight() * 3 / 4, strokePaint);
                canvas.drawLine(getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight() * 3 / 4, strokePaint);

                // Each label is centered in its band: for the top band with the numbers above, x
                // is (1080 minus width) / 2 and the baseline is (480 - 28) / 2 + 25 = 251.
                canvas.drawText(topText, (getMeasuredWidth() - top) / 2, (getMeasuredHeight() / 4 - lineHeight) / 2 + textHeight, textPaint);
                canvas.drawText(middleText, (getMeasuredWidth() - middle) / 2, (getMeasuredHeight() - lineHeight) / 2 + textHeight, textPaint);
                canvas.drawText(bottomText, (getMeasuredWidth() - bottom) / 2, (getMeasuredHeight() / 4 - lineHeight) / 2 + getMeasuredHeight() * 3 / 4 + textHeight, textPaint);
                break;
            case 2:
                // Mode 2 fills full-height left and right thirds, splits the middle column's top
                // and bottom quarters at half width, and accents the same center box as mode 1.
                canvas.drawRect(0, 0, getMeasuredWidth() / 3, getMeasuredHeight(), fillPaint);
                canvas.drawRect(getMeasuredWidth() / 3, 0, getMeasuredWidth() / 2, getMeasuredHeight() / 4, fillPaint);
                canvas.drawRect(getMeasuredWidth() / 3, getMeasuredHeight() * 3 / 4, getMeasuredWidth() / 2, getMeasuredHeight(), fillPaint);
                canvas.drawRect(getMeasuredWidth() / 3, getMeasuredHeight() / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight() * 3 / 4, accentPaint);
                canvas.drawRect(getMeasuredWidth() * 2 / 3, 0, getMeasuredWidth(), getMeasuredHeight(), fillPaint);
                canvas.drawRect(getMeasuredWidth() / 2, 0, getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 4, fillPaint);
                canvas.drawRect(getMeasuredWidth() / 2, getMeasuredHeight() * 3 / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight(), fillPaint);

                // The two short vertical lines at half width divide the top and bottom quarters of
                // the middle column into left and right halves.
                canvas.drawLine(getMeasuredWidth() / 2, 0, getMeasuredWidth() / 2, getMeasuredHeight() / 4, strokePaint);
                canvas.drawLine(getMeasuredWidth() / 2, getMeasuredHeight() * 3 / 4, getMeasuredWidth() / 2, getMeasuredHeight(), strokePaint);
                canvas.drawLine(getMeasuredWidth() / 3, getMeasuredHeight() / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 4, strokePaint);
                canvas.drawLine(getMeasuredWidth() / 3, getMeasuredHeight() * 3 / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight() * 3 / 4, strokePaint);

                canvas.drawLine(getMeasuredWidth() / 3, getMeasuredHeight() / 4, getMeasuredWidth() / 3, getMeasuredHeight() * 3 / 4, strokePaint);
                canvas.drawLine(getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight() * 3 / 4, strokePaint);

                // Two stacked labels are centered as one block of two lineHeights: with a height
                // of 1920 the first baseline is (1920 - 56) / 2 + 25 = 957 and the second is 28
                // lower, at 985.
                canvas.drawText(leftTopText, (getMeasuredWidth() / 3 - lefttop) / 2, (getMeasuredHeight() - lineHeight * 2) / 2 + textHeight, textPaint);
                canvas.drawText(leftBottomText, (getMeasuredWidth() / 3 - leftbottom) / 2, (getMeasuredHeight() - lineHeight * 2) / 2 + lineHeight + textHeight, textPaint);
                canvas.drawText(middleText, (getMeasuredWidth() - middle) / 2, (getMeasuredHeight() - lineHeight) / 2 + textHeight, textPaint);
                canvas.drawText(rightTopText, (getMeasuredWidth() / 3 - righttop) / 2 + getMeasuredWidth() * 2 / 3, (getMeasuredHeight() - lineHeight * 2) / 2 + textHeight, textPaint);
                canvas.drawText(rightBottomText, (getMeasuredWidth() / 3 - rightbbottom) / 2 + getMeasuredWidth() * 2 / 3, (getMeasuredHeight() - lineHeight * 2) / 2 + lineHeight + textHeight, textPaint);
                break;
            case 3:
                // Mode 3 fills the same regions as mode 2 in a different order; since the
                // rectangles only touch, the result on screen is the same.
                canvas.drawRect(getMeasuredWidth() * 2 / 3, 0, getMeasuredWidth(), getMeasuredHeight(), fillPaint);
                canvas.drawRect(getMeasuredWidth() / 2, 0, getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 4, fillPaint);
                canvas.drawRect(getMeasuredWidth() / 2, getMeasuredHeight() * 3 / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight(), fillPaint);
                canvas.drawRect(getMeasuredWidth() / 3, getMeasuredHeight() / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight() * 3 / 4, accentPaint);
                canvas.drawRect(0, 0, getMeasuredWidth() / 3, getMeasuredHeight(), fillPaint);
                canvas.drawRect(getMeasuredWidth() / 3, 0, getMeasuredWidth() / 2, getMeasuredHeight() / 4, fillPaint);
                canvas.drawRect(getMeasuredWidth() / 3, getMeasuredHeight() * 3 / 4, getMeasuredWidth() / 2, getMeasuredHeight(), fillPaint);

                canvas.drawLine(getMeasuredWidth() / 2, 0, getMeasuredWidth() / 2, getMeasuredHeight() / 4, strokePaint);
                canvas.drawLine(getMeasuredWidth() / 2, getMeasuredHeight() * 3 / 4, getMeasuredWidth() / 2, getMeasuredHeight(), strokePaint);
                canvas.drawLine(getMeasuredWidth() / 3, getMeasuredHeight() / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 4, strokePaint);
                canvas.drawLine(getMeasuredWidth() / 3, getMeasuredHeight() * 3 / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight() * 3 / 4, strokePaint);

                canvas.drawLine(getMeasuredWidth() / 3, getMeasuredHeight() / 4, getMeasuredWidth() / 3, getMeasuredHeight() * 3 / 4, strokePaint);
                canvas.drawLine(getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 4, getMeasuredWidth() * 2 / 3, getMeasuredHeight() * 3 / 4, strokePaint);

                // Compared with mode 2, the label sides are swapped: leftTop and leftBottom go in
                // the right third, and rightTop and rightBottom in the left third.
                canvas.drawText(leftTopText, (getMeasuredWidth() / 3 - lefttop) / 2 + getMeasuredWidth() * 2 / 3, (getMeasuredHeight() - lineHeight * 2) / 2 + textHeight, textPaint);
                canvas.drawText(leftBottomText, (getMeasuredWidth() / 3 - leftbottom) / 2 + getMeasuredWidth() * 2 / 3, (getMeasuredHeight() - lineHeight * 2) / 2 + lineHeight + textHeight, textPaint);
                canvas.drawText(middleText, (getMeasuredWidth() - middle) / 2, (getMeasuredHeight() - lineHeight) / 2 + textHeight, textPaint);
                canvas.drawText(rightTopText, (getMeasuredWidth() / 3 - righttop) / 2, (getMeasuredHeight() - lineHeight * 2) / 2 + textHeight, textPaint);
                canvas.drawText(rightBottomText, (getMeasuredWidth() / 3 - rightbbottom) / 2, (getMeasuredHeight() - lineHeight * 2) / 2 + lineHeight + textHeight, textPaint);
                break;
            case 4:
                // Mode 4 fills the whole top half, splits the bottom half into thirds, and accents
                // the bottom middle third.
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight() / 2, fillPaint);
                canvas.drawRect(getMeasuredWidth() / 3, getMeasuredHeight() / 2, getMeasuredWidth() * 2 / 3, getMeasuredHeight(), accentPaint);
                canvas.drawRect(0, getMeasuredHeight() / 2, getMeasuredWidth() / 3, getMeasuredHeight(), fillPaint);
                canvas.drawRect(getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight(), fillPaint);

                canvas.drawLine(0, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2, strokePaint);
                canvas.drawLine(getMeasuredWidth() / 3, getMeasuredHeight() / 2, getMeasuredWidth() / 3, getMeasuredHeight(), strokePaint);
                canvas.drawLine(getMeasuredWidth() * 2 / 3, getMeasuredHeight() / 2, getMeasuredWidth() * 2 / 3, getMeasuredHeight(), strokePaint);

                // The leftTop and leftBottom pair is centered across the full width of the top
                // half, using half the height in place of the full height.
                canvas.drawText(leftTopText, (getMeasuredWidth() - lefttop) / 2, (getMeasuredHeight() / 2 - lineHeight * 2) / 2 + textHeight, textPaint);
                canvas.drawText(leftBottomText, (getMeasuredWidth() - leftbottom) / 2, (getMeasuredHeight() / 2 - lineHeight * 2) / 2 + lineHeight + textHeight, textPaint);
                // middleText is centered inside the bottom middle cell, offset by one third of the
                // width and half the height.
                canvas.drawText(middleText, (getMeasuredWidth() / 3 - middle) / 2 + getMeasuredWidth() / 3, (getMeasuredHeight() / 2 - lineHeight) / 2 + getMeasuredHeight() / 2 + textHeight, textPaint);
                // The rightTop and rightBottom pair is drawn twice, once centered in the
                // bottom-left cell and once in the bottom-right cell, which is offset by two
                // thirds of the width.
                canvas.drawText(rightTopText, (getMeasuredWidth() / 3 - righttop) / 2, (getMeasuredHeight() / 2 - lineHeight * 2) / 2 + getMeasuredHeight() / 2 + textHeight, textPaint);
                canvas.drawText(rightBottomText, (getMeasuredWidth() / 3 - rightbbottom) / 2, (getMeasuredHeight() / 2 - lineHeight * 2) / 2 + lineHeight + getMeasuredHeight() / 2 + textHeight, textPaint);
                canvas.drawText(rightTopText, (getMeasuredWidth() / 3 - righttop) / 2 + getMeasuredWidth() * 2 / 3, (getMeasuredHeight() / 2 - lineHeight * 2) / 2 + getMeasuredHeight() / 2 + textHeight, textPaint);
                canvas.drawText(rightBottomText, (getMeasuredWidth() / 3 - rightbbottom) / 2 + getMeasuredWidth() * 2 / 3, (getMeasuredHeight() / 2 - lineHeight * 2) / 2 + getMeasuredHeight() / 2 + lineHeight + textHeight, textPaint);

                break;
        }
        // super.onDraw runs after the guide is painted, so anything the parent draws would land on
        // top of it.
        super.onDraw(canvas);
    }
}
