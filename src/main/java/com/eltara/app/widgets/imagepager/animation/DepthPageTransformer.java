package com.eltara.app.widgets.imagepager.animation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer where the page leaving to the left slides away as usual, while the page
 * coming from the right stays in place, fading in and growing from MIN_SCALE to full size.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The page moving out to the left, or the page at rest: the default slide.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page coming in from the right: the translation cancels the slide, so it stays
            // behind the current page while it fades in and grows.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
