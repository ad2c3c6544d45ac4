/*
 * Shows attachment thumbnails, each with a delete button that appears only while editable is true.
 * onBindViewHolder routes through bindHolder, which runs the base binding and then sets fixed
 * pixel sizes on both images. bindItem hands off to bindAttachment, which loads the image with
 * Glide and wires the delete button. A delete first notifies the optional OnItemDeleteListener,
 * then removes the item from items and notifies the adapter.
 */
package com.obdevo.nortavel.applyFor.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.obdevo.nortavel.R
import com.obdevo.nortavel.base.BaseRecyclerAdapter
import com.obdevo.nortavel.reimburse.model.Attachment
import com.obdevo.nortavel.zxing.DensityUtils

class AttachmentEditAdapter(context: Context, list: ArrayList<Attachment>) : BaseRecyclerAdapter<Attachment, RecyclerView.ViewHolder>(context, list, true, false) {
    private var onItemDeleteListener: OnItemDeleteListener? = null

    var editable = true

        set(value) {
            // Rebinds every row so that delete buttons appear or disappear at once.
            field = value
            notifyDataSetChanged()
        }

    protected val listener: OnItemDeleteListener?
        get() = this.onItemDeleteListener

    fun setListener(listener: OnItemDeleteListener) {
        this.onItemDeleteListener = listener
    }

    fun inflateHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        // Inflating with a null parent drops the layout attributes of the layout's root view. The
        // child image sizes are set later in bindHolder.
        val view = LayoutInflater.from(context).inflate(R.layout.item_apply_attachment_edit, null)
        return AttachmentViewHolder(view)
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, item: Attachment) {
        bindAttachment(holder as AttachmentViewHolder, position, item)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as AttachmentViewHolder, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder = inflateHolder(viewGroup, i)

    fun bindHolder(vh: AttachmentViewHolder, position: Int) {
        super.onBindViewHolder(vh, position)
        // The thumbnail is set to 48dp and the delete icon to 12dp on every bind, converted to
        // pixels for the device density.
        var params = vh.imageView.layoutParams
        params.width = DensityUtils.dpToPx(context, 48f)
        params.height = DensityUtils.dpToPx(context, 48f)
        vh.imageView.layoutParams = params

        params = vh.deleteView.layoutParams
        params.width = DensityUtils.dpToPx(context, 12f)
        params.height = DensityUtils.dpToPx(context, 12f)
        vh.deleteView.layoutParams = params
    }

    protected fun bindAttachment(vh: AttachmentViewHolder, position: Int, attachment: Attachment) {
        // Every image is cached on disk but skipped in the memory cache. A failed load shows
        // oil_failed.
        com.bumptech.glide.Glide.with(context).load(attachment.url).error(R.drawable.oil_failed).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true).into(vh.imageView)
        if (!editable) {
            if (vh.deleteView.visibility == View.VISIBLE) vh.deleteView.visibility = View.GONE //不可编辑
        } else {
            if (vh.deleteView.visibility == View.GONE) vh.deleteView.visibility = View.VISIBLE
            // position is captured at bind time. The listener is called before the removal, so it
            // can still reach the item at that index.
            vh.deleteView.setOnClickListener {
                if (listener != null) {
                    listener!!.onClick(position)
                }
                items.removeAt(position)
                notifyItemRemoved(position)
                // Rows after the removed one are rebound so their click handlers capture the new
                // positions. For example, with itemCount tracking the list size, deleting index 1
                // of 5 rebinds positions 1 to 3. Deleting the last row needs no range update.
                if (position != itemCount) {
                    notifyItemRangeChanged(position, itemCount - position)
                }
            }
        }
    }

    interface OnItemDeleteListener {
        fun onClick(position: Int)
    }

    class AttachmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are looked up once, in init, and only the holder can reassign them.
         */
        var imageView: ImageView
            private set
        var deleteView: ImageView
            private set

        init {
            imageView = itemView.findViewById<View>(R.id.iv_item_comment_attachment_img) as ImageView
            deleteView = itemView.findViewById<View>(R.id.iv_item_comment_attachment_delete) as ImageView
        }
    }
}
