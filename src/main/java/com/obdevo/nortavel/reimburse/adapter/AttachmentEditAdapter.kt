/*
 * Shows a row of attachment thumbnails with optional delete badges, optionally ending in an add
 * tile. bindItem chooses per position between the attachment image and the add icon. Changing
 * either mode flag rebinds every row. A delete tap notifies the listener first, then removes the
 * item from the shared list and refreshes the rows after it.
 */
package com.obdevo.nortavel.reimburse.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obdevo.nortavel.R
import com.obdevo.nortavel.base.BaseRecyclerAdapter
import com.obdevo.nortavel.reimburse.model.Attachment
import java.util.ArrayList

class AttachmentEditAdapter(context: Context, list: ArrayList<Attachment>) : BaseRecyclerAdapter<Attachment, AttachmentEditAdapter.AttachmentViewHolder>(context, list, true, false) {
    
    protected var onItemDeleteListener: OnItemDeleteListener? = null
    
    /**
     * When false, the last position is drawn as the add icon instead of its attachment. When true,
     * every position shows an image.
     */
    var isEditable: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    
    var isShowDeleteButton = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Despite its name, this sets the listener called when a delete badge is tapped.
     */
    fun setOnItemClickListener(onItemDeleteListener: OnItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        //通过填充器，将布局添加进viewHolder
        val layout = LayoutInflater.from(this.context).inflate(R.layout.item_comment_attachment_edit, parent, false)
        return AttachmentViewHolder(layout)
    }

    /**
     * Example: with four items and isEditable false, positions 0 to 2 show images and position 3
     * shows the add icon.
     */
    @SuppressLint("NewApi")
    override fun bindItem(holder: AttachmentViewHolder, position: Int, item: Attachment) {
        // 如果可编辑或者最后一个不是添加图标
        if (isEditable || itemCount - 1 != position) {
            //加载图片
            Glide.with(context).load(item.url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.oil_failed).into(holder.imageView)
            // Restores the background saved at holder creation, since a recycled holder may have
            // had it cleared by the add-icon branch.
            holder.imageView.background = holder.defaultBackground
            //显示删除按钮
            if (isShowDeleteButton) {
                if (holder.deleteView.visibility == View.GONE) {
                    holder.deleteView.visibility = View.VISIBLE
                }
                holder.deleteView.setOnClickListener {
                    // The listener runs before removal, so it still sees the item at position.
                    onItemDeleteListener?.onClick(position)
                    items.removeAt(position)
                    //list的刷新
                    notifyItemRemoved(position)
                    // position was captured at bind time, so the following rows are rebound to
                    // give their handlers updated positions. Example: with three items, deleting
                    // position 2 leaves itemCount at 2, so no range update is needed.
                    if (position != itemCount) {
                        notifyItemRangeChanged(position, itemCount - position)
                    }
                }
            }
            else {
                //不显示删除按钮时隐藏删除按钮
                if (holder.deleteView.visibility == View.VISIBLE) {
                    holder.deleteView.visibility = View.GONE
                }
            }
        }
        //最后一个，是添加的图标
        else{
            //加载添加图标
            Glide.with(context).load(R.drawable.icon_expense_attachment_add).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(holder.imageView)
            holder.imageView.background = null
            holder.deleteView.visibility = View.GONE
        }
    }

    class AttachmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_item_comment_attachment_img) as ImageView
        val defaultBackground: Drawable? = imageView.background
        val deleteView: ImageView = itemView.findViewById(R.id.iv_item_comment_attachment_delete) as ImageView
    }

    //自定义的接口，注意接口不是一个类
    interface OnItemDeleteListener {
        fun onClick(position: Int)
    }
}
