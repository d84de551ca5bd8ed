/*
 * A ViewPager subclass that adds nothing and keeps only the XML-inflation constructor, so it can
 * be inflated from a layout but not built in code from a Context alone.
 */
package com.cydelor.childtravel.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The album's pager, declared in activity_photo_album. */
public class IndexViewPager extends ViewPager {

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
