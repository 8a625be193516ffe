/*
 * Draws a button as a rounded rectangle. A border-colored rectangle fills the view, a
 * background-colored one inset by the border width sits on top, and the normal button content
 * comes last, all clipped to the outer rounded shape. Styled attributes supply the radius, border
 * on or off, border width and color, and background color, and init reads them once. onMeasure
 * rebuilds both rectangles and the clip path on each measure, so they follow the measured size
 * rather than the empty bounds set at construction.
 */
package com.eltara.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.eltara.app.R;

public class RoundedButton extends AppCompatButton {
    private static final String TAG = "RoundedButton";
    /**
     * Corner radius used when the style sets none, passed as is to addRoundRect and drawRoundRect
     * without density scaling.
     */
    private static final float DEFAULT_RADIUS = 6.0f;
    /**
     * Default border width in dp; init multiplies it by the display density, so at density 2.0 it
     * becomes 8 px.
     */
    private static final float DEFAULT_BORDER_WIDTH = 4.0f;

    private Paint _paintBorder;
    private Paint _paintBackground;
    private float _radius = DEFAULT_RADIUS;
    private float _borderWidth;
    private Path _clipPath;
    /**
     * Smaller side from the last size change, used as the measured size when the parent imposes no
     * limit.
     */
    private int _canvasSize;
    private RectF _rectBorder;
    private RectF _rectBackground;

    public RoundedButton(final Context context) {
        this(context, null);
    }

    public RoundedButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedButton(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        _paintBorder = new Paint();
        _paintBorder.setAntiAlias(true);

        _paintBackground = new Paint();
        _paintBackground.setAntiAlias(true);

        // Stays 0 unless the border flag is true, which is its default; with 0 the inner rectangle
        // covers the outer one entirely.
        _borderWidth = 0;

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedButton);
        // Each index selects an entry of the RoundedButton styleable, and each default applies
        // when that attribute is absent from the layout.
        _radius = a.getFloat(4, DEFAULT_RADIUS);
        if (a.getBoolean(1, true)) {
            setBorderWidth(a.getDimension(3, DEFAULT_BORDER_WIDTH * getContext().getResources().getDisplayMetrics().density));
            setBorderColor(a.getColor(2, Color.WHITE));
        }

        // The override below sets only the background paint and does not call super, so this color
        // fills the inner rectangle.
        setBackgroundColor(a.getColor(0, Color.WHITE));
        a.recycle();

        // The width and height are still 0 during construction, so both rectangles and the path
        // start empty until onMeasure sets them.
        _rectBorder = new RectF(0, 0, getWidth(), getHeight());
        _rectBackground = new RectF(_borderWidth, _borderWidth, getWidth() - _borderWidth,  getHeight() - _borderWidth);

        _clipPath = new Path();
        _clipPath.addRoundRect(_rectBorder, _radius, _radius, Path.Direction.CW);
    }

    public void setBorderWidth(float borderWidth) {
        _borderWidth = borderWidth;
        // requestLayout triggers onMeasure, which rebuilds the inner rectangle with the new width.
        requestLayout();
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        if (_paintBorder != null)
            _paintBorder.setColor(borderColor);

        invalidate();
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // The paint is null until init creates it, so any earlier call only invalidates.
        if(_paintBackground != null)
            _paintBackground.setColor(backgroundColor);

        invalidate();
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY and AT_MOST both take the full offered size, while UNSPECIFIED falls back to
        // _canvasSize, which stays 0 until the first size change.
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST)
            result = specSize;
        else
            result = _canvasSize;

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST)
            result = specSize;
        else
            result = _canvasSize;

        // The height gets 2 px over the chosen size, so an exact 48 px spec measures 50.
        return result + 2;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recorded for later measures only; the rectangles are set in onMeasure, not here.
        _canvasSize = Math.min(w,  h);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = measureWidth(widthMeasureSpec);
        final int height = measureHeight(heightMeasureSpec);

        _rectBorder.set(0, 0, width, height);
        _rectBackground.set(_borderWidth, _borderWidth, width - _borderWidth,  height - _borderWidth);

        // The path is reset first, or each measure would add another rounded rectangle to it.
        _clipPath.reset();
        _clipPath.addRoundRect(_rectBorder, _radius, _radius, Path.Direction.CW);

        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // A radius of 0 skips clipping, and the rectangles are then drawn with square corners.
        if (_radius > 0)
            canvas.clipPath(_clipPath);

        canvas.drawRoundRect(_rectBorder, _radius, _radius, _paintBorder);
        // Painting the inner rectangle over the outer one leaves a border-colored ring that is
        // _borderWidth wide.
        canvas.drawRoundRect(_rectBackground, _radius, _radius, _paintBackground);
        // The button's own text and drawables are drawn last, on top of both shapes.
        super.onDraw(canvas);
    }
}
