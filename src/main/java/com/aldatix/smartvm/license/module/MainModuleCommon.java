/*
 * Base Guice module that binds every entry of the raw setting properties as a named constant and
 * then lets a subclass add its own bindings. createModuleByEnv reads the env string resource,
 * derives a class name in this package and instantiates that class reflectively through a Context
 * constructor. It falls back to MainModule when the name is empty or any step fails. Each instance
 * also stores the environment string when it is constructed.
 */
package com.aldatix.smartvm.license.module;

import android.content.Context;
import android.util.Log;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.aldatix.smartvm.license.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

/**
 *
 *
 * メインモジュール共通
 *
 *
 */
public abstract class MainModuleCommon extends AbstractModule {

	/** ログ */
	private static final String TAG = MainModuleCommon.class.getName();

	/** アプリ実行環境 */
	protected String environment;

	/** コンテキスト */
	protected Context context;

	/**
	 *
	 * 環境に応じたモジュールクラスを生成する
	 *
	 * リソースR.string.envから環境情報を取得し、先頭を大文字にした環境名に"Module"を付けた
	 * クラスをこのクラスと同じパッケージから読み込む。
	 *
	 * 例：環境情報 = dev -> DevModule
	 *
	 * クラスが存在しない場合や環境情報が取得できない場合はMainModuleを返す。
	 *
	 * @param context
	 * @return MainModuleCommon 各モジュールクラスを動的に生成して返す
	 */
	public static MainModuleCommon createModuleByEnv(Context context) {

		MainModuleCommon result = null;

		String env = getEnvironment(context);
		// An empty name skips reflection, because getModuleClassName calls charAt(0) and would
		// throw on an empty string.
		if ((env != null) && (env.length() > 0)) {
			try {
				String moduleClassName = MainModuleCommon.class.getPackage().getName() + "."
						+ getModuleClassName(env);
				Class<?> clazz = Class.forName(moduleClassName);
				// The target needs a public constructor taking exactly one Context. Otherwise
				// getConstructor throws, the catch swallows it, and result stays null.
				Constructor<?> constructor = clazz
						.getConstructor(new Class[] { Context.class });
				// A class that is not a MainModuleCommon subclass fails this cast, which is also
				// caught and leads to the MainModule fallback.
				result = (MainModuleCommon) constructor
						.newInstance(new Object[] { context });

				Log.i(TAG, "Load Module " + moduleClassName);

			} catch (Exception e) {
				// ignore
			}
		}

		if (result == null) {
			result = new MainModule(context);

			Log.i(TAG, "Load Module " + MainModule.class.getName());
		}
		return result;
	}

	private static String getModuleClassName(String env) {
		// Upper-cases only the first character, for example "staging" becomes "StagingModule"; the
		// rest keeps its case.
		return Character.toUpperCase(env.charAt(0)) + env.substring(1)
				+ "Module";
	}

	/**
	 *
	 * 環境情報を取得する。
	 *
	 * @param context
	 * @return 実行環境の文字列。取得できない場合は空文字
	 */
	public static String getEnvironment(Context context) {
		String result = null;
		try {
			result = context.getResources().getString(R.string.env);
		} catch (Exception e) {
			// ignore
		}

		// Any failure leaves result null, so callers always receive a non-null string.
		if (result == null) {
			result = "";
		}
		return result;
	}

	public MainModuleCommon(Context context) {
		this.context = context;
		this.environment = getEnvironment(context);
	}

	@Override
	protected void configure() {

		// setting読み込み
		Names.bindProperties(binder(), loadProperties());

		// 環境毎のバインド設定
		configurePerStage();
	}

	/**
	 * Wraps an IOException in an unchecked exception so that configure fails instead of binding
	 * nothing; try-with-resources closes the raw stream in both cases.
	 */
	private Properties loadProperties() {
		try (InputStream inputStream = context.getResources().openRawResource(
					R.raw.setting)) {
			Properties prop = new Properties();
			prop.load(inputStream);
			return prop;
		} catch (IOException e) {
			throw new RuntimeException("setting.properties読み込み失敗", e);
		}
	}

	/**
	 * 環境毎のバインド設定
	 */
	abstract void configurePerStage();

}
