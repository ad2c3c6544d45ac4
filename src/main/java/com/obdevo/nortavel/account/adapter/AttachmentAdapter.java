/*
 * Shows attachment thumbnails in a RecyclerView and, when showAddButton is set, an extra trailing
 * add cell while there are fewer than maxCount attachments. The same three-part test
 * (showAddButton, last position, count under maxCount) appears in getItemCount, getAttachment and
 * bindAttachment, so the three must change together to keep positions and cell kinds in step.
 * Every click goes to the OnAttachmentListener given to setListener. Each click is first filtered
 * through RepeatedlyClickUtils.isNotFastClick, so rapid repeats are dropped.
 */
package com.obdevo.nortavel.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import java.util.ArrayList;

public class AttachmentAdapter extends BaseRecyclerAdapter {

    private OnAttachmentListener mListener;
    /**
     * Stays 0 with the two-argument constructor, where showAddButton is also false, so no add cell
     * appears.
     */
    private int maxCount = 0;
    private boolean showAddButton;

    public AttachmentAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    public AttachmentAdapter(Context context, ArrayList<Attachment> items, int maxCount, boolean showAddButton) {
        this(context, items);
        this.maxCount = maxCount;
        this.showAddButton = showAddButton;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindAttachment((AttachmentViewHolder) holder, position, (Attachment) item);
    }

    @Override
    public int getItemCount() {
        // Example: maxCount 9, 3 attachments and showAddButton true gives 4 rows, the last being
        // the add cell; with 9 attachments it gives 9.
        if (showAddButton && (items == null || items.size() < maxCount)) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return getAttachment(position);
    }

    public Attachment getAttachment(int position) {
        // Returns null for the add cell, so getItem callers must expect null at the last position
        // in edit mode.
        if (showAddButton && position == getItemCount() - 1 && (items == null || items.size() < maxCount)) {
            return null;
        } else {
            return (Attachment) super.getItem(position);
        }
    }

    public AttachmentViewHolder createAttachmentViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_attachment, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAttachmentViewHolder(parent, viewType);
    }

    public void setListener(OnAttachmentListener listener) {
        mListener = listener;
    }

    protected void bindAttachment(AttachmentViewHolder holder, final int position, Attachment attachment) {
        // Add-cell branch: the delete icon is hidden and a bundled add icon is loaded, with disk
        // caching on and memory caching skipped.
        if (showAddButton && position == getItemCount() - 1 && (items == null || items.size() < maxCount)) {
            holder.deleteView.setVisibility(View.GONE);
            Glide.with(context)
                    .load(R.drawable.icon_expense_attachment_add)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(holder.imageView);
            holder.imageView.setBackground(null);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RepeatedlyClickUtils.isNotFastClick() && mListener != null) {
                        mListener.onAddClick();
                    }
                }
            });
        } else {

            // Remote thumbnails skip both the disk and memory caches, so each bind fetches the URL
            // again; a failed load shows the oil_failed drawable.
            Glide.with(context)
                    .load(attachment.getUrl())
                    .error(R.drawable.oil_failed)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.imageView);

            // The delete icon shows only when showAddButton is set, so lists without the add cell
            // offer no removal.
            if (showAddButton) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }


            // The listeners capture the position from this bind, so they report the index the row
            // had when it was last bound.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RepeatedlyClickUtils.isNotFastClick() && mListener != null) {
                        mListener.onImageClick(position);
                    }
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RepeatedlyClickUtils.isNotFastClick() && mListener != null) {
                        mListener.onDeleteClick(position);
                    }
                }
            });
        }
    }

    /**
     * Holds the thumbnail and delete icon from layout_item_attachment.
     */
    public static class AttachmentViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView deleteView;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * 附件的点击监听
     */

    public interface OnAttachmentListener {

        /**
         * onImageClick and onDeleteClick receive positions of real attachments; onAddClick comes
         * only from the trailing add cell.
         */
        void onImageClick(int position);

        void onAddClick();

        void onDeleteClick(int position);
    }
}
