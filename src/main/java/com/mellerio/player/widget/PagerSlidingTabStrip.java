package com.mellerio.player.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab row over a ViewPager: it shows the pager's page titles, selects a page when its title is
 * tapped, marks the current title while paging and passes the pager's page-change events on to
 * the listener set with setOnPageChangeListener. The work is com.astuetz.PagerSlidingTabStrip's.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
