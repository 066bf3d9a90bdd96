package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.style.ReplacementSpan;

import com.aldatix.smartvm.license.R;

/**
 * 文字の背景に角丸の色を付けるSpan（本文をタッチした位置の強調表示）.
 * 文字の幅は変えない。
 */
public class RoundBackgroundSpan extends ReplacementSpan {

    /** 角丸の半径(dp) */
    private static final float CORNER_RADIUS_DP = 4f;

    /** 背景色 */
    private final int mBackgroundColor;

    /** 角丸の半径(px) */
    private final float mCornerRadius;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public RoundBackgroundSpan(Context context) {
        mBackgroundColor = ContextCompat.getColor(context, R.color.colorTextTouchBackground);
        mCornerRadius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt paintFm = paint.getFontMetricsInt();
            fm.ascent = paintFm.ascent;
            fm.descent = paintFm.descent;
            fm.top = paintFm.top;
            fm.bottom = paintFm.bottom;
            fm.leading = paintFm.leading;
        }
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        float width = paint.measureText(text, start, end);
        int textColor = paint.getColor();

        paint.setColor(mBackgroundColor);
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), mCornerRadius, mCornerRadius, paint);

        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
    }
}
