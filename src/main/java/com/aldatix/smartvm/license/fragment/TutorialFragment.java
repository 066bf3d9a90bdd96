/*
 * Shows the tutorial pages in a view pager with a row of text dots marking the current page,
 * reports each page to analytics, and routes to login or to the next setup screen. initView fills
 * the adapter, sets the pager, builds the dot style and one dot per page, and listens for page
 * changes to repaint the dots. Screen names are the tutorial screen string plus the 1-based page
 * number, sent from onResume and by the pager through getScreenName. The new-start button records
 * in preferences that the tutorial was seen before leaving.
 */
package com.aldatix.smartvm.license.fragment;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.LoginActivity_;
import com.aldatix.smartvm.license.activity.PermissionCheckActivity_;
import com.aldatix.smartvm.license.activity.PurchaseActivity_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.view.GaViewPager;
import com.aldatix.smartvm.license.view.TutorialAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import roboguice.fragment.RoboFragment;

/**
 * チュートリアルFragment
 */
@EFragment(R.layout.fragment_tutorial)
public class TutorialFragment extends RoboFragment {

    private static final String TAG = TutorialFragment.class.getName();

    /**
     * Dot glyphs, text size in pixels and color strings for the page indicator. initIndex and
     * updateIndex both read it, so it must be set before either runs.
     */
    protected class IndexSetting{
        public String selectText;
        public String unSelectText;
        public float textSize;
        public String selectColor;
        public String unSelectColor;

        public IndexSetting(String selectText, String unSelectText, float textSize, String selectColor, String unSelectColor){
            this.selectText = selectText;
            this.unSelectText = unSelectText;
            this.textSize = textSize;
            this.selectColor = selectColor;
            this.unSelectColor = unSelectColor;
        }
    }

    private static final String INDEX_TEXT_SELECT   = "○";
    private static final String INDEX_TEXT_UNSELECT = "●";
    /**
     * Color strings are parsed with Color.parseColor each time a dot is painted.
     */
    private static final String INDEX_TEXT_COLOR_SELECT = "#3a9bfc";
    private static final String INDEX_TEXT_COLOR_UNSELECT = "#393a404a";
    private IndexSetting mIndexSetting = null;

    @Bean
    TutorialAdapter tutorialAdapter;

    @Bean
    GoogleAnalyticsUtil gaUtil;

    @ViewById(R.id.viewPager_intro)
    GaViewPager viewPager;

    @ViewById(R.id.layout_index)
    LinearLayout indexLinear;

    @Pref
    AppPrefs_ preferences;

    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");
        // Items are created before setAdapter so the pager and getCount below see the full page
        // list.
        tutorialAdapter.createItem();

        viewPager.setAdapter(tutorialAdapter);

        // getDimension returns pixels, which is why initIndex sets the size with COMPLEX_UNIT_PX
        // rather than a scaled unit.
        float textSize = getActivity().getResources().getDimension(R.dimen.tutorial_index_text_size);

        mIndexSetting = new IndexSetting(INDEX_TEXT_SELECT, INDEX_TEXT_UNSELECT,
          textSize, INDEX_TEXT_COLOR_SELECT, INDEX_TEXT_COLOR_UNSELECT);

        // Runs only after mIndexSetting is assigned, because initIndex reads it; the row gets one
        // dot per adapter page.
        initIndex(tutorialAdapter.getCount());

        viewPager.addOnPageChangeListener(new GaViewPager.OnPageChangeListenerGa() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndex(position);
            }

            @Override
            public String getScreenName(int position) {
                // Same format as sendScreenViewForGa: page position 0 gives "<screen name>_1".
                return String.format("%s_%s", getContext().getString(R.string.text_ga_screen_tutorial), String.valueOf(position + 1));
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "Start initView");
        super.onResume();
        // Reports the page currently showing, so returning to this screen counts as a new view of
        // that page.
        int currentItem = viewPager.getCurrentItem();
        sendScreenViewForGa(currentItem);
    }

    /**
     * 「ログイン」ボタン押下
     */
    @Click(R.id.button_intro_login)
    public void onButtonLoginClicked() {
        Log.d(TAG, "Start onButtonLoginClicked");
        // Opens login expecting a result, with request code 0.
        LoginActivity_.intent(getContext()).startForResult(0);
    }

    /**
     * 「さっそく体験」ボタン押下
     */
    @Click(R.id.button_intro_new_start)
    public void onButtonNewStartClicked() {
        Log.d(TAG, "Start onButtonNewStartClicked");

        preferences.view_tutorial().put(true);

        // Below Android 6.0 (M) permissions are granted at install, so the permission screen is
        // marked as seen and the flow goes straight to purchase.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            preferences.view_permission().put(true);
            PurchaseActivity_.intent(getContext()).start();
        } else {
            PermissionCheckActivity_.intent(getContext()).start();
        }
    }

    private void initIndex(int length){

        Log.d(TAG, "Start initIndex");

        // Clears old dots so a repeated call does not duplicate them.
        indexLinear.removeAllViews();

        for(int nIndex = 0; nIndex < length; nIndex++){
            TextView idxText = new TextView(getActivity());
            idxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIndexSetting.textSize);
            idxText.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every dot spreads them evenly across the row.
            lParam.weight = 1;

            if( nIndex == 0 ){
                // 最初の画像のみ選択色をセットする
                idxText.setText(mIndexSetting.selectText);
                idxText.setTextColor(Color.parseColor(mIndexSetting.selectColor));
            }
            else{
                idxText.setText(mIndexSetting.unSelectText);
                idxText.setTextColor(Color.parseColor(mIndexSetting.unSelectColor));
            }
            indexLinear.addView(idxText, lParam);
        }
        Log.d(TAG, "End initIndex");
    }

    private void updateIndex(int position){
        Log.d(TAG, "Start updateIndex");
        Log.d(TAG, String.format("position: %d", position));

        // Repaints every dot: the one at position gets the select style and all others the
        // unselect style, so a position outside the range leaves all unselected. Children are cast
        // to TextView, so the row must hold only the dots initIndex added.
        final int length = indexLinear.getChildCount();

        for(int nIdex = 0; nIdex < length ; nIdex++){
            TextView tv = (TextView)indexLinear.getChildAt(nIdex);
            if(nIdex == position){
                tv.setText(mIndexSetting.selectText);
                tv.setTextColor(Color.parseColor(mIndexSetting.selectColor));
            }
            else{
                tv.setText(mIndexSetting.unSelectText);
                tv.setTextColor(Color.parseColor(mIndexSetting.unSelectColor));
            }
        }
        Log.d(TAG, "End updateIndex");
    }

    /**
     * GoogleAnalyticsへViewScreen送信
     * @param position viewPagerのPosition（画面番号の取得に使う）
     */
    private void sendScreenViewForGa(int position) {
        // position is 0-based, so position 2 is sent as "<tutorial screen name>_3".
        String screenName = String.format("%s_%s", getString(R.string.text_ga_screen_tutorial), String.valueOf(position + 1));
        gaUtil.sendScreenView(screenName);
    }
}
