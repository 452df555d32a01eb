/*
 * Fills one leaderboard row from a UsageSortEntity: rank number, VIP badge, avatar loaded through
 * Glide, device brand, nickname, update time and usage time. Here usageTime is counted in seconds,
 * not milliseconds. The adapter keeps no state of its own, so each convert call depends only on
 * the item it is given.
 */
package com.selravel.protecteyes.ui.data

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selravel.protecteyes.R
import com.selravel.protecteyes.common.AppHelper
import com.selravel.protecteyes.net.pojo.getSortResult

class TodaySortAdapter(layoutRes: Int, list: MutableList<getSortResult.DataEntity.UsageSortEntity>) : BaseQuickAdapter<getSortResult.DataEntity.UsageSortEntity, BaseViewHolder>(layoutRes, list) {
    @SuppressLint("CheckResult")
    override fun convert(viewHolder: BaseViewHolder, item: getSortResult.DataEntity.UsageSortEntity) {
        viewHolder.getView<TextView>(R.id.tv_sort_num).text = item.number.toString()
        // State 0 clears the badge's text and background. 1 shows SVIP in white on a black
        // gradient, and 2 shows VIP in black on a gradient. Any other value leaves the badge's
        // text, colour and background as they were when the view was last bound.
        when(item.vipState){
            0 -> {
                viewHolder.getView<TextView>(R.id.tv_vip_type).text = ""
                viewHolder.getView<TextView>(R.id.tv_vip_type).background = null
            }
            1 -> {
                viewHolder.getView<TextView>(R.id.tv_vip_type).text = "SVIP"
                viewHolder.getView<TextView>(R.id.tv_vip_type).setTextColor(context.resources.getColor(R.color.colorWhiteText))
                viewHolder.getView<TextView>(R.id.tv_vip_type).setBackgroundResource(R.drawable.shape_get_vip_black_gradient_2dp)
            }
            2 -> {
                viewHolder.getView<TextView>(R.id.tv_vip_type).text = "VIP"
                viewHolder.getView<TextView>(R.id.tv_vip_type).setTextColor(context.resources.getColor(R.color.colorBlackText))
                viewHolder.getView<TextView>(R.id.tv_vip_type).setBackgroundResource(R.drawable.shape_get_vip_gradient_2dp)
            }
        }
        // Glide loads the avatar asynchronously, tied to the adapter's context, and places it into
        // iv_avatar once it is ready.
        Glide.with(context).load(item.avatar).into(viewHolder.getView<ImageView>(R.id.iv_avatar))
        viewHolder.getView<TextView>(R.id.tv_device_brand).text = item.brand
        viewHolder.getView<TextView>(R.id.tv_device_brand).setBackgroundResource(R.drawable.shape_brand)
        viewHolder.getView<TextView>(R.id.tv_nickname).text = item.userName
        // Only characters 11 to 15 of updateTime are shown, which for a yyyy-MM-dd HH:mm:ss string
        // is HH:mm. A string shorter than 16 characters throws StringIndexOutOfBoundsException.
        viewHolder.getView<TextView>(R.id.tv_updated_time).text = "更新于 ${item.updateTime.substring(11, 16)}"
        // 3,900 s is 1 hour plus padTwoDigits(5) minutes. Under 3,600 s only minutes are shown,
        // and under 60 s only seconds.
        val usedTime = when ((item.usageTime)/60/60 > 0){
            true ->{
                "${(item.usageTime)/60/60}" + context.getString(R.string.str_hour) + AppHelper.padTwoDigits(((item.usageTime)/60%60)) + context.getString(R.string.str_minute)

            }
            else -> {
                if( (item.usageTime )/60 > 0){
                    "${(item.usageTime )/60}" + context.getString(R.string.str_minute)
                }else{
                    if((item.usageTime) > 0){
                        "${(item.usageTime)}" + context.getString(R.string.str_seconds)
                    }else{
                        // A usageTime of zero or less shows the str_one_second text rather than a
                        // zero count.
                        context.getString(R.string.str_one_second)
                    }
                }
            }
        }
        viewHolder.getView<TextView>(R.id.tv_app_length).text = usedTime
    }

}
