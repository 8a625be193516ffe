package com.eltara.app.widgets.imagepager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eltara.app.widgets.imagepager.view.indicator.DotIndicator;

/**
 * Image pager: a ViewPager filling the view, with a dot indicator at the bottom that follows the
 * adapter's page count and the current page.
 */
public class ImagePager extends FrameLayout {
    private ViewPager _viewPager = null;
    private PagerAdapter _adapter = null;
    private DotIndicator _indicator = null;
    private float _indicatorMargin = 0f;
    private OnImageChangeListener _onImageChangeListener = null;
    private OnPageClickListener _onPageClickListener = null;
    private OnTouchListener _onTouchListener = null;
    private GestureDetector _gestureDetector = null;

    private final DataSetObserver _dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateIndicator();
        }
    };

    /**
     * Page change callbacks, the same three that ViewPager reports.
     */
    public interface OnImageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }

    /**
     * Called when the user taps a page.
     */
    public interface OnPageClickListener {
        void onPageClick();
    }

    public ImagePager(Context context) {
        this(context, null);
    }

    public ImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);

        _viewPager = new ViewPager(context);
        addView(_viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (_onImageChangeListener != null) {
                    _onImageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (_onImageChangeListener != null) {
                    _onImageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (_onImageChangeListener != null) {
                    _onImageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });

        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    /**
     * Sets the pages. The listener hears of the page shown first, as ViewPager itself only reports
     * later changes.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (_adapter != null) {
            _adapter.unregisterDataSetObserver(_dataSetObserver);
        }
        _adapter = adapter;
        _viewPager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(_dataSetObserver);
        }
        updateIndicator();

        if ((_onImageChangeListener != null) && (adapter != null) && (adapter.getCount() > 0)) {
            _onImageChangeListener.onPageSelected(_viewPager.getCurrentItem());
        }
    }

    /**
     * Replaces the indicator shown at the bottom of the pager.
     */
    public void setIndicator(DotIndicator indicator) {
        if (_indicator != null) {
            removeView(_indicator);
        }
        _indicator = indicator;
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setIndicatorMargin(_indicatorMargin);
        updateIndicator();
    }

    /**
     * Space in dp between the indicator and the bottom of the pager.
     */
    public void setIndicatorMargin(float margin) {
        _indicatorMargin = margin;
        if (_indicator != null) {
            LayoutParams params = (LayoutParams) _indicator.getLayoutParams();
            params.bottomMargin = (int) (margin * getResources().getDisplayMetrics().density);
            _indicator.setLayoutParams(params);
        }
    }

    public void setOnImageChangeListener(OnImageChangeListener listener) {
        _onImageChangeListener = listener;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        _onPageClickListener = listener;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        _viewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    /**
     * Sets the background of the pager and its pages to the given colour resource.
     */
    public void forceBackgroundColor(int colorResource) {
        int color = ContextCompat.getColor(getContext(), colorResource);
        setBackgroundColor(color);
        _viewPager.setBackgroundColor(color);
    }

    public int getCurrentImagePosition() {
        return _viewPager.getCurrentItem();
    }

    public void moveToImage(int position) {
        _viewPager.setCurrentItem(position, true);
    }

    /**
     * The ViewPager consumes the touches, so the view's own touch listener would never hear of
     * them: it is kept here and given every touch before the pager.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        _onTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if ((_onTouchListener != null) && _onTouchListener.onTouch(this, event)) {
            return true;
        }
        _gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * A tap on a page, or a click from accessibility, reaches the page click listener while
     * there is a page to tap.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if ((_onPageClickListener != null) && (_adapter != null) && (_adapter.getCount() > 0)) {
            _onPageClickListener.onPageClick();
            return true;
        }
        return handled;
    }

    private void updateIndicator() {
        if (_indicator != null) {
            _indicator.setCount(_adapter == null ? 0 : _adapter.getCount());
            _indicator.setCurrentPosition(_viewPager.getCurrentItem());
        }
    }
}
