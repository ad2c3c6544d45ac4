/*
 * Shows a list of KeyValue pairs as rows with an image and a title. The value is treated as an
 * image file path and decoded into the image view, and the key becomes the title. Rows come from
 * the item list held by BaseRecyclerAdapter, and bindItem casts each one to KeyValue.
 */
package com.obdevo.nortavel.setting.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.setting.model.KeyValue;

import java.util.ArrayList;

public class PairAdapter extends BaseRecyclerAdapter {

    public PairAdapter(Context context, ArrayList items) {
        super(context, items);
    }


    public PairViewHolder createPairHolder(ViewGroup viewGroup, int i) {
        return new PairViewHolder(LayoutInflater.from(context).inflate(R.layout.item_simple_pair, viewGroup, false));
    }

    protected void bindPairHolder(PairViewHolder holder, int position, KeyValue pair) {
        // BitmapFactory.decodeFile reads the file every time the row is bound. When the path
        // cannot be decoded it returns null, and the image view is then cleared.
        holder.avatarView.setImageBitmap(BitmapFactory.decodeFile(pair.getValue()));
        holder.titleView.setText(pair.getKey());
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindPairHolder((PairAdapter.PairViewHolder) holder, position, (KeyValue) item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPairHolder(parent, viewType);
    }

    public static class PairViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView avatarView;

        public PairViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }
}
