/*
 * Sets each page's alpha from its offset: 1 when centred, 0.5 when half off, and 0 at a full page
 * or more away.
 */
package home.tabs;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades the pages as they slide.
 */
public class TabPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
