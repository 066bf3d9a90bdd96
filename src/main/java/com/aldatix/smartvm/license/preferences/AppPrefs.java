package com.aldatix.smartvm.license.preferences;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 設定値
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface AppPrefs {
  // アクセスキー
  @DefaultString("")
  String accesskey();

  // シークレットキー
  @DefaultString("")
  String secretkey();

  // チュートリアル表示状況
  @DefaultBoolean(false)
  boolean view_tutorial();

  // 権限表示
  @DefaultBoolean(false)
  boolean view_permission();

  // 権限設定状態
  @DefaultString("")
  String permission_state();

  // 電話番号
  @DefaultString("")
  String tel_number();

  // 最新のプッシュ用トークン
  @DefaultString("")
  String last_push_token();

  // メール転送先
  @DefaultString("")
  String mail_forward();

  // メール転送機能有効
  @DefaultBoolean(false)
  boolean enable_forward();

  // 最後のアドレス帳のハッシュ
  @DefaultString("")
  String last_addresslist_hash();

  // 利用規約確認ずみ
  @DefaultBoolean(false)
  boolean view_agreement();

  // マスターライセンスシリアル
  @DefaultString("")
  String master_serial();

  // 登録済みライセンス
  @DefaultString("")
  String license_str();

  // 着信テスト設定
  @DefaultString("")
  String test_tel_number();

  // SNID
  @DefaultString("")
  String snid();

  // exシリアル
  @DefaultString("")
  String ex_serial();

  // パスワード
  @DefaultString("")
  String password();

  // メールアドレス
  @DefaultString("")
  String mailaddress();

  // 電話発信アプリ
  @DefaultString("tel")
  String tel_app();

  // ライセンス状態
  @DefaultString("valid")
  String licence_state();

  // ライセンス終了日
  @DefaultLong(0)
  long terminates_at();

  // 評価画面閲覧済み
  @DefaultBoolean(false)
  boolean view_rate();
  
  //スピーカー
  @DefaultString("")
  String speaker();

  //通話設定
  @DefaultBoolean(false)
  boolean tel_setting();
  
}
