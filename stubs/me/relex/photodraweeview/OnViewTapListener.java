package me.relex.photodraweeview;

import android.view.View;

/**
 * Stand-in for the photo view library's tap listener (the library is not served here): told of a
 * single tap on the view, at x, y.
 */
public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
