/*
 * Extension properties that give an Activity the activity_data views by id. Each read looks the
 * view up again and caches nothing, so they work only while the activity_data layout is the
 * content view.
 */
package kotlinx.android.synthetic.main.activity_data

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import com.selravel.protecteyes.R

// The activity_data views DataActivity reads as properties, found by id.

val Activity.iv_return_setting: ImageView get() = findViewById(R.id.iv_return_setting)
/**
 * Each property returns the view as the type it declares, so a view with this id but of another
 * class fails at the read.
 */
val Activity.ll_data_today_sort: LinearLayout get() = findViewById(R.id.ll_data_today_sort)
val Activity.ll_data_today_length: LinearLayout get() = findViewById(R.id.ll_data_today_length)
val Activity.ll_data_week_length: LinearLayout get() = findViewById(R.id.ll_data_week_length)
val Activity.ll_data_today_counts: LinearLayout get() = findViewById(R.id.ll_data_today_counts)
val Activity.ll_data_week_counts: LinearLayout get() = findViewById(R.id.ll_data_week_counts)
