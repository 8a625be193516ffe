package com.eltara.app.widgets.imagepager.view.indicator;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of dots, one per page, where the dot of the current page shows the selected image and the
 * others the unselected one. ImagePager sets the count and the current position.
 */
public class DotIndicator extends LinearLayout {
    private static final int DOT_MARGIN_DP = 4;

    private int _selectedImageResource = 0;
    private int _unselectedImageResource = 0;
    private int _currentPosition = 0;

    public DotIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setSelectedImageResource(int resource) {
        _selectedImageResource = resource;
        setCurrentPosition(_currentPosition);
    }

    public void setUnselectedImageResource(int resource) {
        _unselectedImageResource = resource;
        setCurrentPosition(_currentPosition);
    }

    /**
     * Remakes the dots when the page count differs from the number of dots shown.
     */
    public void setCount(int count) {
        if (count == getChildCount()) {
            return;
        }

        removeAllViews();
        int margin = (int) (DOT_MARGIN_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
        setCurrentPosition(_currentPosition);
    }

    public void setCurrentPosition(int position) {
        _currentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position ? _selectedImageResource : _unselectedImageResource);
        }
    }
}
