/*
 * Speech recognition language reply: a list of LanguageDataModel entries, a default_language code
 * and a resultCode. It is Serializable, so instances can be written with Java serialization.
 */
package com.aldatix.smartvm.license.rest.response;

import com.aldatix.smartvm.license.model.LanguageDataModel;

import java.io.Serializable;
import java.util.List;

/**
 * 音声認識対応言語取得APIレスポンス
 */
public class AsrLanguagesGetResponseModel implements Serializable {

    public String default_language;
    public List<LanguageDataModel> languages;
    public String resultCode;

    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";
    public static final String RESULT_CODE_WARN_TEST_IN_USE = "WARN_TEST_IN_USE";
}
