// What the kotlin-android-extensions plugin generated for layout device_list_activity_timing,
// written by hand: one accessor per view the code uses.
package kotlinx.android.synthetic.main.device_list_activity_timing

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.velrivik.tsmart.devicelist.R

/**
 * Each getter calls findViewById on every read and caches nothing, so it works on any Activity. On
 * a screen whose layout lacks the id, the read throws instead of returning null, because the
 * property type is non-null.
 */
val Activity.wp_hour: WheelPicker get() = findViewById(R.id.wp_hour)
val Activity.wp_minute: WheelPicker get() = findViewById(R.id.wp_minute)
val Activity.rv_repeat: RecyclerView get() = findViewById(R.id.rv_repeat)
val Activity.rv_timing: RecyclerView get() = findViewById(R.id.rv_timing)
val Activity.tv_delete_timing: TextView get() = findViewById(R.id.tv_delete_timing)
val Activity.tv_timing: TextView get() = findViewById(R.id.tv_timing)
