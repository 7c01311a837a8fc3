/*
 * A HorizontalScrollView that forwards each change of scroll position to one optional listener, so
 * a screen can react to the current horizontal offset.
 */
package com.syvorio.app.eyoubika.Lib.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

    private ScrollViewListener scrollViewListener = null;

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The superclass runs first; with no listener set, the view behaves as a plain
        // HorizontalScrollView.
        super.onScrollChanged(x, y, oldX, oldY);
        if(scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
