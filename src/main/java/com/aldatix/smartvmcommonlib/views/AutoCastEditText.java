package com.aldatix.smartvmcommonlib.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 入力された文字列を表示用の形式（区切り文字入りなど）に自動で変換するEditTextの基底クラス.
 * <p>
 * 入力のたびに {@link #castVisibleText(String)} の結果で置き換え、カーソルは入力した文字の直後に保つ。
 * </p>
 */
public abstract class AutoCastEditText extends EditText {

    /** 区切り文字 */
    private String mSeparator;

    /** 変換中（自分で書き換えている間） */
    private boolean mCasting = false;

    /** 直前の変更が文字の追加か */
    private boolean mInserted = false;

    /**
     * コンストラクタ
     *
     * @param context   コンテキスト
     * @param separator 区切り文字
     */
    public AutoCastEditText(Context context, String separator) {
        super(context);
        init(separator);
    }

    /**
     * コンストラクタ
     *
     * @param context   コンテキスト
     * @param attrs     属性
     * @param separator 区切り文字
     */
    public AutoCastEditText(Context context, AttributeSet attrs, String separator) {
        super(context, attrs);
        init(separator);
    }

    /**
     * コンストラクタ
     *
     * @param context   コンテキスト
     * @param attrs     属性
     * @param defStyle  スタイル
     * @param separator 区切り文字
     */
    public AutoCastEditText(Context context, AttributeSet attrs, int defStyle, String separator) {
        super(context, attrs, defStyle);
        init(separator);
    }

    /**
     * 初期化
     *
     * @param separator 区切り文字
     */
    private void init(String separator) {
        mSeparator = (separator == null) ? "" : separator;
        addTextChangedListener(new CastTextWatcher());
    }

    /**
     * 入力された文字列を表示用の形式に変換する.
     *
     * @param before 入力された文字列
     * @return 表示用の文字列
     */
    protected abstract String castVisibleText(String before);

    /**
     * 区切り文字・空白以外の文字か.
     *
     * @param text  文字列
     * @param index 位置
     * @return 区切り文字・空白以外の場合 true
     */
    private boolean isSignificant(String text, int index) {
        if (Character.isWhitespace(text.charAt(index)) || text.charAt(index) == (char) 160) {
            return false;
        }
        return mSeparator.isEmpty() || !text.startsWith(mSeparator, index);
    }

    /**
     * 入力を変換するTextWatcher
     */
    private class CastTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!mCasting) {
                mInserted = after > count;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 何もしない
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (mCasting) {
                return;
            }
            String before = editable.toString();
            String after = castVisibleText(before);
            if (after == null || after.equals(before)) {
                return;
            }

            // カーソルより前にある区切り文字・空白以外の文字数
            int cursor = Math.max(0, Math.min(getSelectionEnd(), before.length()));
            int significant = 0;
            for (int i = 0; i < cursor; i++) {
                if (isSignificant(before, i)) {
                    significant++;
                }
            }

            mCasting = true;
            try {
                editable.replace(0, editable.length(), after);
            } finally {
                mCasting = false;
            }

            // 変換後の文字列で同じ文字数の位置にカーソルを置く（追加時は直後の区切り文字の後ろ）
            String casted = editable.toString();
            int position = 0;
            int counted = 0;
            while (position < casted.length() && counted < significant) {
                if (isSignificant(casted, position)) {
                    counted++;
                }
                position++;
            }
            if (mInserted && significant > 0) {
                while (position < casted.length() && !isSignificant(casted, position)) {
                    position++;
                }
            }
            setSelection(Math.min(position, editable.length()));
        }
    }
}
