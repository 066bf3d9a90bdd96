/*
 * Adapts a list of LanguageDataModel entries for an Android AdapterView: getCount and getItem read
 * directly from the list passed to the constructor, and getView binds each entry into a
 * MultiLanguageView row. Two lookups by language code return either the position or the entry
 * itself, so a caller can, for example, find which row to preselect. The list is kept by
 * reference, not copied, so every method sees changes the caller later makes to it.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldatix.smartvm.license.model.LanguageDataModel;

import java.util.List;

public class AsrLanguageAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<LanguageDataModel> multiLanguageList;

    private static final String TAG = AsrLanguageAdapter.class.getName();

    Context mContext;

    /**
     * コンストラクタ
     * @param context 画面情報
     * @param list 言語リスト
     */
    public AsrLanguageAdapter(final Context context, final List<LanguageDataModel> list){
        mContext = context;
        multiLanguageList = list;
        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Scans the whole list without stopping early, so with duplicate codes the index of the last
     * match wins; returns -1 when nothing matches, and a null code throws because equals is called
     * on it.
     */
    public int getCodeIndex(String code){
        int codeIndex = -1;
        LanguageDataModel language;
        for (int i=0; i < multiLanguageList.size(); i++) {
            language = multiLanguageList.get(i);
            if(code.equals(language.code)){
                codeIndex = i;
            }
        }
        return codeIndex;
    }

    /**
     * Unlike getCodeIndex, this stops at the first entry with a matching code and returns null
     * when none matches.
     */
    public LanguageDataModel getLanguageDataModel(String code){
        LanguageDataModel language = null;
        for (LanguageDataModel temp : multiLanguageList) {
            if(code.equals(temp.code)){
                language = temp;
                break;
            }
        }
        return language;
    }

    /**
     *　内部リストのサイズを返す
     * @return 言語リストのサイズ
     */
    public int getCount() {
        return multiLanguageList.size();
    }

    /**
     * 内部リストの指定位置のデータを返す
     * @param position 位置指定
     * @return 指定位置のデータ
     */
    public LanguageDataModel getItem(int position) {
        return multiLanguageList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 表示ビューを返す
     * @param position 位置
     * @param convertView 表示するビュー
     * @param parent 親ビュー
     * @return 表示するビュー
     */
    @Override
    @SuppressWarnings("ResourceType")
    public View getView(int position, View convertView, ViewGroup parent) {
        MultiLanguageView multiLanguageView;
        // A recycled row is cast back and reused, otherwise a new MultiLanguageView is built;
        // either way bind refreshes it with this position's entry.
        if (convertView == null) {
            multiLanguageView = MultiLanguageView_.build(mContext);
        } else {
            multiLanguageView = (MultiLanguageView) convertView;
        }
        multiLanguageView.bind(getItem(position));
        return multiLanguageView;
    }

}
