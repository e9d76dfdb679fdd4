// Stand-in for MultiRingedSpinner of the maker's own widget library (not served): a plain indeterminate ProgressBar.
package com.cvent.oss.android.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MultiRingedSpinner extends ProgressBar {
    public MultiRingedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
