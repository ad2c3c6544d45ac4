/*
 * Manages the attachment grid of a reimbursement form. Until attachments exist it shows a
 * placeholder image and an upload button; after that it shows a three-column RecyclerView backed
 * by AttachmentEditAdapter, whose last cell is an add-button sentinel item. The host must call
 * loadReimburse and setPagerAdapter before onViewCreated, which reads reimburse and
 * pagerAdapter.reimburseType to choose a read-only grid, an editable grid seeded from existing
 * files, or the empty upload state. Camera and gallery picks go through BaseTakePhotoFragment, and
 * takeSuccess inserts each image ahead of the sentinel until the nine-photo cap. For type 1,
 * originalFiles collects deleted items and addedFiles collects new ones; getOriginalAttachments
 * and getNewAttachments return these lists to the caller.
 */
package com.obdevo.nortavel.reimburse.expense

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.obdevo.nortavel.R
import com.obdevo.nortavel.base.BaseRecyclerAdapter
import com.obdevo.nortavel.photo.BaseTakePhotoFragment
import com.obdevo.nortavel.photo.PhotoViewActivity
import com.obdevo.nortavel.reimburse.adapter.AttachmentEditAdapter
import com.obdevo.nortavel.reimburse.adapter.ReimbursePagerAdapter
import com.obdevo.nortavel.reimburse.model.Attachment
import com.obdevo.nortavel.reimburse.model.Reimburse
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.PopMenuUtil
import com.obdevo.nortavel.utils.RepeatedlyClickUtils
import com.jph.takephoto.model.TImage
import com.jph.takephoto.model.TResult
import kotlinx.android.synthetic.main.fragment_expense_attachment_empty.*
import java.io.File
import java.io.Serializable
import java.util.Collections

/**
 * 附件信息
 */
class ExpenseAttachmentFragment : BaseTakePhotoFragment(), View.OnClickListener {
    /**
     * Created by either showAttachments or onViewCreated. setSelectable and hasSelectedItems
     * dereference it with !!, so they throw if called before a grid exists.
     */
    private var expenseAdapter: AttachmentEditAdapter? = null

    /**
     * Holds the Attachment most recently built in takeSuccess.
     */
    private lateinit var currentFile: Attachment

    private var pagerAdapter: ReimbursePagerAdapter? = null

    /**
     * Must be set through loadReimburse before onViewCreated runs, or reading this lateinit
     * property throws.
     */
    private lateinit var reimburse: Reimburse
    fun loadReimburse(bundle: Bundle) {
        // The cast throws if the bundle has no "reimburse" entry or holds another type.
        reimburse = bundle.getSerializable("reimburse") as Reimburse
    }

    private val TAG = "ExpenseAttachment"


    /**
     * Backing list for the adapter that showAttachments builds. It receives the sentinel first, so
     * later pictures are swapped in ahead of it.
     */
    private val attachments = ArrayList<Attachment>()
    /**
     * Sentinel cell shown as the add button. updateAttachmentState finds it by reference, and
     * elsewhere it is recognised by the "testAnd" marker in its url.
     */
    private val addButtonItem = Attachment()
    /**
     * 上一张照片名称
     */
    private var photoFileName = ""

    /**
     * Allocated only for reimburseType 1 in onViewCreated. The delete listener appends each
     * deleted item here.
     */
    private var originalFiles: ArrayList<Attachment>? = null
    /**
     * Type-1 list of newly added items. addAttachment appends to it, the delete listener removes
     * from it, and getNewAttachments prunes it.
     */
    private var addedFiles: ArrayList<Attachment>? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        contentView = inflater.inflate(R.layout.fragment_expense_attachment_empty, container, false)
        // Whatever the drawable's toString yields, the url starts with "testAnd". getAttachments
        // and onViewCreated use that marker to tell the sentinel apart from real files. activity!!
        // throws if the fragment is not attached.
        addButtonItem.url = "testAnd${activity!!.resources.getDrawable(R.drawable.icon_expense_attachment_add)}"
    }

    fun setPagerAdapter(contentViewPagerAdapter: ReimbursePagerAdapter) {
        pagerAdapter = contentViewPagerAdapter
    }

    /**
     * Toggles the per-item delete buttons on the existing adapter.
     */
    fun setSelectable(enable: Boolean) {
        expenseAdapter!!.isShowDeleteButton = enable
    }

    fun isAttachmentEnabled(): Boolean {
        return true
    }

    /**
     * Reports the delete-button flag rather than any per-item selection.
     */
    fun hasSelectedItems(): Boolean {
        return expenseAdapter!!.isShowDeleteButton
    }

    fun getAttachments(): ArrayList<Attachment>? {
        // Types other than 0 and 1 build their list without a sentinel, so it is returned
        // unchanged. The result is null if no grid was ever built.
        return if (pagerAdapter!!.reimburseType != 0 && 1 != pagerAdapter!!.reimburseType) {
            expenseAdapter?.items
        } else {
            if (expenseAdapter == null) {
                return null
            }
            if (expenseAdapter!!.items.size > 0) {
                // Capacity assumes one sentinel in the list. Any item whose url contains the
                // marker is skipped; for example, [a, b, sentinel] yields [a, b].
                val files = ArrayList<Attachment>(expenseAdapter!!.items!!.size - 1)
                val items = expenseAdapter!!.items
                for (expense in items!!) {
                    if (expense.url.contains("testAnd")) {
                        continue
                    }
                    files.add(expense)
                }
                files
            } else {
                // An empty list is returned as it is, not as null.
                expenseAdapter?.items
            }

        }
    }

    /**
     * Null for every type except 1, where it holds the items deleted from the grid.
     */
    fun getOriginalAttachments(): ArrayList<Attachment>? {
        return originalFiles
    }

    /**
     * Edits addedFiles in place. The first pass removes each added item whose url contains a
     * deleted item's url (a substring check, not equality). The second pass drops added items that
     * carry a non-empty id. Example: with no deletions, [x with no id, y with id "5"] becomes [x].
     */
    fun getNewAttachments(): ArrayList<Attachment>? {
        if (!CommonUtils.isListEmpty(originalFiles) && !CommonUtils.isListEmpty(addedFiles)) {
            // Iterating over a copy lets addedFiles.remove run without a
            // ConcurrentModificationException.
            for (newFlim in ArrayList(addedFiles!!)) {
                for (oldFlim in originalFiles!!) {
                    if (newFlim.url.contains(oldFlim.url)) {
                        addedFiles!!.remove(newFlim)
                    }
                }
            }
        }
        if (!CommonUtils.isListEmpty(addedFiles)) {
            for (attch in ArrayList(addedFiles!!)) {
                if (!TextUtils.isEmpty(attch.id)) {
                    addedFiles!!.remove(attch)
                }

            }
        }
        return addedFiles
    }

    /**
     * The new item is appended after the sentinel, then the last two items are swapped. Example:
     * [a, sentinel] plus b becomes [a, sentinel, b], then swapping indices 1 and 2 gives [a, b,
     * sentinel]. notifyItemInserted(1) and notifyItemRangeChanged(1, 2) then refresh those cells.
     */
    private fun addAttachment(attachment: Attachment) {
        if (1 == pagerAdapter!!.reimburseType) {
            addedFiles!!.add(attachment)
        }
        expenseAdapter!!.appendItem(attachment)
        val files = expenseAdapter!!.items
        val size = files.size
        // With a single item there is no sentinel to move past.
        if (size > 1) {
            var index = size - 2
            Collections.swap(files, index, size - 1)
            expenseAdapter!!.notifyItemInserted(index)
            expenseAdapter!!.notifyItemRangeChanged(index, 2)
        }
    }

    /**
     * 显示消息选择框
     */
    private fun showChooseMenu() {
        // Clicks on these popup views are routed to this fragment's onClick.
        val ids = intArrayOf(R.id.tv_dialog_choose_photograph, R.id.tv_dialog_choose_gallery, R.id.tv_dialog_choose_cancell)
        PopMenuUtil.showPopMenu(activity, R.layout.dialog_comment_choose_attachment, contentView, this, *ids)
    }

    /**
     * The visible upload button serves as the "not built yet" flag, and the first run hides it.
     * Later calls therefore do nothing, including after onViewCreated has already built a type-1
     * grid.
     */
    private fun showAttachments() {
        if (btn_expense_attachment_upload.visibility == View.VISIBLE) {
            iv_expense_attachment_img.visibility = View.GONE
            btn_expense_attachment_upload.visibility = View.GONE
            rv_expense_attachment.visibility = View.VISIBLE
            attachments.add(addButtonItem)
            val context = activity!!
            val layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            layoutManager.generateLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            rv_expense_attachment.layoutManager = layoutManager
            expenseAdapter = AttachmentEditAdapter(context, attachments)
            expenseAdapter!!.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onClick(position: Int) {
                    // Taps that come too quickly after the previous one are ignored.
                    if (!RepeatedlyClickUtils.isNotFastClick()) {
                        return
                    }
                    // 最后一项为添加按钮，仅新建和修改时可添加附件
                    if (!expenseAdapter!!.isEditable
                            && expenseAdapter!!.getItemCount() - 1 == position) {
                        // The menu opens only for types 0 and 1. Any other tap opens
                        // PhotoViewActivity with the item under "simple_data" and start_type 0.
                        if (pagerAdapter != null && pagerAdapter!!.reimburseType == 0
                                || pagerAdapter != null && 1 == pagerAdapter!!.reimburseType) {
                            showChooseMenu()
                        }
                        return
                    }
                    val intent = Intent(activity, PhotoViewActivity::class.java)
                    intent.putExtra("start_type", 0)
                    // The item must be Serializable, or this cast throws.
                    intent.putExtra("simple_data", expenseAdapter!!.getItem(position) as Serializable)
                    startActivity(intent)
                }
            })

            // For type 1, a delete records the item in originalFiles and drops it from addedFiles.
            // Any position below 9 sets isEditable to false, which makes the last cell act as the
            // add button again.
            if (pagerAdapter!!.reimburseType == 1) {
                expenseAdapter!!.setOnItemClickListener(object : AttachmentEditAdapter.OnItemDeleteListener {
                    override fun onClick(position: Int) {
                        originalFiles!!.add(expenseAdapter!!.getItem(position))
                        addedFiles!!.remove(expenseAdapter!!.getItem(position))

                        if (position < 9) {
                            expenseAdapter!!.isEditable = false
                        }
                    }


                })
            }
            // Only full refreshes and removals re-run updateAttachmentState. The insert
            // notifications sent by addAttachment do not trigger it.
            expenseAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    updateAttachmentState()
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    super.onItemRangeRemoved(positionStart, itemCount)
                    updateAttachmentState()
                }
            })
            rv_expense_attachment.adapter = expenseAdapter
        }
    }

    //附件上传超过9个程序则提示上传数量已上限
    private fun reachedLimit(): Boolean {
        // Ten items means nine pictures plus the sentinel, which addAttachment leaves at index 9.
        // Removing that index hides the add cell, and setting isEditable to true blocks the add
        // action. The toast appears only when addedFiles is non-empty, which happens only in type
        // 1.
        if (expenseAdapter != null && expenseAdapter!!.items != null && expenseAdapter!!.getItemCount() == 10) {
            if (!CommonUtils.isListEmpty(addedFiles)) {
                Toast.makeText(activity, "最多上传9张照片", Toast.LENGTH_LONG).show()
            }
            expenseAdapter!!.removeItem(9)
            expenseAdapter!!.isEditable = true
            return true
        }
        return false
    }

    private fun updateAttachmentState() {
        // Example: deleting from a full grid of nine with no sentinel down to 8 items re-appends
        // the sentinel, giving 9 cells with the add cell active.
        val itemCount = expenseAdapter!!.itemCount
        // A count of 1 means only the sentinel remains, so the empty upload state is restored. The
        // notifyDataSetChanged below re-enters this method through the observer with a count of 0,
        // which hits the early return.
        if (itemCount == 1) {
            //hide attachment show button upload
            expenseAdapter!!.items.clear()
            expenseAdapter!!.notifyDataSetChanged()
            rv_expense_attachment.visibility = View.GONE
            iv_expense_attachment_img.visibility = View.VISIBLE
            btn_expense_attachment_upload.visibility = View.VISIBLE
            btn_expense_attachment_upload.setOnClickListener(this)
        } else if (2 > itemCount) {
            return
        } else {
            // Counts from 2 to 8 re-append a missing sentinel. At exactly 8 the method also sets
            // isEditable to false so the add cell works; counts of 9 or more are left unchanged.
            if (8 >= itemCount) {
                if (itemCount == 8) {
                    if (!expenseAdapter!!.items.contains(addButtonItem)) {
                        expenseAdapter!!.appendItem(addButtonItem)
                        expenseAdapter!!.isEditable = false
                    }
                } else {
                    if (!expenseAdapter!!.items.contains(addButtonItem)) {
                        expenseAdapter!!.appendItem(addButtonItem)
                    }
                }
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_expense_attachment_upload -> showChooseMenu()
            R.id.tv_dialog_choose_photograph -> {
                PopMenuUtil.dismissPopMenu()
                // The timestamp name is kept in photoFileName so that takeSuccess can rebuild the
                // same /sscl path on external storage.
                photoFileName = "" + System.currentTimeMillis() + ".jpg"
                val file = File(Environment.getExternalStorageDirectory(), "/sscl/" + photoFileName)
                // Creates the sscl folder on first use so the capture has a directory to write
                // into.
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                }
                val imageUri = Uri.fromFile(file)
                takePhoto.onPickFromCapture(imageUri)
            }
            R.id.tv_dialog_choose_gallery -> {
                PopMenuUtil.dismissPopMenu()
                // With no items, nine may be picked. Otherwise the limit is 10 minus the list
                // size, and the sentinel counts as one of the items. Example: 4 photos plus the
                // sentinel gives 10 - 5 = 5, for 9 in total.
                if (expenseAdapter == null || CommonUtils.isListEmpty(expenseAdapter!!.items)) {
                    val limit = 9
                    takePhoto.onPickMultiple(limit)
                } else {
                    val limit = 10 - expenseAdapter!!.items.size
                    takePhoto.onPickMultiple(limit)
                }
            }
            R.id.tv_dialog_choose_cancell -> PopMenuUtil.dismissPopMenu()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the popup if it is still showing when the view is torn down.
        PopMenuUtil.dismissPopMenu()
    }

    /**
     * Both reimburse and pagerAdapter must already be set. Types other than 0 and 1 get a
     * view-only grid, type 1 gets an editable grid seeded from the existing files, and type 0
     * waits for the upload button.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val files: ArrayList<Attachment>? = reimburse.fileRepertories
        val size = files?.size ?: 0
        if (pagerAdapter!!.reimburseType != 0 && pagerAdapter!!.reimburseType != 1) {
            // In a view-only type with nothing attached, the upload button stays visible but is
            // disabled.
            if (files == null || files!!.size < 1) {
                val pubbtn = btn_expense_attachment_upload
                pubbtn.setClickable(false)
                pubbtn.setEnabled(false)
            } else {
                iv_expense_attachment_img.visibility = View.GONE
                btn_expense_attachment_upload.visibility = View.GONE
                rv_expense_attachment.visibility = View.VISIBLE
                val context = activity!!
                val layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
                layoutManager.generateLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                rv_expense_attachment.layoutManager = layoutManager
                // No sentinel is added and isEditable is true, so every tap opens the viewer.
                expenseAdapter = AttachmentEditAdapter(context, files)
                expenseAdapter!!.isShowDeleteButton = false
                expenseAdapter!!.isEditable = true
                rv_expense_attachment.setAdapter(expenseAdapter)
                expenseAdapter!!.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                    override fun onClick(position: Int) {
                        if (!RepeatedlyClickUtils.isNotFastClick()) {
                            return
                        }
                        val intent = Intent(activity, PhotoViewActivity::class.java)
                        intent.putExtra("start_type", 0)
                        intent.putExtra("simple_data", expenseAdapter!!.getItem(position) as Serializable)
                        startActivity(intent)
                    }


                })
            }
        } else if (1 == pagerAdapter!!.reimburseType) {
            // Both tracking lists start out empty each time the view is created.
            originalFiles = ArrayList(7)
            addedFiles = ArrayList(7)
            if (files == null || files!!.size < 1) {
                btn_expense_attachment_upload.setOnClickListener(this)
            } else {
                iv_expense_attachment_img.visibility = View.GONE
                btn_expense_attachment_upload.visibility = View.GONE
                rv_expense_attachment.visibility = View.VISIBLE
                val context = activity!!
                val layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
                layoutManager.generateLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                rv_expense_attachment.layoutManager = layoutManager
                expenseAdapter = AttachmentEditAdapter(context, files)
                expenseAdapter!!.isShowDeleteButton = true
                // Under nine files, a trailing placeholder is replaced by the add button, otherwise
                // the add button is appended. Nine or more leave no room, so editable disables the add action. Size
                // is at least 1 here, so size - 1 is a valid index.
                if (size < 9) {
                    val attachment = files[size - 1]
                    if (attachment != null) {
                        if (attachment.url.contains("testAnd")) {
                            files.removeAt(size - 1)
                            files.add(addButtonItem)
                            expenseAdapter!!.notifyItemChanged(size - 1)
                        } else {
                            // No notify is needed for this append, because the adapter is attached
                            // to the RecyclerView only further down.
                            files.add(addButtonItem)
                        }
                    } else {
                        files.add(addButtonItem)
                    }

                } else {
                    expenseAdapter!!.isEditable = true
                }
                // Same tap rule as in showAttachments, minus the type check, since this branch
                // already handles only type 1.
                expenseAdapter!!.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                    override fun onClick(position: Int) {
                        if (!RepeatedlyClickUtils.isNotFastClick()) {
                            return
                        }
                        if (!expenseAdapter!!.isEditable
                                && expenseAdapter!!.getItemCount() - 1 == position

                        ) {

                            showChooseMenu()
                            return
                        }
                        val intent = Intent(activity, PhotoViewActivity::class.java)
                        intent.putExtra("start_type", 0)
                        intent.putExtra("simple_data", expenseAdapter!!.getItem(position) as Serializable)
                        startActivity(intent)
                    }
                })
                // Same delete bookkeeping as the type-1 listener in showAttachments.
                expenseAdapter!!.setOnItemClickListener(object : AttachmentEditAdapter.OnItemDeleteListener {
                    override fun onClick(position: Int) {
                        originalFiles!!.add(expenseAdapter!!.getItem(position))
                        addedFiles!!.remove(expenseAdapter!!.getItem(position))

                        if (position < 9) {
                            expenseAdapter!!.isEditable = false
                        }
                    }


                })
                // Keeps the sentinel and the empty state in step after refreshes and removals, as
                // in showAttachments.
                expenseAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        super.onChanged()
                        updateAttachmentState()
                    }

                    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                        super.onItemRangeRemoved(positionStart, itemCount)
                        updateAttachmentState()
                    }
                })
                rv_expense_attachment.adapter = expenseAdapter
            }
        } else {
            //create expense is clickable
            btn_expense_attachment_upload.setOnClickListener(this)
        }
    }

    /**
     * showAttachments builds the grid only if it does not exist yet. Each returned image then
     * becomes an Attachment inserted ahead of the sentinel, and the loop stops as soon as
     * reachedLimit trims the grid.
     */
    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        result?.let {
            showAttachments()
            if (!CommonUtils.isListEmpty(result.images)) {
                for (image in result.images) {
                    val attachment = Attachment()
                    currentFile = attachment

                    //判断路径是否在sscl目录下
                    if (image.fromType == TImage.FromType.CAMERA) {
                        // Camera results whose path contains "sscl" are mapped back to the file
                        // named in onClick, rebuilt from the external storage directory and
                        // photoFileName.
                        if (image.getOriginalPath().contains("sscl")) {
                            //表示来源为camera且是在sscl目录下，则要进行目录拼接
                            attachment.setUrl(Environment.getExternalStorageDirectory().toString() + "/sscl/" + photoFileName)
                        } else {
                            //表示来源为camera但是文件名路径没有sscl
                            attachment.setUrl(image.getOriginalPath())

                        }
                    } else {
                        attachment.setUrl(image.getOriginalPath())

                    }
                    addAttachment(attachment)
                    // Breaking here stops once nine pictures are shown, so later images from the
                    // same result are dropped.
                    if (reachedLimit()) {
                        break
                    }
                }
            }
        }
    }

}
