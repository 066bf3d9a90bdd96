/*
 * Holds a language code with its Japanese and English names. Equality and hash code depend only on
 * the code, so two instances with the same code and different names match in sets and maps.
 */
package com.aldatix.smartvm.license.model;

import java.io.Serializable;

public class LanguageDataModel implements Serializable {
	/**
	 * 言語コード
	 */
	public String code;

	/**
	 * 言語名
	 */
	public Name name;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || !(o instanceof LanguageDataModel)) {
			return false;
		}
		LanguageDataModel lang = (LanguageDataModel) o;
		if (!lang.code.equals(this.code)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Uses only code, matching equals, and treats a null code as 0.
		result = 31 * result + ((code == null) ? 0 : code.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return code.toString();
	}

	public class Name implements Serializable {
		/**
		 * 日本語表記
		 */
		public String ja;

		/**
		 * 英語表記
		 */
		public String en;
	}
}
