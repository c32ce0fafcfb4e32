/*
 * Binds each TBDevice into the platform's two-line list item.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.TBDevice

/** Device rows of the picker: the name, then the room and whether it is reachable (cloud or mesh). */
class RoomDeviceAdapter(context: Context, beans: List<TBDevice>) : BaseRvAdapter<TBDevice>(context, beans) {

    override fun getLayoutViewId(viewType: Int): Int = android.R.layout.simple_list_item_2

    override fun convert(holder: BaseRvHolder, bean: TBDevice, position: Int) {
        holder.getView<TextView>(android.R.id.text1).text = bean.deviceName
        // Either the cloud flag or the mesh flag is enough to show the online string.
        val state = context.getString(if (bean.isOnline || bean.isMeshOnline) R.string.smart_device_online else R.string.smart_device_offline)
        // Without a room name, the second line shows only the state; with one, the room name comes
        // first, followed by a middle dot and the state.
        holder.getView<TextView>(android.R.id.text2).text = if (bean.roomName == null) state else "${bean.roomName} · $state"
    }
}
