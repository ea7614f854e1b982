/*
 * Lets one flag block the pager's own touch handling; while it is false, touches are neither
 * consumed nor intercepted.
 */
package com.velvonex.sdk.facebooksocial.wiget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still works.
 */
public class MyViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.mPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves every touch to the child views of the current page.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
