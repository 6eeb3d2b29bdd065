package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Stand-in for the photo view library, which no registry here serves: a Fresco drawee view that
 * takes the image's size and tells its tap listener of single taps.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    public int imageWidth;
    public int imageHeight;
    public OnViewTapListener onViewTapListener;
    public GestureDetector gestureDetector;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    /* Takes the size of the image shown */
    public void update(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
