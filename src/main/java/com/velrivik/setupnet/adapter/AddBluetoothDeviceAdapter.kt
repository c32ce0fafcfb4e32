/*
 * Binds one row per found Bluetooth device of a single product, with the product image and a name
 * built from the product name and the device MAC. Each row is drawn in one of three modes: select
 * mode shows a checkbox, status mode shows a progress bar or result icon looked up by MAC in
 * mapDataStatus, and the default shows the right-hand text. canSelect and canStatus switch modes
 * and rebind every row. The checkbox state comes from whether mapData holds the row's MAC, and
 * both maps are read each time a row is bound.
 */
package com.velrivik.setupnet.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.entity.BleEntity
import com.velrivik.tsmart.setupnet.R

class AddBluetoothDeviceAdapter(context: Context, list: List<BleEntity>, private val tbProduct: TBProduct, mapData: Map<String, BleEntity>,
    private val mapDataStatus: Map<String, Int>) : BaseRvAdapter<BleEntity>(context, list) {
    /**
     * At most one of these two flags is true, because each setter clears the other; both false
     * gives the default mode.
     */
    private var isCanSelect = false
    private var isCanStatus = false
    /**
     * Keyed by MAC; only whether a key is present matters here, since it decides the checkbox
     * state.
     */
    private val mapData: Map<String, BleEntity>
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.net_item_add_bluetooth_device
    }

    /**
     * canSelect(false) leaves both flags false, which returns every row to the default mode.
     */
    fun canSelect(canSelect: Boolean) {
        isCanSelect = canSelect
        isCanStatus = false
        notifyDataSetChanged()
    }

    /**
     * canStatus(false) likewise returns every row to the default mode.
     */
    fun canStatus(canStatus: Boolean) {
        isCanStatus = canStatus
        isCanSelect = false
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun convert(h: BaseRvHolder, entity: BleEntity, position: Int) {
        h.getView<ImageView>(R.id.image_device_image)?.apply {
            Glide.with(this@AddBluetoothDeviceAdapter.context).load(tbProduct.image)
                .apply(RequestOptions.errorOf(R.drawable.home_equipmentdefault_image1))
                .apply(RequestOptions.placeholderOf(R.drawable.home_equipmentdefault_image1))
                .into(this)
        }
        // MACs longer than six characters keep only their last six, e.g. "AA:BB:CC:DD:EE:FF" has
        // 17 characters, so substring(11) gives ":EE:FF"; shorter MACs are used whole.
        entity.getMac().let {
            if (it.length > 6) {
                h.getView<TextView>(R.id.text_device_name)?.apply {
                    text = tbProduct.name + "_" + it.substring(it.length - 6)
                }
            } else {
                h.getView<TextView>(R.id.text_device_name)?.apply {
                    text = tbProduct.name + "_" + it
                }
            }
        }
        // Every branch sets the visibility of all four views, because recycled rows would
        // otherwise keep the views of the mode they last showed.
        if (isCanSelect) {
            h.getView<TextView>(R.id.text_right)?.apply { visibility = View.GONE }
            h.getView<CheckBox>(R.id.cb_selector)?.apply { visibility = View.VISIBLE }
            h.getView<ImageView>(R.id.image_status)?.apply { visibility = View.GONE }
            h.getView<ProgressBar>(R.id.pb_status)?.apply { visibility = View.GONE }
        } else if (isCanStatus) {
            h.getView<TextView>(R.id.text_right)?.apply { visibility = View.GONE }
            h.getView<CheckBox>(R.id.cb_selector)?.apply { visibility = View.GONE }
            // Both status views start hidden, whatever the recycled row last had, so a MAC missing
            // from mapDataStatus, or a code other than 0, 1 or -1, shows neither.
            h.getView<ProgressBar>(R.id.pb_status)?.apply { visibility = View.GONE }
            h.getView<ImageView>(R.id.image_status)?.apply { visibility = View.GONE }
            mapDataStatus[entity.getMac()]?.let {
                // Code 0 shows the progress bar, 1 the success icon and -1 the fail icon.
                when (it) {
                    0 -> {
                        h.getView<ProgressBar>(R.id.pb_status)?.apply { visibility = View.VISIBLE }
                    }
                    1 -> {
                        h.getView<ImageView>(R.id.image_status)?.apply {
                            visibility = View.VISIBLE
                            setImageResource(R.drawable.add_equipment_success)
                        }
                    }
                    -1 -> {
                        h.getView<ImageView>(R.id.image_status)?.apply {
                            visibility = View.VISIBLE
                            setImageResource(R.drawable.add_equipment_fail)
                        }
                    }
                }
            }
        } else {
            h.getView<TextView>(R.id.text_right)?.apply { visibility = View.VISIBLE }
            h.getView<CheckBox>(R.id.cb_selector)?.apply { visibility = View.GONE }
            h.getView<ImageView>(R.id.image_status)?.apply { visibility = View.GONE }
            h.getView<ProgressBar>(R.id.pb_status)?.apply { visibility = View.GONE }
        }
        // The checked state is recomputed on each bind in every mode, even when the checkbox is
        // hidden, so a recycled row does not keep another device's state.
        h.getView<CheckBox>(R.id.cb_selector)?.apply {
            isChecked = mapData.containsKey(entity.getMac())
        }
    }

    init {
        this.mapData = mapData
    }
}
