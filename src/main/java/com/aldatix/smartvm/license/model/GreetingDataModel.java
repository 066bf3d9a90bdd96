package com.aldatix.smartvm.license.model;

import com.aldatix.smartvm.license.greeting.GreetingItemDataModel;

import java.util.List;

/**
 * 挨拶メッセージ
 *
 *
 */
public class GreetingDataModel {

	/** 追加可否 */
	public boolean addable = false;

	/** 挨拶メッセージリスト */
	public List<GreetingItemDataModel> greetingItemList = null;

}
