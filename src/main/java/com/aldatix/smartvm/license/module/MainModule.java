/*
 * Fallback module used when no environment-specific module can be loaded; it adds no bindings.
 */
package com.aldatix.smartvm.license.module;

import android.content.Context;

/**
 *
 * メインモジュール
 *
 *
 */
public class MainModule extends MainModuleCommon {

	public MainModule(Context context) {
		super(context);
	}

	@Override
	void configurePerStage() {
		// バインド不要
	}

}
