/*
 * Fills only the scene name into smart_item_scene. The layout's edit and execute views get no
 * listeners here.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.SceneEntity

/** Scene rows: the name, an edit button (image_edit) and an execute button (text_execute). */
class SceneAdapter(context: Context, beans: List<SceneEntity>) : BaseRvAdapter<SceneEntity>(context, beans) {

    override fun getLayoutViewId(viewType: Int): Int = R.layout.smart_item_scene

    override fun convert(holder: BaseRvHolder, bean: SceneEntity, position: Int) {
        holder.getView<TextView>(R.id.text_scene_name).text = bean.sceneName
    }
}
