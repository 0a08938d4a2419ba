/*
 * Callback interface that receives an ObservableScrollView's new and previous scroll offsets.
 */
package com.talvatia.solutionist.artistry.widget;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

}
