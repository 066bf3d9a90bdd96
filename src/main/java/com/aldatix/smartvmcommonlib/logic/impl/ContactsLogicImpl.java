/*
 * Reads from and writes to the Android contacts provider through the injected ContentResolver, and
 * checks READ_CONTACTS or WRITE_CONTACTS before most provider access. Phone-number lookups go
 * through the PhoneLookup filter URI and keep one row per lookup key. Each kept key is then
 * expanded with further queries on the Data table for names, nickname, company, numbers and email
 * addresses. Photos are read through a lookup URI built from a contact id and lookup key, and the
 * default icon resource is used whenever no photo can be read. Most query methods log and swallow
 * exceptions, close their cursor in finally, and return empty lists, null or pre-filled defaults
 * instead of throwing.
 */
package com.aldatix.smartvmcommonlib.logic.impl;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.smartvmcommonlib.logic.ContactsLogic;
import com.aldatix.smartvmcommonlib.util.PermissionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactsLogicImpl implements ContactsLogic {

	private static final String TAG = ContactsLogicImpl.class.getName();

	/**
	 * Guice fills this field only after the constructor has run, so the constructor must not touch
	 * it; every provider query and insert below goes through it.
	 */
	@Inject
	ContentResolver contentResolver;
	/**
	 * Used for the permission checks and for decoding the default icon resource.
	 */
	private Context mContext = null;

	@Inject
	public ContactsLogicImpl(Context context) {
		mContext = context;
	}
	
	/** 
	 * 電話番号から連絡先情報を取得します
	 * @param phoneNumber		電話番号
	 * @return					連絡先情報
	 */
	@Override
	public ContactsData getContactsDataByPhoneNumber(String phoneNumber, String lastName, String firstName,
			String machineToken, String addressId, String androidId, int defaultIcon) {
		Log.d(TAG, "Start getContactsDataByPhoneNumber");
		
		ContactsData contactsData = new ContactsData();
		
		// The list holds one entry per distinct lookup key, in descending _ID order, with names
		// filled in by getName; it is empty without READ_CONTACTS.
		ArrayList<ContactsInfo> resultList = getContactsData(phoneNumber);

		// With no match only the thumbnail is set, to the default icon, and contactsId and
		// lookupKey keep whatever ContactsData starts with.
		if (resultList.isEmpty()) {
			contactsData.thumbnailPhoto =
					BitmapFactory.decodeResource(mContext.getResources(), defaultIcon);

		} else if (resultList.size() != 1) {
			// Priority rule for several matches: an entry whose lookup key equals addressId wins
			// at once, but only when machineToken equals androidId. Otherwise the first entry
			// matching both names wins, then the first matching the last name only, else
			// resultList.get(0). For example, with [A(Sato, Ken), B(Sato, Yui)] and the arguments
			// Sato/Yui, A sets step 2 and B then overrides it with step 1.
			long contactId = -1;
			String lookupKey = null;
			
			int step = 0;
			
			// step 1 makes later entries reach only the addressId check; step 2 still lets a later
			// full-name match override, but ignores further last-name-only matches.
			for (ContactsInfo contactsData_r : resultList) {
				// 自分リモに登録された端末で且つ、登録の住所録ＩＤが含まれる電話番号の場合
				if( machineToken.equals( androidId )
				 && contactsData_r.lookupKey.equals( addressId ) ){
					contactId = contactsData_r.contactsId;
					lookupKey = contactsData_r.lookupKey;
					break;
					
				} else if (step == 1) {
					// 後続処理なし
					
				} else if (lastName.equals(contactsData_r.lastName) && firstName.equals(contactsData_r.firstName)) {
					contactId = contactsData_r.contactsId;
					lookupKey = contactsData_r.lookupKey;
					step = 1;
					
				} else if (step == 2) {
					// 後続処理なし
					
				} else if (lastName.equals(contactsData_r.lastName)) {
					contactId = contactsData_r.contactsId;
					lookupKey = contactsData_r.lookupKey;
					step = 2;
				}
			}
			
			// -1 means no rule matched; index 0 is the row with the highest _ID because of the
			// sort order in getContactsData.
			if (contactId < 0) {
				contactId = resultList.get(0).contactsId;
				lookupKey = resultList.get(0).lookupKey;
			}
			
			contactsData.contactsId = contactId;
			contactsData.lookupKey = lookupKey;
			contactsData.thumbnailPhoto = getFaceIconByLookupUri(contactId, lookupKey, defaultIcon);
			
		} else {
			// A single match is taken as is, without comparing names.
			contactsData.contactsId = resultList.get(0).contactsId;
			contactsData.lookupKey = resultList.get(0).lookupKey;
			contactsData.thumbnailPhoto =
					getFaceIconByLookupUri(resultList.get(0).contactsId, resultList.get(0).lookupKey, defaultIcon);
		}
		
		Log.d(TAG, "End getContactsDataByPhoneNumber");
		return contactsData;
	}
	
	/** 
	 * Contacts IDとLookup Keyを元に連絡先背景画像を取得します
	 * @param contactsId		Contacts ID
	 * @param lookupKey		Lookup Key
	 * @return					連絡先背景画像
	 */
	@Override
	public Bitmap getFaceIconByLookupUri(long contactsId, String lookupKey, int defaultIcon) {
		Log.d(TAG, "Start getFaceIconByLookupUri");
		// The default icon is decoded first so that it is returned when there is no URI (no
		// permission, negative id or empty key), no photo stream, or an undecodable photo.
		Bitmap resultIcon = BitmapFactory.decodeResource(mContext.getResources(), defaultIcon);

		// Passing the lookup URI lets the provider resolve the contact by key even if the id has
		// changed.
		Uri contactUri = getContactUri(contactsId, lookupKey);
		if (contactUri != null) {
			InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver,
					contactUri);
			if (inputStream != null) {
				// decodeStream returns null for data it cannot decode, and in that case the
				// default icon is kept.
				Bitmap photo = BitmapFactory.decodeStream(inputStream);
				if (photo != null) {
					resultIcon = photo;
				}
				// A close failure is only logged, because the bitmap has already been decoded.
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.d(TAG,  "Failed close stream", e);
				}
			}
		}

		Log.d(TAG, "End getFaceIconByLookupUri");
		return resultIcon;
	}

	/** 
	 * Contact IDに対応したUriを取得する
	 * @param contactsId	Contacts ID
	 * @param lookupKey	Lookup Key
	 * @return					Contactに対応したUri
	 */
	@Override
	public Uri getContactUri(long contactsId, String lookupKey){
		Log.d(TAG, "Start getContactUri");
		Uri uri = null;
		
		// Without READ_CONTACTS the result is null, which callers such as getFaceIconByLookupUri
		// treat as "no photo".
		if (PermissionUtil.isGrantedPermission(mContext, Manifest.permission.READ_CONTACTS)) {
			// A negative id (the ContactsInfo default) or an empty key cannot form a lookup URI,
			// so null is returned.
			if (contactsId >= 0 && !TextUtils.isEmpty(lookupKey)) {
				uri = ContactsContract.Contacts.getLookupUri(contactsId, lookupKey);
			}
		}
		
		Log.d(TAG, "End getContactUri");
		return uri;
	}

	/** 
	 * 電話番号から連絡先情報を取得します。複数存在する場合は全て返します
	 * @param phoneNumber		電話番号
	 * @param defaultIcon		デフォルトアイコン
	 * @return					連絡先情報(複数存在するのでList)
	 */
	@Override
	public ArrayList<ContactsEMailData> getContactsEMailDataByPhoneNumber(String phoneNumber, int defaultIcon) {
		// One result entry is produced per email address, not per contact. A matching contact
		// without email contributes nothing, and the list is empty without permission or when the
		// query fails before any entry is added.
		Log.d(TAG, "Start getContactsEMailDataByPhoneNumber");
		ArrayList<ContactsEMailData> contactsEMailData = new ArrayList<ContactsEMailData>();

		if (PermissionUtil.isGrantedPermission(mContext, Manifest.permission.READ_CONTACTS)) {
			// ハイフンを削除
			String formPhoneNumber = phoneNumber.replace("-", "");
			
			// スペースを削除
			formPhoneNumber = formPhoneNumber.trim();
			
			Cursor contactCursor = null;
			try {
				// 電話番号に合致する連絡先を取得
				String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME,
						ContactsContract.PhoneLookup._ID,
						ContactsContract.PhoneLookup.LOOKUP_KEY};
				Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(formPhoneNumber));
				contactCursor = contentResolver.query(lookupUri, projection, null, null, null);
				if (contactCursor != null && contactCursor.moveToFirst()) {
					do {
						// Duplicates are checked only against contacts that have already produced
						// email entries, so a repeated contact with no email is looked up again.
						boolean duplicateFlg = false;
						String lookupKey = contactCursor.getString(contactCursor
								.getColumnIndexOrThrow(ContactsContract.PhoneLookup.LOOKUP_KEY));
						long contactId = contactCursor.getLong(contactCursor
								.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

						// The loop does not break on a hit, so it scans the whole list; the flag
						// only records that some entry matched.
						for (ContactsEMailData contactsEMailData_r : contactsEMailData) {
							if (contactsEMailData_r.lookupKey.equals(lookupKey)) {
								duplicateFlg = true;
							}
						}

						if (!duplicateFlg) {
							// 取得できたらメールアドレスを取得
							ArrayList<EMailData> eMailData = getEmailData(lookupKey);
							
							// 取得できたら表示名を取得
							String displayName = contactCursor
									.getString(contactCursor
											.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
							
							// 取得できたら背景画像を取得
							Bitmap thumbnailPhoto = getFaceIconByLookupUri(contactId, lookupKey, defaultIcon);

							for (int i = 0; i < eMailData.size(); i++) {
								// 情報格納
								ContactsEMailData contactsEMailDataTemp = new ContactsEMailData();
								contactsEMailDataTemp.displayName = displayName;
								contactsEMailDataTemp.thumbnailPhoto = thumbnailPhoto;
								contactsEMailDataTemp.eMailData = eMailData.get(i);
								contactsEMailDataTemp.lookupKey = lookupKey;
								
								contactsEMailData.add(contactsEMailDataTemp);
							}
						}

					} while (contactCursor.moveToNext());
				}

			} catch (Exception e) {
				// On failure the entries collected so far are still returned.
				Log.e(TAG, "DB Access error", e);

			} finally {
				if (contactCursor != null) {
					contactCursor.close();
				}
			}
		}

		Log.d(TAG, String.format("End getContactsEMailDataByPhoneNumber size: %s", String.valueOf(contactsEMailData.size())));
		return contactsEMailData;
	}

	/** 
	 * Lookup Keyからメールアドレスを全て取得
	 * @param lookupKey	Lookup Key
	 * @return					メールアドレス(複数存在するのでList)
	 */
	private ArrayList<EMailData> getEmailData(String lookupKey) {
		Log.d(TAG, "Start getEmailData");
		// The result is empty without permission, when nothing matches, or when the query fails.
		ArrayList<EMailData> eMailDatas = new ArrayList<EMailData>();
		
		if (!PermissionUtil.isGrantedPermission(mContext, Manifest.permission.READ_CONTACTS)) {
			Log.d(TAG, "End getEmailData: no permission");
			
		} else {
			Cursor cursor = null;
			try {
				// Lookup KeyでDBに問い合わせ
				String selection = String.format("%s=?", ContactsContract.CommonDataKinds.Email.LOOKUP_KEY);
				String[] selectionArgs = new String[] { lookupKey };
				// A null projection fetches all columns, because typeToString may also read the
				// LABEL column of the same row.
				cursor =
						contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, selection,
								selectionArgs, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						// 取得できたらデータを格納
						String address =
								cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
						EMailData eMailData = new EMailData();
						eMailData.address = address;
						// Must be called while the cursor is still on this row, since custom types
						// read their label from the current row.
						eMailData.type = typeToString(type, cursor);
						eMailDatas.add(eMailData);

					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.e(TAG, "DB Access error", e);

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			Log.d(TAG, String.format("End getEmailData size: %s", String.valueOf(eMailDatas.size())));
		}
		
		return eMailDatas;
	}

	/** Typeを文字列に変換します
	 * @param type Email Type
	 * @param cursor Email Cursor
	 * @return type名称
	 */
	private String typeToString(final int type, Cursor cursor) {
		// Types not listed below (and custom rows with no label column) end up as the empty string
		// or whatever the cursor returns for the label.
		String typeStirng = "";
		// メールアドレスTypeをチェック
		switch (type) {
		// Custom entries carry a user-typed label in the LABEL column of the current row; the four
		// standard types map to fixed Japanese labels.
		case Email.TYPE_CUSTOM:
			typeStirng = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
			break;
		case Email.TYPE_HOME:
			typeStirng = "自宅";
			break;
		case Email.TYPE_WORK:
			typeStirng = "勤務先";
			break;
		case Email.TYPE_OTHER:
			typeStirng = "その他";
			break;
		case Email.TYPE_MOBILE:
			typeStirng = "携帯";
			break;
		}
		return typeStirng;
	}

	@Override
	public ArrayList<String> getContactsLookupKeyForUpload() {
		Log.d(TAG, "Start getContactsLookupKeyForUpload");
		ArrayList<String> data = new ArrayList<String>();
		
		if (!PermissionUtil.isGrantedPermission(mContext, Manifest.permission.READ_CONTACTS)) {
			Log.d(TAG, "End getContactsDataForUpload: no permission");
			
		} else {
			Cursor cursor = null;
			try {
				String[] projection = { ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data._ID };
				String selection =
						String.format("%s=? AND %s=?", ContactsContract.Data.MIMETYPE,
								ContactsContract.Data.HAS_PHONE_NUMBER);
				// HAS_PHONE_NUMBER is compared to the string "1", matching the provider's 0/1
				// flag.
				String[] selectionArgs = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "1" };
				cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection,
										selection, selectionArgs, null);

				if (cursor != null && cursor.moveToFirst()) {
					do {
						String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY));

						data.add(lookupKey);

					} while (cursor.moveToNext());
				}
				
			} catch (Exception e) {
				Log.e(TAG, "DB Access error", e);

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return data;
	}

	@Override
	public ArrayList<ContactsDataForUpload> getContactsDataForUpload(String lookupKey) {
		Log.d(TAG, "Start getContactsDataForUpload");
		ArrayList<ContactsDataForUpload> data = new ArrayList<ContactsDataForUpload>();

		// getName always returns three elements, so indexes 0 to 2 below are in range even without
		// permission.
		String[] namesData = getName(lookupKey);
		// Nickname and organization are null when the contact has none, when permission is
		// missing, or when the query failed.
		String nickname = getNickname(lookupKey);
		String organization = getOrganization(lookupKey);
		ArrayList<String> telNumbers = getTelNumber(lookupKey);

		for (String number : telNumbers) {
			ContactsDataForUpload datum = new ContactsDataForUpload();

			datum.lastName = namesData[0];
			datum.firstName = namesData[1];
			datum.middleName = namesData[2];
			datum.nickName = nickname;
			datum.organization = organization;
			datum.telNumber = number;
			datum.addressKey = lookupKey;
			
			data.add(datum);
		}

		return data;
	}

	/* private classes *******************************************************************************************/
	private class ContactsInfo {
		public long contactsId = -1;
		public String lookupKey = null;
		public String lastName = null;
		public String firstName = null;
	}

	/* private methods *******************************************************************************************/
	
	/** 
	 * 電話番号から連絡先情報を取得します。複数存在する場合は全て返します
	 * @param phoneNumber		電話番号
	 * @return					連絡先情報(複数存在するのでList)
	 */
	private ArrayList<ContactsInfo> getContactsData(String phoneNumber) {
		Log.d(TAG, "Start getContactsData");
		ArrayList<ContactsInfo> contactsData = new ArrayList<ContactsInfo>();;
		
		if (!PermissionUtil.isGrantedPermission(mContext, Manifest.permission.READ_CONTACTS)) {
			Log.d(TAG, "End getContactsData: no permission");
			
		} else {
			//ハイフンを削除
			String formPhoneNumber = phoneNumber.replace("-", "");
			//スペースを削除
			formPhoneNumber = formPhoneNumber.trim();
			// 電話番号に合致する連絡先を取得
			Cursor contactCursor = null;
			try {
				String[] projection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY };
				// Sorting by _ID descending means the first row kept for each key, and index 0 of
				// the result, is the newest contact id.
				String sortOrder = String.format("%s DESC", ContactsContract.PhoneLookup._ID);
				Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(formPhoneNumber));
				contactCursor = contentResolver.query(lookupUri, projection, null, null, sortOrder);
				if ((contactCursor != null) && (contactCursor.moveToFirst())) {
					do {
						boolean duplicateFlg = false;
						String lookupKey = contactCursor.getString(contactCursor
								.getColumnIndexOrThrow(ContactsContract.PhoneLookup.LOOKUP_KEY));
						long contactsId = contactCursor.getLong(contactCursor
								.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
						
						for (ContactsInfo contactsData_r : contactsData) {
							// A null lookup key stored by an earlier row would throw here; the
							// catch below then logs it and returns the entries collected so far.
							if (contactsData_r.lookupKey.equals(lookupKey)) {
								duplicateFlg = true;
							}
						}

						if (!duplicateFlg) {
							String[] nameData = getName(lookupKey);
							
							// 格納
							ContactsInfo data = new ContactsInfo();
							data.lookupKey = lookupKey;
							data.contactsId = contactsId;
							data.lastName = nameData[0];
							data.firstName = nameData[1];
							contactsData.add(data);
						}
						
					} while (contactCursor.moveToNext());
				}
				
			} catch (Exception e) {
				// A failure part way returns the entries collected so far.
				Log.e(TAG, "DB Access error", e);

			} finally {
				if (contactCursor != null) {
					contactCursor.close();
				}
			}
			Log.d(TAG, "End getContactsData");
		}
		
		return contactsData;
	}
	
	/**
	 *  連絡先データから名前を取得
	 * @param lookupKey Lookup Key
	 * @return [0] : 姓、[1] : 名、[2] : ミドルネーム
	 */
	private String[] getName(String lookupKey) {
		// Only the first structured-name row is read. getString may yield null for an empty
		// column, so elements can be null even though they start as empty strings.
		Log.d(TAG, "Start getName");
		// Empty strings stay in place when permission is missing, when no row exists, or when the
		// query throws before an assignment.
		String[] data = new String[] { "", "", "" }; 
		
		if (!PermissionUtil.isGrantedPermission(mContext, Manifest.permission.READ_CONTACTS)) {
			Log.d(TAG, "End getName: no permission");
			
		} else {
			
			Cursor cursor = null;
			try {
				String[] projection =
						{ ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
								ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
								ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME };
				String selection = String
						.format("%s=? AND %s=?", ContactsContract.Data.MIMETYPE, ContactsContract.Data.LOOKUP_KEY);
				String[] selectionArgs = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
						lookupKey };
				cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection,
						selectionArgs, null);

				// Idが存在した場合のみ姓名を取得する
				if (cursor != null && cursor.moveToFirst()) {
					// 取得できたら姓名を取得
					data[0] = cursor.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
					data[1] = cursor.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
					data[2] = cursor.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
				}

			} catch (Exception e) {
				Log.e(TAG, "DB Access error", e);

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			Log.d(TAG, "End getName");
		}
		
		return data;
	}
	
	/** 
	 * Lookup Keyからニックネームを取得
	 * @param lookupKey	Lookup Key
	 * @return					ニックネーム
	 */
	private String getNickname(String lookupKey) {
		// Only the first nickname row is used; the result is null when there is none.
		Log.d(TAG, "Start getNickname");
		String data = null;
		
		if (!PermissionUtil.isGrantedPermission(mContext, Manifest.permission.READ_CONTACTS)) {
			Log.d(TAG, "End getNickname: no permission");
			
		} else {
			Cursor cursor = null;
			try {
				String[] projection = { ContactsContract.CommonDataKinds.Nickname.NAME };
				String selection =
						String.format("%s=? AND %s=?", ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.MIMETYPE);
				String[] selectionArgs = new String[] { lookupKey,
						ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE };
				cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection,
										selection, selectionArgs, null);

				// Idが存在した場合のみニックネームを取得する
				if (cursor != null && cursor.moveToFirst()) {
					// 取得できたらデータを格納
					data = cursor.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Nickname.NAME));
				}

			} catch (Exception e) {
				Log.e(TAG, "DB Access error", e);

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			Log.d(TAG, "End getNickname");
		}
		
		return data;
	}
	
	/** 
	 * Lookup Keyから企業名を取得
	 * @param lookupKey	Lookup Key
	 * @return					企業名
	 */
	private String getOrganization(String lookupKey) {
		// Only the company of the first organization row is used; the result is null when there is
		// none.
		Log.d(TAG, "Start getOrganization");
		String data = null;
		
		if (!PermissionUtil.isGrantedPermission(mContext, Manifest.permission.READ_CONTACTS)) {
			Log.d(TAG, "End getOrganization: no permission");
			
		} else {
			Cursor cursor = null;
			try {
				String[] projection = { ContactsContract.CommonDataKinds.Organization.COMPANY };
				String selection =
						String.format("%s=? AND %s=?", ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.MIMETYPE);
				String[] selectionArgs = new String[] { lookupKey,
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
				cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection,
										selection, selectionArgs, null);

				// Idが存在した場合のみ企業名を取得する
				if (cursor != null && cursor.moveToFirst()) {
					// 取得できたらデータを格納
					data = cursor.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY));
				}

			} catch (Exception e) {
				Log.e(TAG, "DB Access error", e);

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			Log.d(TAG, "End getOrganization");
		}
		
		return data;
	}
	
	/** 
	 * Lookup Keyから電話番号を全て取得
	 * @param lookupKey	Lookup Key
	 * @return					電話番号(複数存在するのでList)
	 */
	private ArrayList<String> getTelNumber(String lookupKey) {
		// Returns every phone row's NUMBER for the lookup key as stored, without stripping hyphens
		// or spaces and keeping duplicates.
		Log.d(TAG, "Start getTelNumber");
		ArrayList<String> data = new ArrayList<String>();

		if (!PermissionUtil.isGrantedPermission(mContext, Manifest.permission.READ_CONTACTS)) {
			Log.d(TAG, "End getTelNumber: no permission");
			
		} else {
			Cursor cursor = null;
			try {
				// Lookup KeyでDBに問い合わせ
				String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER };
				String selection = String.format("%s=?", ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
				String[] selectionArgs = new String[] { lookupKey };
				cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
								selection, selectionArgs, null);

				// 取得できた分全て電話番号を取得
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String telNumber = cursor.getString(cursor
								.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

						
						data.add(telNumber);
						
					} while (cursor.moveToNext());
				}
				
			} catch (Exception e) {
				Log.e(TAG, "DB Access error", e);

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			Log.d(TAG, String.format("End getTelNumber size: %s", String.valueOf(data.size())));
		}
		
		return data;
	}

	/**
	 * 連絡先情報がコンタクトリスト上に存在するかを判別します
	 * @param	contactUri　コンタクトリストのUri
	 * @return	存在する場合true, 存在しない場合false
	 */
	@Override
	public boolean isContactExist(Uri contactUri)
	{
		// Unlike the other readers this method does no permission check, so any exception from the
		// query, including a refused read, is logged and yields false.
		Log.d(TAG, "Start isContactExist");

		boolean contatcStatus = false;
		Cursor cursor = null;

		try {
			String[] projection = {ContactsContract.Contacts._ID};
			cursor = contentResolver.query(contactUri, projection, null, null, null);

			// One returned row is enough to count the contact as present.
			if (cursor != null && cursor.moveToFirst()) {
					contatcStatus = true;
			}

		} catch (Exception e) {
			Log.e(TAG, "DB Access error", e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Log.d(TAG, String.format("Contact exist: %s", Boolean.toString(contatcStatus)));
		return contatcStatus;

	}

	/**
	 * 電話番号からコンタクトリストの登録状況を検索する
	 * @param	phoneNumber 電話番号
	 * @return  true 存在する false 存在しない
	 */
	@Override
	public boolean isExistContactByPhoneNumber(String phoneNumber){
		// The number is passed to PhoneLookup unchanged, without the hyphen and space handling
		// done by the other lookups. Without READ_CONTACTS the method returns false.
		Log.d(TAG, "Start isExistContactByPhoneNumber");

		boolean contatcStatus = false;
		Cursor cursor = null;

		if (PermissionUtil.isGrantedPermission(mContext, Manifest.permission.READ_CONTACTS)) {
			// 電話番号からUriを生成
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			String[] projection = {PhoneLookup.DISPLAY_NAME};
			cursor = contentResolver.query(uri, projection, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				if (count > 0) {
					Log.d(TAG, String.format("Phone number %s contact data find", phoneNumber));
					contatcStatus = true;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return contatcStatus;
	}

	/**
	 * コンタクトリストに連絡先データを追加する
	 * @param number 電話番号
	 * @param label ラベル文字列
	 * @param givenName 個人名
	 * @param familyName 姓
	 */
	@Override
	public void insertContactData(	String number
			,@Nullable String label
			,@Nullable String givenName
			,@Nullable String familyName
			,@Nullable Bitmap icon){
		// Creates one raw contact and then three data rows linked to it: phone, structured name
		// and photo. All of this is skipped with only a log line when WRITE_CONTACTS is not
		// granted.
		Log.d(TAG, "Start insertContactData");
		if (!PermissionUtil.isGrantedPermission(mContext, Manifest.permission.WRITE_CONTACTS)) {
			// 連絡先書き込みが拒否されている場合
			Log.d(TAG, "insertContactData: Permission WRITE_CONTACTS denied");
		}else {
			ContentValues values = new ContentValues();
			// Inserting empty values creates the raw contact row, and its id from the returned URI
			// links the data rows below.
			Uri nowUri = contentResolver.insert(RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(nowUri);
			// values is reused for each insert, so clearing it keeps one row's columns out of the
			// next.
			values.clear();

			// 電話番号データ登録
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
			// A null or empty label saves the number as mobile; any other label saves it as a
			// custom type carrying that label.
			if (TextUtils.isEmpty(label)) {
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, Phone.TYPE_MOBILE);
			}else
			{
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, Phone.TYPE_CUSTOM);
				values.put(ContactsContract.CommonDataKinds.Phone.LABEL, label);
			}
			contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
			values.clear();

			// コンタクト名データ登録
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			if (!TextUtils.isEmpty(givenName)) {
				values.put(StructuredName.GIVEN_NAME, givenName);
			}
			if (!TextUtils.isEmpty(familyName)) {
				values.put(StructuredName.FAMILY_NAME, familyName);
			}
			contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
			values.clear();

			// プロフィール画像登録
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(Photo.MIMETYPE, Photo.CONTENT_ITEM_TYPE);

			if (icon != null){
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect on the stored bytes.
				icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
				values.put(Photo.PHOTO, stream.toByteArray());
			}

			contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}
}
