/*
 * Binds UserGuideData items to rows of user_item_user_guide and fills only the title view; the id
 * and page URL are not shown.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.UserGuideData
import com.velrivik.tsmart.user.R

/**
 * One row per user guide: its title.
 */
class UserGuideListAdapter(context: Context, beans: List<UserGuideData>) :
    BaseRvAdapter<UserGuideData>(context, beans) {

    override fun getLayoutViewId(viewType: Int): Int = R.layout.user_item_user_guide

    /**
     * Runs for each bound row, so a recycled view always gets the current item's title.
     */
    override fun convert(holder: BaseRvHolder, bean: UserGuideData, position: Int) {
        holder.getView<TextView>(R.id.tv_guide_title).text = bean.title
    }
}
