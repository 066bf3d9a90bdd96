package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;

import java.util.ArrayList;
import java.util.List;

/**
 * メール通知先一覧のアダプター。
 * 通知先メールアドレスの各行と、末尾の「追加」行を表示する。
 */
public class MailSettingsAdapter extends RecyclerView.Adapter<MailSettingsAdapter.MailViewHolder> {

    private final Context mContext;
    private final LayoutInflater layoutInflater;
    private final OnRecyclerListener mListener;

    // 表示対象のメールアドレス（追加行は含まない）
    private List<String> mData;

    /**
     * コンストラクタ
     *
     * @param context  画面情報
     * @param data     メールアドレスのリスト
     * @param listener 行が押されたときのリスナ
     */
    public MailSettingsAdapter(final Context context, final List<String> data, final OnRecyclerListener listener) {
        mContext = context;
        mData = new ArrayList<>(data);
        mListener = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 表示するメールアドレスを入れ替える
     *
     * @param data メールアドレスのリスト
     */
    public void setData(final List<String> data) {
        mData = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /**
     * 現在のメールアドレスのリスト（追加行は含まない）を返す
     *
     * @return メールアドレスのリスト
     */
    public List<String> getData() {
        return new ArrayList<>(mData);
    }

    /**
     * 指定位置のメールアドレスを削除したリストを返す（表示は変えない）
     *
     * @param position 削除する位置
     * @return 削除後のメールアドレスのリスト
     */
    public List<String> getDeleteData(final int position) {
        List<String> data = getData();
        if (position >= 0 && position < data.size()) {
            data.remove(position);
        }
        return data;
    }

    /**
     * 指定位置のメールアドレスを置き換えた（追加行の場合は末尾に追加した）リストを返す（表示は変えない）
     *
     * @param position 編集する位置（追加行の位置なら追加）
     * @param value    新しいメールアドレス
     * @return 更新後のメールアドレスのリスト。他の行に同じメールアドレスがある場合は null
     */
    public List<String> getUpdateData(final int position, final String value) {
        List<String> data = getData();
        for (int i = 0; i < data.size(); i++) {
            if (i != position && data.get(i).equals(value)) {
                return null;
            }
        }
        if (position >= 0 && position < data.size()) {
            data.set(position, value);
        } else {
            data.add(value);
        }
        return data;
    }

    /**
     * 行数（メールアドレス＋追加行）を返す
     *
     * @return 行数
     */
    @Override
    public int getItemCount() {
        return mData.size() + 1;
    }

    /**
     * 行のビューを生成する
     */
    @Override
    public MailViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = layoutInflater.inflate(R.layout.mail_settings_item, parent, false);
        return new MailViewHolder(view);
    }

    /**
     * 行にメールアドレス（末尾は「追加」）を表示する
     */
    @Override
    public void onBindViewHolder(final MailViewHolder holder, final int position) {
        final String text = (position < mData.size())
                ? mData.get(position)
                : mContext.getString(R.string.text_mail_setting_add);
        holder.textViewMail.setText(text);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = holder.getAdapterPosition();
                if (mListener != null && current != RecyclerView.NO_POSITION) {
                    mListener.onRecyclerClicked(holder.textViewMail.getText().toString(), current);
                }
            }
        });
    }

    /**
     * 行のビューホルダー
     */
    static class MailViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewMail;

        MailViewHolder(final View itemView) {
            super(itemView);
            textViewMail = (TextView) itemView.findViewById(R.id.textView_mail_settings_address);
        }
    }

    /**
     * 行が押されたときのリスナ
     */
    public interface OnRecyclerListener {
        /**
         * @param mail     押された行の文字列（追加行なら text_mail_setting_add）
         * @param position 押された行の位置
         */
        void onRecyclerClicked(String mail, int position);
    }
}
