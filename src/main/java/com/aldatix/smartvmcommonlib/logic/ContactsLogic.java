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
     * 複数の連絡先が一致した場合は、この端末で登録した住所録ID、姓名、姓の順に一致するものを選ぶ。<br/>
     * ※どれも一致しない場合は最初の連絡先とする。
     *
     * @param phoneNumber
     *            電話番号
     * @param lastName
     *            姓
     * @param firstName
     *            名
     * @param machineToken
     *            送信元端末のトークン
     * @param addressId
     *            送信元端末で登録した住所録ID(lookupKey)
     * @param androidId
     *            この端末のANDROID_ID
     * @param defaultIcon
     *            顔写真がない場合のアイコンのリソースID
     * @return 一致したデータ
     */
    public ContactsData getContactsDataByPhoneNumber(String phoneNumber,
            String lastName, String firstName, String machineToken,
            String addressId, String androidId, int defaultIcon);

    /**
     * 渡された電話番号に対応するアドレス帳のデータを取得するIF
     *
     * @param phoneNumber
     *            電話番号
     * @param defaultIcon
     *            顔写真がない場合のアイコンのリソースID
     * @return 一致したデータ
     */
    public ArrayList<ContactsEMailData> getContactsEMailDataByPhoneNumber(
            String phoneNumber, int defaultIcon);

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
     * 渡されたlookupKeyに対応するContactのアップロード用データを取得するIF
     *
     * @param lookupKey
     *            contactのlookupKey
     * @return 一致したデータ
     */
    public ArrayList<ContactsDataForUpload> getContactsDataForUpload(String lookupKey);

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
     * @param defaultIcon
     *            顔写真がない場合のアイコンのリソースID
     * @return 顔写真アイコン画像
     */
    public Bitmap getFaceIconByLookupUri(long contactId, String lookupKey, int defaultIcon);

    /**
     * 連絡先データを登録するIF
     *
     * @param number
     *            電話番号
     * @param label
     *            電話番号のラベル
     * @param givenName
     *            名
     * @param familyName
     *            姓
     * @param icon
     *            アイコン画像
     */
    public void insertContactData(String number, @Nullable String label,
            @Nullable String givenName, @Nullable String familyName,
            @Nullable Bitmap icon);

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
