/*
 * Keeps a serial code in a fixed, grouped form while it is typed. The hyphen separator is passed
 * to AutoCastEditText. Once the view is attached, input is limited to letters, digits, hyphens and
 * whitespace, up to 25 characters. castVisibleText rewrites text into upper-case groups.
 */
package com.aldatix.smartvmcommonlib.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class SerialCodeEditText extends AutoCastEditText {

    private static final String TAG = SerialCodeEditText.class.getName();

    private static final String SPACE = " ";
    private static final String SEPARATOR = "-";
    private static final int FILTER_LENGTH = 25;

    public SerialCodeEditText(Context context) {
        super(context, SEPARATOR);
    }

    public SerialCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs, SEPARATOR);
    }

    public SerialCodeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, SEPARATOR);
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "Start onAttachedToWindow");
        super.onAttachedToWindow();
        setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        InputFilter[] inputFilters = {
                new PointCodeFilter(), new InputFilter.LengthFilter(FILTER_LENGTH)
        };
        // setFilters replaces any filters set earlier, including a length limit from layout
        // attributes.
        setFilters(inputFilters);
    }

    @Override
    protected String castVisibleText(String beforeStr) {
        StringBuilder builder = new StringBuilder();

        // 付与位置
        List<Integer> separatorIndex = Arrays.asList(5, 9, 13, 17, 21);

        // ノーブレークスペースと全角スペースを半角スペースに変換し、スペースと区切り文字を削除する
        beforeStr = beforeStr.replace(String.valueOf((char) 160), " ");
        beforeStr = beforeStr.replace("　", " ");
        beforeStr = beforeStr.replace(" ", "");
        beforeStr = beforeStr.replace("-", "");
        // 21文字を超える場合は21文字まで切り取る
        if (beforeStr.length() > 21) {
            // The text is trimmed before grouping, so a full 21-character code also gets a
            // separator after its last character.
            beforeStr = beforeStr.substring(0, 21);
        }
        int separateIndex = 0;
        // １文字づつ取り出して処理
        for (int index = 0; index < beforeStr.length(); index++) {
            char beforeChar = beforeStr.charAt(index);
            // The counter tracks the position among the cleaned characters. For example, "abcde
            // fghij" becomes abcdefghij, and the counter reaches 5 after e and 9 after i, which
            // gives ABCDE-FGHI-J.
            separateIndex++;
            builder.append(beforeChar);
            if (separatorIndex.contains(separateIndex)) {
                builder.append(SEPARATOR);
            }
        }
        String result = builder.toString();
        return result.toUpperCase();
    }

    private class PointCodeFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Any character outside the allowed set rejects the whole inserted chunk, so a paste
            // with one bad character inserts nothing.
            if (!source.toString().matches("^[a-zA-Z0-9-\\s]*$")) {
                return "";
            }
            return source;
        }
    }
}
