// Stand-in for the kotlin-android-extensions synthetic views of layout activity_approval_grant (the plug-in does not run here): each id the code uses, found with findViewById.
package kotlinx.android.synthetic.main.activity_approval_grant

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.obdevo.nortavel.R

val Activity.switch_grant: CompoundButton get() = findViewById(R.id.switch_grant)
val Activity.layout_grant_content: View get() = findViewById(R.id.layout_grant_content)
val Activity.tv_grant_agent_staff: TextView get() = findViewById(R.id.tv_grant_agent_staff)
val Activity.tv_grant_agent_staff_select: TextView get() = findViewById(R.id.tv_grant_agent_staff_select)
val Activity.tv_grant_start_time: TextView get() = findViewById(R.id.tv_grant_start_time)
val Activity.tv_grant_end_time: TextView get() = findViewById(R.id.tv_grant_end_time)
