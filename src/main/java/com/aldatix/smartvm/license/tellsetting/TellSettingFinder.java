/*
 * Abstracts the source of the dial-app setting entries shown in the list.
 */
package com.aldatix.smartvm.license.tellsetting;

import java.util.ArrayList;

public interface TellSettingFinder {

    /**
     * 全ての電話アプリ設定を返す。
     *
     */
    ArrayList findAll();

}
