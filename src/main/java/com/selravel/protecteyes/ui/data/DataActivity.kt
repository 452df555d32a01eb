/*
 * Shows a screen summarizing app usage on the device: today's and the past week's top three apps
 * by foreground time and by launch count, plus a ranking of users fetched from a server. onCreate
 * inflates the layout and starts five independent loads. Each local load emits a single trigger
 * and reads usage data through AppUsageUtils on an RxJava io thread. It then sorts the data in
 * descending order, drops the home-screen package and fills rows on the main thread. The ranking
 * load calls ApiService.getSort through Retrofit and fills up to five rows plus a rank, a
 * percentile text and a health label. Only the ranking request's Disposable is stored, and
 * onDestroy disposes it.
 */
package com.selravel.protecteyes.ui.data

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.get
import com.bumptech.glide.Glide
import com.selravel.protecteyes.R
import com.selravel.protecteyes.base.BaseActivity
import com.selravel.protecteyes.common.AppHelper
import com.selravel.protecteyes.common.AppUsageUtils
import com.selravel.protecteyes.net.ApiService
import com.selravel.protecteyes.net.HttpMethods
import com.selravel.protecteyes.net.pojo.getSortResult
import model.AppCount
import model.AppTimeUsage
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_data.*
import java.util.ArrayList
import java.util.Calendar

/**
 * The four local sections reuse rows that share the same child view ids, such as
 * iv_today_length_item_icon and tv_today_length_item_time, so each load looks up views inside its
 * own container by index. Each container needs at least four children, because index 3 gets the
 * detail click listener, and androidx's ViewGroup.get throws IndexOutOfBoundsException for a
 * missing child.
 */
class DataActivity : BaseActivity() {
    // The pending ranking request, disposed when the screen is destroyed.
    private var sortDisposable: Disposable? = null


    /**
     * Fills the three rows of ll_data_today_length with the apps used longest since local
     * midnight. The first row sets the reference time and keeps its spacer weight from the layout.
     * Rows two and three get a spacer weight that grows as their time shrinks relative to the
     * first row, and each rank gets its own line drawable. With fewer than three apps, the
     * remaining rows keep whatever the layout shows. The click listener on the fourth child is set
     * only after a successful load, so a failed load leaves that child without one.
     */
    @SuppressLint("CheckResult")
    fun loadTodayLength() {
        // Emit a single trigger; the usage data is loaded in map on the background thread
        val dataFlowable = Flowable.create<Int>({ emitter ->
            emitter.onNext(1)
            // Completing right after the one item ends the stream once map and subscribe have run,
            // so each call does exactly one load.
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)

        // subscribeOn(io) moves the emission, and with it the map block and its usage queries, off
        // the main thread; observeOn hands the list back to the main thread before any view is
        // touched.
        dataFlowable
            .subscribeOn(Schedulers.io())
            .map {
                // The window runs from 00:00:00.000 today in the default time zone up to now, so a
                // call at 14:30 covers fourteen and a half hours.
                val currentTime = System.currentTimeMillis()
                val beginCal = Calendar.getInstance()
                beginCal.set(Calendar.HOUR_OF_DAY, 0)
                beginCal.set(Calendar.MINUTE, 0)
                beginCal.set(Calendar.SECOND, 0)
                beginCal.set(Calendar.MILLISECOND, 0)
                val list = AppUsageUtils.getAppUsageTimes(applicationContext, beginCal.timeInMillis, currentTime)
                // Sorting before the filter keeps the descending order in the filtered list, so
                // index 0 is the longest remaining app.
                list.sortWith(compareByDescending { it.usageTime })
                val appTimeUsage = ArrayList<AppTimeUsage>()
                // Entries whose packageName equals the package returned here are left out, so that
                // package never takes a ranked row.
                val defaultPackage = AppUsageUtils.getHomePackageName(applicationContext)
                for (usage in list) {
                    if (usage.packageName != defaultPackage) {
                        appTimeUsage.add(usage)
                    }
                }
                appTimeUsage
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                var previousUsageTime: Long = 0

                // The loop visits the whole filtered list, but only the first three entries touch
                // a row.
                list.forEachIndexed { i, usage ->
                    if (i < 3) {
                        val child = ll_data_today_length[i]
                        child.findViewById<ImageView>(R.id.iv_today_length_item_icon).setImageDrawable(usage.icon)
                        child.findViewById<TextView>(R.id.tv_today_length_item_appname).text = usage.appName.toString()

                        // usageTime is in milliseconds here. For example, 5,430,000 ms gives 5430
                        // s, 90 min and 1 h, so the first branch shows 1, the hour string,
                        // padTwoDigits(90 % 60 = 30) and the minute string. 45,000 ms has zero
                        // whole minutes and shows 45 with the seconds string. 800 ms shows 800
                        // with the millisecond string.
                        val duration = when {
                            usage.usageTime / 1000 / 60 / 60 > 0 ->
                                "${usage.usageTime / 1000 / 60 / 60}${getString(R.string.str_hour)}${AppHelper.padTwoDigits((usage.usageTime / 1000 / 60 % 60).toInt())}${getString(R.string.str_minute)}"
                            usage.usageTime / 1000 / 60 > 0 -> "${usage.usageTime / 1000 / 60}${getString(R.string.str_minute)}"
                            usage.usageTime / 1000 > 0 -> "${usage.usageTime / 1000}${getString(R.string.str_seconds)}"
                            else -> "${usage.usageTime % 1000}${getString(R.string.str_millseconds)}"
                        }
                        child.findViewById<TextView>(R.id.tv_today_length_item_time).text = duration

                        // Only the first entry sets previousUsageTime, so rows two and three are
                        // both measured against the top entry, not against the row just before
                        // them.
                        if (i == 0) {
                            previousUsageTime = usage.usageTime
                            child.findViewById<TextView>(R.id.tv_today_length_item_line).setBackgroundResource(R.drawable.shape_item_line1)
                            return@forEachIndexed
                        }

                        // Bar length relative to the first (longest) entry
                        val weight = previousUsageTime.toFloat() - usage.usageTime
                        // The spacer weight is (longest - this) / this, so a shorter entry gets a
                        // larger empty spacer beside its bar. With a top entry of 7,200,000 ms and
                        // this one at 3,600,000 ms, the weight is 3,600,000 / 3,600,000 = 1. An
                        // entry equal to the top gives 0. A zero usageTime divides by 1 ms, so
                        // its bar is next to none.
                        val total = weight / usage.usageTime.coerceAtLeast(1)

                        // The params object is changed and then assigned back, because
                        // setLayoutParams makes the view request a new layout with the new weight.
                        val layoutParams = child.findViewById<TextView>(R.id.tv_today_length_item_line_empty).layoutParams as LinearLayout.LayoutParams
                        layoutParams.weight = total
                        child.findViewById<TextView>(R.id.tv_today_length_item_line_empty).layoutParams = layoutParams

                        // Rank 0 returned early above, so only ranks 1 and 2 reach this choice of
                        // line drawable.
                        when (i) {
                            1 -> child.findViewById<TextView>(R.id.tv_today_length_item_line).setBackgroundResource(R.drawable.shape_item_line2)
                            2 -> child.findViewById<TextView>(R.id.tv_today_length_item_line).setBackgroundResource(R.drawable.shape_item_line3)
                        }
                    }
                }

                ll_data_today_length[3].setOnClickListener {
                    startActivity(Intent(this,DayLengthDetailActivity::class.java))
                }
            }, { error ->
                error.printStackTrace()
            })
    }

    /**
     * Works like loadTodayLength over a longer window. It fills ll_data_week_length and opens
     * WeekLengthDetailActivity from its fourth child.
     */
    @SuppressLint("CheckResult")
    fun loadWeekLength() {
        // Emit a single trigger; the usage data is loaded in map on the background thread
        val dataFlowable = Flowable.create<Int>({ emitter ->
            emitter.onNext(1)
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)

        dataFlowable
            .subscribeOn(Schedulers.io())
            .map {
                val currentTime = System.currentTimeMillis()
                val beginCal = Calendar.getInstance()
                beginCal.set(Calendar.HOUR_OF_DAY, 0)
                beginCal.set(Calendar.MINUTE, 0)
                beginCal.set(Calendar.SECOND, 0)
                beginCal.set(Calendar.MILLISECOND, 0)
                // Going back seven days from today's midnight makes the window start at midnight a
                // week ago. A call on a Wednesday afternoon covers the previous Wednesday 00:00
                // through now, eight calendar dates in total. Calendar.add carries the change
                // across month and year boundaries.
                beginCal.add(Calendar.DAY_OF_MONTH, -7)
                val list = AppUsageUtils.getAppUsageTimes(applicationContext, beginCal.timeInMillis, currentTime)
                list.sortWith(compareByDescending { it.usageTime })
                val appTimeUsage = ArrayList<AppTimeUsage>()
                val defaultPackage = AppUsageUtils.getHomePackageName(applicationContext)
                for (usage in list) {
                    if (usage.packageName != defaultPackage) {
                        appTimeUsage.add(usage)
                    }
                }
                appTimeUsage
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                var previousUsageTime: Long = 0

                list.forEachIndexed { i, usage ->
                    if (i < 3) {
                        val child = ll_data_week_length[i]
                        child.findViewById<ImageView>(R.id.iv_today_length_item_icon).setImageDrawable(usage.icon)
                        child.findViewById<TextView>(R.id.tv_today_length_item_appname).text = usage.appName.toString()

                        val duration = when {
                            // Uses the same millisecond breakdown as the daily list. A weekly
                            // total of 30,000,000 ms gives 30,000 s, 500 min and 8 h, shown as 8
                            // hours and padTwoDigits(500 % 60 = 20) minutes.
                            usage.usageTime / 1000 / 60 / 60 > 0 ->
                                "${usage.usageTime / 1000 / 60 / 60}${getString(R.string.str_hour)}${AppHelper.padTwoDigits((usage.usageTime / 1000 / 60 % 60).toInt())}${getString(R.string.str_minute)}"
                            usage.usageTime / 1000 / 60 > 0 -> "${usage.usageTime / 1000 / 60}${getString(R.string.str_minute)}"
                            usage.usageTime / 1000 > 0 -> "${usage.usageTime / 1000}${getString(R.string.str_seconds)}"
                            else -> "${usage.usageTime % 1000}${getString(R.string.str_millseconds)}"
                        }
                        child.findViewById<TextView>(R.id.tv_today_length_item_time).text = duration

                        if (i == 0) {
                            previousUsageTime = usage.usageTime
                            child.findViewById<TextView>(R.id.tv_today_length_item_line).setBackgroundResource(R.drawable.shape_item_line1)
                            return@forEachIndexed
                        }

                        // Bar length relative to the first (longest) entry
                        val weight = previousUsageTime.toFloat() - usage.usageTime
                        // For example, a weekly top entry of 10,000,000 ms and a second entry of
                        // 2,500,000 ms give (10,000,000 − 2,500,000) / 2,500,000 = 3, so that
                        // row's spacer gets a weight of 3.
                        val total = weight / usage.usageTime.coerceAtLeast(1)

                        val layoutParams = child.findViewById<TextView>(R.id.tv_today_length_item_line_empty).layoutParams as LinearLayout.LayoutParams
                        layoutParams.weight = total
                        child.findViewById<TextView>(R.id.tv_today_length_item_line_empty).layoutParams = layoutParams

                        when (i) {
                            1 -> child.findViewById<TextView>(R.id.tv_today_length_item_line).setBackgroundResource(R.drawable.shape_item_line2)
                            2 -> child.findViewById<TextView>(R.id.tv_today_length_item_line).setBackgroundResource(R.drawable.shape_item_line3)
                        }
                    }
                }

                ll_data_week_length[3].setOnClickListener {
                    startActivity(Intent(this,WeekLengthDetailActivity::class.java))
                }
            }, { error ->
                error.printStackTrace()
            })
    }

    /**
     * Fills the three rows of ll_data_today_counts with the apps launched most often since local
     * midnight. Rank 0 stores its count in checkCount. Ranks 1 and 2 set their spacer weight to
     * (checkCount − count) / count, the same shape as the length bars. Rows past rank 2 are left
     * untouched, and the fourth child opens DayCountsDetailActivity after a successful load.
     */
    @SuppressLint("CheckResult")
    fun loadTodayCounts() {

        // Emit a single trigger; the launch counts are loaded in map on the background thread
        val dataFlowable = Flowable.create<Int>({ emitter ->
            emitter.onNext(1)
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)


        dataFlowable
            .subscribeOn(Schedulers.io())
            .map {
                val currentTime = System.currentTimeMillis()
                val beginCal = Calendar.getInstance()
                beginCal.set(Calendar.HOUR_OF_DAY, 0)
                beginCal.set(Calendar.MINUTE, 0)
                beginCal.set(Calendar.SECOND, 0)
                beginCal.set(Calendar.MILLISECOND, 0)
                // The launch-count query takes the same begin and end times as the usage-time
                // query, so the today counts and today lengths cover the same window.
                val list = AppUsageUtils.getAppLaunchCounts(applicationContext, beginCal.timeInMillis, currentTime)
                list.sortWith(compareByDescending { it.count })
                val appCounts = ArrayList<AppCount>()
                val defaultPackage = AppUsageUtils.getHomePackageName(applicationContext)
                for (usage in list) {
                    if (usage.packageName != defaultPackage) {
                        appCounts.add(usage)
                    }
                }
                appCounts
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                var checkCount = 0
                // Rows show the raw count followed by the times string rather than a formatted
                // duration.
                list.forEachIndexed { i, usage ->
                    if (i < 3) {
                        val ll = ll_data_today_counts[i]
                        ll.findViewById<ImageView>(R.id.iv_today_length_item_icon).setImageDrawable(usage.icon)
                        ll.findViewById<TextView>(R.id.tv_today_length_item_time).text = usage.count.toString() + getString(R.string.str_times)
                        ll.findViewById<TextView>(R.id.tv_today_length_item_appname).text = usage.appName.toString()

                        when (i) {
                            0 -> {
                                // checkCount is set only at rank 0, so both later ranks are
                                // compared with the top app.
                                checkCount = usage.count
                                ll.findViewById<TextView>(R.id.tv_today_length_item_line).setBackgroundResource(R.drawable.shape_item_line1)
                            }
                            1 -> {
                                ll.findViewById<TextView>(R.id.tv_today_length_item_line).setBackgroundResource(R.drawable.shape_item_line2)
                                // Set the weight
                                val ratio = (checkCount.toFloat() - usage.count) / usage.count
                                val layoutParams = ll.findViewById<TextView>(R.id.tv_today_length_item_line_empty).layoutParams as LinearLayout.LayoutParams
                                layoutParams.weight = ratio
                                ll.findViewById<TextView>(R.id.tv_today_length_item_line_empty).layoutParams = layoutParams
                            }
                            2 -> {
                                ll.findViewById<TextView>(R.id.tv_today_length_item_line).setBackgroundResource(R.drawable.shape_item_line3)
                                val ratio = (checkCount.toFloat() - usage.count) / usage.count
                                val layoutParams = ll.findViewById<TextView>(R.id.tv_today_length_item_line_empty).layoutParams as LinearLayout.LayoutParams
                                layoutParams.weight = ratio
                                ll.findViewById<TextView>(R.id.tv_today_length_item_line_empty).layoutParams = layoutParams
                            }
                        }
                    }
                }
                ll_data_today_counts[3].setOnClickListener {
                    startActivity(Intent(this,DayCountsDetailActivity::class.java))
                }
            }, { error ->
                error.printStackTrace()
            })

    }

    /**
     * Works like loadTodayCounts over the seven-days-back window. It fills ll_data_week_counts and
     * opens WeekCountsDetailActivity from its fourth child.
     */
    @SuppressLint("CheckResult")
    fun loadWeekCounts() {

        // Emit a single trigger; the launch counts are loaded in map on the background thread
        val dataFlowable = Flowable.create<Int>({ emitter ->
            emitter.onNext(1)
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)


        dataFlowable
            .subscribeOn(Schedulers.io())
            .map {
                val currentTime = System.currentTimeMillis()
                val beginCal = Calendar.getInstance()
                beginCal.set(Calendar.HOUR_OF_DAY, 0)
                beginCal.set(Calendar.MINUTE, 0)
                beginCal.set(Calendar.SECOND, 0)
                beginCal.set(Calendar.MILLISECOND, 0)
                // Uses the same seven-day shift as loadWeekLength, so the weekly count and length
                // sections cover the same span.
                beginCal.add(Calendar.DAY_OF_MONTH, -7)
                val list = AppUsageUtils.getAppLaunchCounts(applicationContext, beginCal.timeInMillis, currentTime)
                list.sortWith(compareByDescending { it.count })
                val appCounts = ArrayList<AppCount>()
                val defaultPackage = AppUsageUtils.getHomePackageName(applicationContext)
                for (usage in list) {
                    if (usage.packageName != defaultPackage) {
                        appCounts.add(usage)
                    }
                }
                appCounts
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                var checkCount = 0
                // As in the daily version, entries past index 2 are read but never shown.
                list.forEachIndexed { i, usage ->
                    if (i < 3) {
                        val ll = ll_data_week_counts[i]
                        ll.findViewById<ImageView>(R.id.iv_today_length_item_icon).setImageDrawable(usage.icon)
                        ll.findViewById<TextView>(R.id.tv_today_length_item_time).text = usage.count.toString() + getString(R.string.str_times)
                        ll.findViewById<TextView>(R.id.tv_today_length_item_appname).text = usage.appName.toString()

                        when (i) {
                            0 -> {
                                checkCount = usage.count
                                ll.findViewById<TextView>(R.id.tv_today_length_item_line).setBackgroundResource(R.drawable.shape_item_line1)
                            }
                            1 -> {
                                ll.findViewById<TextView>(R.id.tv_today_length_item_line).setBackgroundResource(R.drawable.shape_item_line2)
                                // Set the weight
                                val ratio = (checkCount.toFloat() - usage.count) / usage.count
                                val layoutParams = ll.findViewById<TextView>(R.id.tv_today_length_item_line_empty).layoutParams as LinearLayout.LayoutParams
                                layoutParams.weight = ratio
                                ll.findViewById<TextView>(R.id.tv_today_length_item_line_empty).layoutParams = layoutParams
                            }
                            2 -> {
                                ll.findViewById<TextView>(R.id.tv_today_length_item_line).setBackgroundResource(R.drawable.shape_item_line3)
                                val ratio = (checkCount.toFloat() - usage.count) / usage.count
                                val layoutParams = ll.findViewById<TextView>(R.id.tv_today_length_item_line_empty).layoutParams as LinearLayout.LayoutParams
                                layoutParams.weight = ratio
                                ll.findViewById<TextView>(R.id.tv_today_length_item_line_empty).layoutParams = layoutParams
                            }
                        }
                    }
                }
                ll_data_week_counts[3].setOnClickListener {
                    startActivity(Intent(this,WeekCountsDetailActivity::class.java))
                }
            }, { error ->
                error.printStackTrace()
            })

    }

    /**
     * Requests the usage ranking from the server. When the response code is 200, it fills up to
     * five rows of ll_data_today_sort plus the user's rank, percentile text and health label. Any
     * other code leaves the section and the show-all button as the layout set them. Each row's
     * update time shows only characters 11 to 15 of updateTime, so a shorter string throws and
     * stops the rest of the callback. The returned Disposable is kept in sortDisposable so that
     * onDestroy can dispose it.
     */
    @SuppressLint("CheckResult")
    fun loadUsageSort(){
        val todayStart = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // The value 5 is passed to getSort. The loop below also fills at most five rows, whatever
        // the list length.
        sortDisposable = HttpMethods.getInstance().retrofit.create(ApiService::class.java)
            .getSort(5)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code == 200){
                    // If the server returns more than five items, the extra ones are ignored. If
                    // it returns fewer, the remaining rows keep what the layout set.
                    result.data.usageSort.forEachIndexed { index, usageSortBean ->
                        if (index < 5 ){
                            val view = ll_data_today_sort[index]
                            view.findViewById<AppCompatTextView>(R.id.tv_item_usage_sort_number).text = usageSortBean.number.toString()
                            // vipState 0 clears the badge text and background. State 1 shows SVIP
                            // with white text on a dark gradient, and state 2 shows VIP with black
                            // text. Any other value leaves the badge as it was.
                            when(usageSortBean.vipState){
                                0->{
                                    view.findViewById<TextView>(R.id.tv_data_usage_sort_vip).text = ""
                                    view.findViewById<TextView>(R.id.tv_data_usage_sort_vip).background = null
                                }
                                1->{
                                    view.findViewById<TextView>(R.id.tv_data_usage_sort_vip).text = "SVIP"
                                    view.findViewById<TextView>(R.id.tv_data_usage_sort_vip).setTextColor(resources.getColor(R.color.colorWhiteText))
                                    view.findViewById<TextView>(R.id.tv_data_usage_sort_vip).setBackgroundResource(R.drawable.shape_get_vip_black_gradient_2dp)
                                }
                                2->{
                                    view.findViewById<TextView>(R.id.tv_data_usage_sort_vip).text = "VIP"
                                    view.findViewById<TextView>(R.id.tv_data_usage_sort_vip).setTextColor(resources.getColor(R.color.colorBlackText))
                                    view.findViewById<TextView>(R.id.tv_data_usage_sort_vip).setBackgroundResource(R.drawable.shape_get_vip_gradient_2dp)
                                }
                            }
                            // Glide.with(this) ties the avatar load to this activity's lifecycle,
                            // so the load stops when the activity is destroyed.
                            Glide.with(this).load(usageSortBean.avatar).into(view.findViewById<CircleImageView>(R.id.profile_image))
                            view.findViewById<TextView>(R.id.tv_data_usage_sort_brand).text = usageSortBean.brand
                            view.findViewById<TextView>(R.id.tv_data_usage_sort_brand).setBackgroundResource(R.drawable.shape_brand)
                            view.findViewById<AppCompatTextView>(R.id.tv_data_usage_sort_name).text = usageSortBean.userName
                            //update time
                            view.findViewById<TextView>(R.id.tv_data_usage_sort_update_time).text = "更新于 "+usageSortBean.updateTime.substring(11,16)
                            // The server value is treated as seconds here, with no division by
                            // 1000. For example, 3725 gives 1 h and padTwoDigits(62 % 60 = 2) min,
                            // 45 shows 45 seconds, and zero or less falls through to
                            // str_one_second.
                            val duration = when {
                                usageSortBean.usageTime /60/60 > 0 ->
                                    "${usageSortBean.usageTime /60/60}${getString(R.string.str_hour)}${AppHelper.padTwoDigits(usageSortBean.usageTime /60 % 60)}${getString(R.string.str_minute)}"
                                usageSortBean.usageTime /60 > 0 -> "${usageSortBean.usageTime /60}${getString(R.string.str_minute)}"
                                usageSortBean.usageTime > 0 -> "${usageSortBean.usageTime}${getString(R.string.str_seconds)}"
                                else -> getString(R.string.str_one_second)
                            }
                            view.findViewById<TextView>(R.id.tv_today_length_item_time).text = duration
                        }
                    }
                    // These views are looked up on the whole activity rather than inside a row.
                    // They are set once per successful response, however many rows were filled.
                    findViewById<TextView>(R.id.tv_data_number).text ="No."+ result.data.number
                    findViewById<TextView>(R.id.tv_data_number_describe).text = getString(R.string.str_more_than)+result.data.moreThanPercent+getString(R.string.str_percent_users)
                    // The branches are checked top down with a strict greater-than. For example,
                    // 85 gives Dangerous, exactly 80 gives Warning, 50 gives Light, and 20 or
                    // below gives Beautiful. The last two share the normal background and the good
                    // icon.
                    when{
                        result.data.moreThanPercent > 80 ->{
                            findViewById<TextView>(R.id.tv_data_heathy).text = "Dangerous"
                            findViewById<TextView>(R.id.tv_data_heathy).setBackgroundResource(R.drawable.shape_ripple_notice_danger)
                            findViewById<TextView>(R.id.tv_data_heathy).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_dangerous), null);
                        }
                        result.data.moreThanPercent > 50 ->{
                            findViewById<TextView>(R.id.tv_data_heathy).text = "Warning"
                            findViewById<TextView>(R.id.tv_data_heathy).setBackgroundResource(R.drawable.shape_ripple_notice_high)
                            findViewById<TextView>(R.id.tv_data_heathy).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_warning), null);
                        }
                        result.data.moreThanPercent > 20 ->{
                            findViewById<TextView>(R.id.tv_data_heathy).text = "Light"
                            findViewById<TextView>(R.id.tv_data_heathy).setBackgroundResource(R.drawable.shape_ripple_notice_normal)
                            findViewById<TextView>(R.id.tv_data_heathy).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_good), null);
                        }
                        else ->{
                            findViewById<TextView>(R.id.tv_data_heathy).text = "Beautiful"
                            findViewById<TextView>(R.id.tv_data_heathy).setBackgroundResource(R.drawable.shape_ripple_notice_normal)
                            findViewById<TextView>(R.id.tv_data_heathy).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_good), null);
                        }
                    }

                    //show detail of all
                    findViewById<TextView>(R.id.btn_data_usage_sort_show_all).setOnClickListener {
                        startActivity(Intent(this,TodaySortDetailActivity::class.java))
                    }

                }

            },{error ->
                error.printStackTrace()
            })
    }

    /**
     * setContentView must run before the synthetic properties such as iv_return_setting and the
     * row containers are read. The five loads run independently on io threads, so their sections
     * can fill in any order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data)

        iv_return_setting.setOnClickListener {
            finish()
        }

        loadUsageSort()
        loadTodayLength()
        loadWeekLength()

        loadTodayCounts()
        loadWeekCounts()
    }

    /**
     * Only the ranking request is disposed here. The four local loads keep no Disposable and
     * complete on their own after their single item.
     */
    override fun onDestroy() {
        sortDisposable?.dispose()
        super.onDestroy()
    }

}
