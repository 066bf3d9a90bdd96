package com.aldatix.smartvmcommonlib.logic;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * アドレス帳に依存するLogic処理を行うIF
 */
public interface ContactsLogic {

    /**
     * 渡された電話番号に対応するアドレス帳のデータを取得するIF。<br/>
     * 何が一致したらヒットとみなすかは、フラグによって切り替える。<br/>
     * ※1つ以上の項目が一致したらヒットとするように作成。
     *
     * @param phoneNumber
     *            電話番号
     * @param lastName
     *            姓(一致比較しない場合はnullもしくは空文字)
     * @param firstName
     *            名(一致比較しない場合はnullもしくは空文字)
     * @param middleName
     *            ミドルネーム(一致比較しない場合はnullもしくは空文字)
     * @param nickName
     *            ニックネーム(一致比較しない場合はnullもしくは空文字)
     * @param organization
     *            所属(一致比較しない場合はnullもしくは空文字)
     * @param compareFlag
     *            各項目間をどの様に比較するかを示すフラグ。下記の定義含みをOR結合したものを指定する事。
     *            other値を設定しても、比較対象にならない名称はnull,空文字が設定されても無視される。
     *            ContactsLogicImpl.COMPARE_FLAG_LAST_NAME_OPTION（姓で一致確認）
     *            ContactsLogicImpl.COMPARE_FLAG_FIRST_NAME_OPTION（名で一致確認）
     *            ContactsLogicImpl.COMPARE_FLAG_MIDDLE_NAME_OPTION（ミドルネームで一致確認）
     *            ContactsLogicImpl.COMPARE_FLAG_NICK_NAME_OPTION（ニックネームで一致確認）
     *            ContactsLogicImpl.COMPARE_FLAG_ORGANIZATION_OPTION（所属で一致確認）
     *            ContactsLogicImpl.COMPARE_FLAG_ALL_OPTION（全項目で一致確認）
     * @return 一致したデータ
     */
    public ContactsData getContactsDataByPhoneNumber(String phoneNumber,
            String lastName, String firstName, String middleName,
            String nickName, String organization, int compareFlag);

    /**
     * 渡された電話番号に対応するアドレス帳のデータを取得するIF
     *
     * @param phoneNumber
     *            電話番号
     * @param emailNum
     *            取得するeMailアドレスの数
     * @return 一致したデータ
     */
    public ArrayList<ContactsEMailData> getContactsEMailDataByPhoneNumber(
            String phoneNumber, int emailNum);

    /**
     * 渡された電話番号に対応する連絡先情報の有無を取得するIF
     *
     * @param phoneNumber
     *            電話番号
     * @return 連絡先情報有無
     */
    public boolean isExistContactByPhoneNumber(String phoneNumber);

    /**
     * 渡されたUriに対応する連絡先情報の有無を取得するIF
     *
     * @param contactUri
     *            ContactのUri
     * @return 連絡先情報有無
     */
    public boolean isContactExist(Uri contactUri);

    /**
     * 渡されたアカウント名に対応するContactのアップロード用データを取得するIF
     *
     * @param accountName
     *            アカウント名
     * @return 一致したデータ
     */
    public ArrayList<ContactsDataForUpload> getContactsDataForUpload(String accountName);

    /**
     * アップロード対象のContactのLookupKeyを取得するIF
     *
     * @return 一致したデータ
     */
    public ArrayList<String> getContactsLookupKeyForUpload();

    /**
     * 渡されたIDとlookupKeyに対応するContactのUriを取得するIF
     *
     * @param contactId
     *            contactのID
     * @param lookupKey
     *            contactのlookupKey
     * @return ContactのUri
     */
    public Uri getContactUri(long contactId, String lookupKey);

    /**
     * 顔写真アイコン画像を取得するIF
     *
     * @param contactId
     *            contactのID
     * @param lookupKey
     *            contactのlookupKey
     * @param iconSize
     *            アイコンサイズ
     * @return 顔写真アイコン画像
     */
    public Bitmap getFaceIconByLookupUri(long contactId, String lookupKey, int iconSize);

    /**
     * 連絡先データを登録するIF
     *
     * @param lastName
     *            姓
     * @param firstName
     *            名
     * @param middleName
     *            ミドルネーム
     * @param nickName
     *            ニックネーム
     * @param thumbnailPhoto
     *            サムネイルイメージ
     */
    public void insertContactData(String lastName, @Nullable String firstName,
            @Nullable String middleName, @Nullable String nickName,
            @Nullable Bitmap thumbnailPhoto);

    /**
     * 連絡先から取得したContacts情報のデータ構造
     */
    public static class ContactsData {

        /**
         * サムネイルイメージ
         */
        public Bitmap thumbnailPhoto = null;

        /**
         * DBに登録されているID
         */
        public long contactsId = -1;

        /**
         * DBに登録されているlookupKey
         */
        public String lookupKey = null;
    }

    /**
     * 連絡先から取得したContacts用EMail情報のデータ構造
     */
    public static class ContactsEMailData {

        /**
         * 表示名
         */
        public String displayName = "";

        /**
         * サムネイルイメージ
         */
        public Bitmap thumbnailPhoto = null;

        /**
         * EMailデータ
         */
        public EMailData eMailData = null;

        /**
         * DBに登録されているlookupKey
         */
        public String lookupKey = "";
    }

    /**
     * 連絡先から取得したEMail情報のデータ構造
     */
    public static class EMailData {

        /**
         * メールアドレス
         */
        public String address = "";

        /**
         * 種別
         */
        public String type = "";

    }

    /**
     * 連絡先からアップロード用に取得したContacts情報のデータ構造
     */
    public static class ContactsDataForUpload {

        /**
         * 姓
         */
        public String lastName = null;

        /**
         * 名
         */
        public String firstName = null;

        /**
         * ミドルネーム
         */
        public String middleName = null;

        /**
         * ニックネーム
         */
        public String nickName = null;

        /**
         * 所属
         */
        public String organization = null;

        /**
         * 電話番号
         */
        public String telNumber = null;

        /**
         * address book key
         */
        public String addressKey = null;
    }
}
