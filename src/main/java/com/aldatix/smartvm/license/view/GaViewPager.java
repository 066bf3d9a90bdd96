/*
 * ViewPager that reports a screen view to analytics whenever a page is selected. Callers register
 * an OnPageChangeListenerGa, which adds getScreenName to the usual page-change callbacks; the
 * pager wraps it in a plain listener that sends the screen view for the selected position and then
 * forwards every callback unchanged.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;

import org.androidannotations.annotations.EView;

@EView
public class GaViewPager extends ViewPager {

    private static final String TAG = GaViewPager.class.getName();

    public interface OnPageChangeListenerGa extends OnPageChangeListener {
        String getScreenName(int position);
    }

    /**
     * ビューページャークラスのコンストラクタ
     *
     * @param context 画面情報
     * @param attrs   レイアウト情報
     */
    public GaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this overload adds tracking; a plain OnPageChangeListener given to the inherited method
     * is registered without any analytics.
     */
    public void addOnPageChangeListener(final OnPageChangeListenerGa l) {

        super.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "Start onPageSelected");
                // The screen name is resolved and sent before the caller's onPageSelected runs, so
                // for position 2 the event carries getScreenName(2).
                String screenName = l.getScreenName(position);
                GoogleAnalyticsUtil gaUtil = GoogleAnalyticsUtil_.getInstance_(GaViewPager.this.getContext());
                gaUtil.sendScreenView(screenName);
                l.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Scroll and state callbacks pass straight through without analytics.
                l.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                l.onPageScrollStateChanged(state);
            }
        });
    }
}
