/*
 * Stand-in for the com.wang.avi (AVLoadingIndicatorView) library, which the package registry
 * does not serve: a plain indeterminate progress view.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A plain ProgressBar; the library's view also offers show(), hide() and setIndicator(), which
 * this stub lacks.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
