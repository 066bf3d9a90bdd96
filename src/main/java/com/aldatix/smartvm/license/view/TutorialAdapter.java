package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * チュートリアル画面のページAdapter.
 */
@EBean
public class TutorialAdapter extends PagerAdapter {

    /** ログ出力用タグ */
    private static final String TAG = TutorialAdapter.class.getName();

    /** コンテキスト */
    @RootContext
    Context mContext;

    /** ページのビュー */
    private List<View> mPages = new ArrayList<>();

    /**
     * ページを作成する.
     */
    public void createItem() {
        Log.d(TAG, "Start createItem");
        mPages.clear();

        Resources resources = mContext.getResources();
        String[] titles = resources.getStringArray(R.array.tutorial_page_titles);
        String[] descriptions = resources.getStringArray(R.array.tutorial_page_descriptions);
        LayoutInflater inflater = LayoutInflater.from(mContext);

        for (int i = 0; i < titles.length; i++) {
            View page = inflater.inflate(R.layout.tutorial_page, null, false);
            ((TextView) page.findViewById(R.id.textView_tutorial_title)).setText(titles[i]);
            ((TextView) page.findViewById(R.id.textView_tutorial_description))
                    .setText((i < descriptions.length) ? descriptions[i] : "");
            mPages.add(page);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
