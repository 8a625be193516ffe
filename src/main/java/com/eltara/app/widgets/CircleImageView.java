package com.eltara.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view drawn as a circle, through the de.hdodenhof circleimageview library.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(final Context context) {
        super(context);
    }

    public CircleImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
