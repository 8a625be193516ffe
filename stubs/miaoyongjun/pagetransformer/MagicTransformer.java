/*
 * Stand-in for the page transformer library of package miaoyongjun.pagetransformer, which no
 * registry serves here, written for this project: Fade sets each page's alpha by its offset from
 * the centre.
 */
package miaoyongjun.pagetransformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MagicTransformer {

    public static ViewPager.PageTransformer getPageTransformer(TransitionEffect effect) {
        return new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
            }
        };
    }
}
