/*
 * Binds each TBPushMessageBodyEntity to a row of message_center_item_message.
 */
package com.velrivik.messagecenter.adapter

import android.content.Context
import android.text.format.DateFormat
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity
import com.velrivik.tsmart.messagecenter.R

/**
 * One row per message: title, text and time.
 */
class MessageListAdapter(context: Context, beans: List<TBPushMessageBodyEntity>) :
    BaseRvAdapter<TBPushMessageBodyEntity>(context, beans) {

    override fun getLayoutViewId(viewType: Int): Int = R.layout.message_center_item_message

    override fun convert(holder: BaseRvHolder, bean: TBPushMessageBodyEntity, position: Int) {
        // A null title or text leaves that view empty.
        holder.getView<TextView>(R.id.tv_message_title).text = bean.title
        holder.getView<TextView>(R.id.tv_message_text).text = bean.text
        // createTime is read as epoch milliseconds in the device's time zone: 0 shows as
        // 1970-01-01 00:00 on a device set to UTC.
        holder.getView<TextView>(R.id.tv_message_time).text =
            DateFormat.format("yyyy-MM-dd HH:mm", bean.createTime)
    }
}
