package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** Add/remove button of a schedule row; the selected state (shown by its selector) means added. */
public class ScheduleToggleButton extends ImageButton {
    public ScheduleToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(boolean isAdded) {
        setSelected(isAdded);
    }
}
