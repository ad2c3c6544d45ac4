// Stand-in for the kotlin-android-extensions synthetic views of layout fragment_expense_attachment_empty (the plug-in does not run here): each id the code uses, found with findViewById.
package kotlinx.android.synthetic.main.fragment_expense_attachment_empty

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.ImageView
import com.obdevo.nortavel.R

val Fragment.iv_expense_attachment_img: ImageView get() = view!!.findViewById(R.id.iv_expense_attachment_img)
val Fragment.btn_expense_attachment_upload: Button get() = view!!.findViewById(R.id.btn_expense_attachment_upload)
val Fragment.rv_expense_attachment: RecyclerView get() = view!!.findViewById(R.id.rv_expense_attachment)
