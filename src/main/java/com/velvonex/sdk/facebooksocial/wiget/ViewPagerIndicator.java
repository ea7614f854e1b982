/*
 * Builds one equal-width clickable title per page and keeps it in step with a ViewPager: a click
 * moves the pager to that title's page, and each page change marks the matching title in the
 * select color. Page events are also passed on to an optional ViewPagerListener. Clicks have no
 * effect until setViewPager has been called.
 */
package com.velvonex.sdk.facebooksocial.wiget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonex.sdk.facebooksocial.R;

/**
 * 页面指示器：like、share、invite三个标题，点击切换页面
 */
public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Title order matches the page order like, share, invite.
     */
    private static final int[] TITLES = {
            R.string.velvonex_facebook_like,
            R.string.velvonex_facebook_share,
            R.string.velvonex_facebook_invite
    };

    /**
     * Index i holds the title for page i.
     */
    private TextView[] mTitleViews = new TextView[TITLES.length];
    private ViewPager mViewPager;
    private ViewPagerListener mViewPagerListener;

    public ViewPagerIndicator(Context context) {
        super(context);
        initView(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TITLES.length; i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            TextView title = new TextView(context);
            title.setText(TITLES[i]);
            title.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 splits the row into three equal parts.
            title.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            mTitleViews[i] = title;
            addView(title);
        }
        // The first title starts selected until a pager is attached.
        selectTitle(0);
    }

    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        // Registers this indicator as a listener, then syncs the titles to the page the pager
        // already shows, since no page-selected event fires for that page.
        viewPager.addOnPageChangeListener(this);
        selectTitle(viewPager.getCurrentItem());
    }

    public void setViewPagerListener(ViewPagerListener viewPagerListener) {
        this.mViewPagerListener = viewPagerListener;
    }

    private void selectTitle(int position) {
        // Exactly one title is marked for a position from 0 to 2, for example 1 marks share alone;
        // any other position leaves all three unmarked.
        for (int i = 0; i < mTitleViews.length; i++) {
            boolean selected = i == position;
            mTitleViews[i].setSelected(selected);
            mTitleViews[i].setTextColor(ContextCompat.getColor(getContext(),
                    selected ? R.color.velvonex_tab_select_color : R.color.velvonex_tab_normal_color));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mViewPagerListener != null) {
            mViewPagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Titles are updated before the listener hears of the page, so it sees them already
        // current.
        selectTitle(position);
        if (mViewPagerListener != null) {
            mViewPagerListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mViewPagerListener != null) {
            mViewPagerListener.onPageScrollStateChanged(state);
        }
    }

    public interface ViewPagerListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
