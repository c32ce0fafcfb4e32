/*
 * Binds one row per product entry, showing the product image, a name and a count of the entry's
 * devices. When an entry holds exactly one device, the name gets that device's MAC tail.
 * Otherwise, including an empty list, the product name is shown alone.
 */
package com.velrivik.setupnet.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.setupnet.entity.ProductBluetoothEntity
import com.velrivik.tsmart.setupnet.R

class BluetoothProductAdapter(context: Context, list: List<ProductBluetoothEntity>) :
    BaseRvAdapter<ProductBluetoothEntity>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.net_item_bluetooth_product
    }

    @SuppressLint("SetTextI18n")
    override fun convert(h: BaseRvHolder, entity: ProductBluetoothEntity, position: Int) {
        h.getView<ImageView>(R.id.image_product_image)?.apply {
            Glide.with(this@BluetoothProductAdapter.context).load(entity.tbProduct.getImage())
                .apply(RequestOptions.errorOf(R.drawable.home_equipmentdefault_image1))
                .apply(RequestOptions.placeholderOf(R.drawable.home_equipmentdefault_image1))
                .into(this)
        }
        // The name takes a MAC suffix only for one device, e.g. product "X" with MAC
        // "AA:BB:CC:DD:EE:FF" becomes "X_:EE:FF".
        val size = entity.list.size
        if (size == 1) {
            val mac = entity.list[0].mac
            if (mac.length > 6) {
                h.getView<TextView>(R.id.text_product_name)?.apply { text = entity.tbProduct.getName() + "_" + mac.substring(mac.length - 6) }
            } else {
                h.getView<TextView>(R.id.text_product_name)?.apply { text = entity.tbProduct.getName() + "_" + mac }
            }
        } else {
            h.getView<TextView>(R.id.text_product_name)?.apply { text = entity.tbProduct.getName() }
        }
        h.getView<TextView>(R.id.text_device_num)?.apply {
            // The count is filled into the user_device_num string resource, with size as its
            // format argument.
            text = String.format(this@BluetoothProductAdapter.context.getString(R.string.user_device_num), size)
        }
    }
}
