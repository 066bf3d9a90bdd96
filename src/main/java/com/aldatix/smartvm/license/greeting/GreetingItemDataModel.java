/*
 * A greeting row's mutable state: id, selection flag, type, name and URL. Two instances are equal
 * when their ids match, which is what lets GreetingAdapter find a row by id with indexOf.
 */
package com.aldatix.smartvm.license.greeting;

/**
 * あいさつアイテムデータモデル
 */
public class GreetingItemDataModel {

    /** あいさつ内部ID */
    public long id = 0;

    /** あいさつ選択中の場合 true */
    public boolean select = false;

    /** あいさつの種類を表す文字列 */
    public String type = "";

    /** あいさつ名 */
    public String name = "";

    /** あいさつURL*/
    public String url = "";

    /**
     * IDが等しい場合に同一とみなす
     *
     * @param o Object
     * @return boolean
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GreetingItemDataModel that = (GreetingItemDataModel) o;
        return id == that.id;
    }

    /**
     * IDからハッシュ値を算出する
     *
     * @return hashcode
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int: id 5 gives 5, and id 2^32 gives 1.
        return (int) (id ^ (id >>> 32));
    }
}
