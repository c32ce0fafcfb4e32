/*
 * Reads the room and add type from its arguments, lets FragmentRoomDeviceVM load that room, and
 * lists the devices with RoomDeviceAdapter. Mesh status updates from the VM mark matching devices
 * by unicast address and redraw the list. A tap opens SelectDeviceActionActivity with the device's
 * id and name and the add type.
 */
package com.velrivik.smartlib.ui.scene

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.adapter.RoomDeviceAdapter
import com.velrivik.smartlib.vm.FragmentRoomDeviceVM
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.mesh.NodeInfo

/**
 * One room's devices in the device picker (a room with no id: the whole house). A tap opens the
 * action screen, started by the activity so the result reaches SelectDeviceActivity.
 */
class FragmentRoomDevice : BaseListFragment<FragmentRoomDeviceVM, TBDevice>() {

    /**
     * Replaced from the arguments in initData. A bundle without ADD_TYPE gives 0 there.
     */
    private var mAddType = SelectDeviceActivity.ADD_SCENE_ACTION

    override fun initData() {
        mAddType = requireArguments().getInt(ADD_TYPE)
        vm.init(requireArguments().getParcelable(ROOM))
    }

    override fun getListAdapter(): BaseRvAdapter<*> = RoomDeviceAdapter(requireContext(), listData)

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
    }

    override fun initListener() {
        super.initListener()
        listAdapter.setOnRvItemClickListener { _, position -> pickDevice(listData[position]) }
        vm.onlineMeshStatusChangeLiveData.observe(this, Observer<List<NodeInfo>> { nodes ->
            for (node in nodes) {
                // Any onOff value other than -1 counts as mesh-online.
                listData.filter { it.unicastAddr == node.meshAddress }.forEach { it.isMeshOnline = node.onOff != -1 }
            }
            listAdapter.notifyDataSetChanged()
        })
        // The first load runs only after the observer is set.
        refreshList()
    }

    private fun pickDevice(device: TBDevice) {
        val intent = Intent(requireContext(), SelectDeviceActionActivity::class.java)
            .putExtra("deviceId", device.deviceId).putExtra("deviceName", device.deviceName).putExtra(ADD_TYPE, mAddType)
        // Each add type gets its own request code: type 1 uses REQUEST_ADD_SCENE_ACTION itself,
        // type 2 the next code, and so on.
        requireActivity().startActivityForResult(intent, SelectDeviceActivity.REQUEST_ADD_SCENE_ACTION + mAddType - 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.release()
    }

    companion object {
        const val ROOM = "room"
        const val ADD_TYPE = "addType"

        fun newInstance(room: FamilyRoomEntity, addType: Int): Fragment = FragmentRoomDevice().apply {
            arguments = Bundle().apply {
                putParcelable(ROOM, room)
                putInt(ADD_TYPE, addType)
            }
        }
    }
}
