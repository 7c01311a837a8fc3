/*
 * Callback that receives a horizontal scroll view's new and previous scroll offsets.
 */
package com.syvorio.app.eyoubika.Lib.Helper;

public interface ScrollViewListener{
	void onScrollChanged(ObservableHorizontalScrollView scrollView, int x,  
	        int y, int oldX, int oldY);
}
