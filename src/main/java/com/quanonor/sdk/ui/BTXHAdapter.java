/*
 * Adapts a list of BTUserXHListBean items to rows of the bt_item_xh_list layout, each showing the
 * bean's display name. Tapping a row's action view hands that bean to the BTXHChoose listener, if
 * one is set. Rows are recycled with a view holder kept in the view's tag, and addData puts a new
 * bean at the front and refreshes the list.
 */
package com.quanonor.sdk.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.callback.BTXHChoose;
import com.quanonor.sdk.model.bean.BTUserXHListBean;

import java.util.ArrayList;

public class BTXHAdapter extends BaseAdapter {

    private ArrayList<BTUserXHListBean> mDatas;
    private Context mContext;
    private BTXHChoose mListener;

    public BTXHAdapter(ArrayList<BTUserXHListBean> datas, Context context) {
        mDatas = datas;
        mContext = context;
    }

    public void setListener(BTXHChoose listener) {
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, but getItem, getView and addData index the list directly,
        // so they need it to be non-null.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so every id shifts by one when addData inserts at index 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {
            view = View.inflate(mContext, R.layout.bt_item_xh_list, null);
            BTXHViewHolder holder = new BTXHViewHolder(view);
            view.setTag(holder);
        }
        final BTUserXHListBean bean = mDatas.get(position);
        BTXHViewHolder holder = (BTXHViewHolder) view.getTag();
        holder.tvName.setText(bean.getXh_showname());
        // A fresh listener is set on every bind, so a recycled row reports the bean for its
        // current position. mListener is read at tap time, so setListener can be called after rows
        // are bound.
        holder.tvAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onXhChoose(bean);
                }
            }
        });
        return view;
    }

    public void addData(BTUserXHListBean addBean) {
        mDatas.add(0, addBean);
        this.notifyDataSetChanged();
    }

    static class BTXHViewHolder {

        TextView tvName, tvAction;

        public BTXHViewHolder(View v) {
            tvName = v.findViewById(R.id.sdkTvXH);
            tvAction = v.findViewById(R.id.sdkTvXHAction);
        }
    }
}
