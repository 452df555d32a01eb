package com.selravel.protecteyes.ui.data

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selravel.protecteyes.R
import model.AppCount

/**
 * Launch counts, most launched first: row 0 keeps its count in most, and every later row sizes its
 * bar against it, as DayLengthAdapter does with time.
 */
class DayCountsAdapter(layoutRes: Int, list: MutableList<AppCount>) : BaseQuickAdapter<AppCount, BaseViewHolder>(layoutRes, list) {
    var most = 0

    override fun convert(holder: BaseViewHolder, item: AppCount) {
        holder.getView<TextView>(R.id.tv_app_length).text = item.count.toString() + context.getString(R.string.str_times)
        holder.getView<ImageView>(R.id.icon).background = item.icon
        holder.getView<TextView>(R.id.tv_app_name).text = item.appName
        val position = holder.adapterPosition
        if (position == 0) most = item.count
        holder.getView<TextView>(R.id.v_line).setBackgroundResource(when (position) {
            0 -> R.drawable.shape_item_line1
            1 -> R.drawable.shape_item_line2
            2 -> R.drawable.shape_item_line3
            else -> R.drawable.shape_item_line4
        })
        val param = holder.getView<TextView>(R.id.v_length).layoutParams as LinearLayout.LayoutParams
        // (most - count) / count: a count half the most gets an empty part as long as its bar.
        param.weight = (most.toFloat() - item.count) / item.count
        holder.getView<TextView>(R.id.v_length).layoutParams = param
    }
}
