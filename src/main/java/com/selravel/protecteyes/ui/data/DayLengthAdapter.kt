/*
 * Fills one row per AppTimeUsage with its formatted usage time, icon and name, plus a bar built
 * from two views, v_line and v_length. The row at adapter position 0 stores its usage in longest
 * and gives v_length no weight. Every later row reads longest to size v_length. The later rows
 * therefore depend on position 0 having been bound first; until then longest is 0 and the formula
 * gives a weight of zero or below.
 */
package com.selravel.protecteyes.ui.data

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import model.AppTimeUsage

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selravel.protecteyes.R
import com.selravel.protecteyes.common.AppHelper

class DayLengthAdapter(layoutRes: Int, list: MutableList<AppTimeUsage>) : BaseQuickAdapter<AppTimeUsage, BaseViewHolder>(layoutRes, list) {
    /**
     * Usage time of the row last bound at position 0, starting at 0. It is the reference every
     * other row's v_length weight is measured against, and it persists across convert calls.
     */
    var longest: Long = 0
    @SuppressLint("CheckResult")
    override fun convert(holder: BaseViewHolder, item: AppTimeUsage) {
        // usageTime is in milliseconds, and only the largest non-zero unit is shown. For example,
        // 5,400,000 ms gives 1 hour plus padTwoDigits(30) minutes.
        val appUseTime = if ((item.usageTime / 1000 / 60 / 60) > 0){
            "${item.usageTime / 1000 / 60 / 60}" + context.getString(R.string.str_hour) + AppHelper.padTwoDigits((item.usageTime / 1000 / 60 % 60).toInt()) + context.getString(R.string.str_minute)
        }else if ((item.usageTime / 1000 / 60) > 0){
            "${item.usageTime / 1000 / 60}" + context.getString(R.string.str_minute)
        }else if ((item.usageTime / 1000) > 0){
            "${item.usageTime / 1000}" + context.getString(R.string.str_seconds)
        }else{
            "${item.usageTime % 1000}" + context.getString(R.string.str_millseconds)
        }
        holder.getView<TextView>(R.id.tv_app_length).text = appUseTime
        holder.getView<ImageView>(R.id.icon).background = item.icon
        holder.getView<TextView>(R.id.tv_app_name).text = item.appName
        // The adapter position picks the bar's drawable. Positions 0, 1 and 2 each get their own
        // shape, and all later positions share shape_item_line4.
        when(holder.adapterPosition){
            0 ->{
                //当前时间最长的一个条目，为最大
                longest = item.usageTime
                holder.getView<TextView>(R.id.v_line).setBackgroundResource(R.drawable.shape_item_line1)
                val param = holder.getView<TextView>(R.id.v_length).layoutParams as LinearLayout.LayoutParams
                // With weight 0, v_length takes no share of its LinearLayout's leftover space on
                // the top row.
                param.weight = 0.toFloat()
                // Assigning layoutParams back makes the view lay itself out again with the new
                // weight; editing the params object alone does not.
                holder.getView<TextView>(R.id.v_length).layoutParams = param
            }
            1 -> {
                holder.getView<TextView>(R.id.v_line).setBackgroundResource(R.drawable.shape_item_line2)
                val param = holder.getView<TextView>(R.id.v_length).layoutParams as LinearLayout.LayoutParams
                // Weight = (longest − usage) / usage. With longest 60 min and this row 20 min,
                // v_length gets weight 2. A zero usage divides by 1 ms, so its bar is next to none.
                param.weight = ( longest.toFloat() - item.usageTime.toFloat() ) / item.usageTime.coerceAtLeast(1).toFloat()
                holder.getView<TextView>(R.id.v_length).layoutParams = param
            }
            2 -> {
                holder.getView<TextView>(R.id.v_line).setBackgroundResource(R.drawable.shape_item_line3)
                val param = holder.getView<TextView>(R.id.v_length).layoutParams as LinearLayout.LayoutParams
                // This uses the same formula as position 1. For example, longest 60 min and this
                // row 30 min give (60 − 30) / 30 = weight 1.
                param.weight = ( longest.toFloat() - item.usageTime.toFloat() ) / item.usageTime.coerceAtLeast(1).toFloat()
                holder.getView<TextView>(R.id.v_length).layoutParams = param
            }
            else -> {
                holder.getView<TextView>(R.id.v_line).setBackgroundResource(R.drawable.shape_item_line4)
                val param = holder.getView<TextView>(R.id.v_length).layoutParams as LinearLayout.LayoutParams
                // Every row past position 2 uses the same formula. A row whose usage equals
                // longest gets weight 0, like the top row.
                param.weight = ( longest.toFloat() - item.usageTime.toFloat() ) / item.usageTime.coerceAtLeast(1).toFloat()
                holder.getView<TextView>(R.id.v_length).layoutParams = param
            }
        }

    }

}
