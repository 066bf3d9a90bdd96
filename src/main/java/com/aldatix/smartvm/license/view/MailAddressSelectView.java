/*
 * One row of the e-mail selection list: AndroidAnnotations inflates the mail_address_select layout
 * and fills the four view fields by id, and bind copies one contact's thumbnail, display name,
 * e-mail type and address into them.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvmcommonlib.logic.ContactsLogic;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.mail_address_select)
public class MailAddressSelectView extends LinearLayout {

    /**
     * These fields are null until the layout is inflated and bound, so bind must run only after
     * that.
     */
    @ViewById(R.id.imageView_face_icon)
    ImageView faceIcon;

    @ViewById(R.id.textView_name)
    TextView displayName;

    @ViewById(R.id.textView_type)
    TextView type;

    @ViewById(R.id.textView_mail)
    TextView mail;

    /**
     * コンストラクタ
     *
     * @param context 画面情報
     */
    public MailAddressSelectView(Context context) {

        super(context);
    }

    /**
     * 1件分の電話帳詳細データを設定する。
     *
     * @param contactsEMailData 電話帳詳細データ
     */
    public void bind(ContactsLogic.ContactsEMailData contactsEMailData) {

        // アイコン設定
        faceIcon.setImageBitmap(contactsEMailData.thumbnailPhoto);
        // Type and address are read from the nested eMailData object, so it must be non-null for
        // every entry passed in.
        displayName.setText(contactsEMailData.displayName);
        type.setText(contactsEMailData.eMailData.type);
        mail.setText(contactsEMailData.eMailData.address);
    }

}
