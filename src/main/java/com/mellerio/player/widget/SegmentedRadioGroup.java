package com.mellerio.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** The row of search-order buttons: a RadioGroup, styled by its layout. */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
