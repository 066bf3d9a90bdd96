/*
 * List adapter that shows contact e-mail entries, one MailAddressSelectView per row. The list is
 * supplied after construction through setContactsEMailData, getCount and getItem read it directly,
 * and getView binds the entry at each position into a new or recycled row.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldatix.smartvmcommonlib.logic.ContactsLogic;

import java.util.ArrayList;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class MailAddressSelectAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater = null;

    // 表示対象の電話帳データ
    private ArrayList<ContactsLogic.ContactsEMailData> contactsEMailData = null;

    /**
     * Set by the constructor and again by the subclass's init_ and rebind; getView uses it to
     * build new rows.
     */
    @RootContext
    Context mContext;

    /**
     * コンストラクタ
     *
     * @param context 画面情報
     */
    public MailAddressSelectAdapter(final Context context) {

        mContext = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Must be called before the adapter is used, because getCount and getItem dereference this
     * list; it is stored by reference.
     */
    public void setContactsEMailData(ArrayList<ContactsLogic.ContactsEMailData> contactsData) {

        this.contactsEMailData = contactsData;
    }

    /**
     * 内部リストのサイズを返す
     *
     * @return 連絡先データリストのサイズ
     */
    public int getCount() {

        return this.contactsEMailData.size();
    }

    /**
     * 内部リストの指定位置のデータを返す
     *
     * @param position 位置指定
     * @return 指定位置のデータ
     */
    public ContactsLogic.ContactsEMailData getItem(int position) {

        return this.contactsEMailData.get(position);
    }

    public long getItemId(int position) {

        // The row id is simply the position.
        return position;
    }

    /**
     * 表示ビューを返す
     *
     * @param position    位置
     * @param convertView 表示するビュー
     * @param parent      親ビュー
     * @return 表示するビュー
     */
    @Override
    @SuppressWarnings("ResourceType")
    public View getView(int position, View convertView, ViewGroup parent) {

        MailAddressSelectView mailAddressSelectView;

        // A recycled row is cast back and reused; otherwise a new view is built with mContext, and
        // bind then fills it either way.
        if (convertView == null) {
            mailAddressSelectView = MailAddressSelectView_.build(mContext);
        } else {
            mailAddressSelectView = (MailAddressSelectView) convertView;
        }
        mailAddressSelectView.bind(getItem(position));
        return mailAddressSelectView;
    }
}
