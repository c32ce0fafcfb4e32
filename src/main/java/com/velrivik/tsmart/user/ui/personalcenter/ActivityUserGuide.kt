/*
 * Lists user guide entries for one product and opens a tapped entry as a web page. initData takes
 * the TBProduct from the "product" extra, titles the screen with its name or a fallback string,
 * passes it to UserGuideVM.init and then refreshes the list. The list itself comes from
 * BaseListActivity, shown through UserGuideListAdapter over listData.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseListActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.constant.Constant
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.cloud.entity.UserGuideData
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.UserGuideListAdapter
import com.velrivik.tsmart.user.vm.UserGuideVM

/**
 * 用户引导页面
 */
@Route(path = "/user/ActivityUserGuide")
class ActivityUserGuide : BaseListActivity<UserGuideVM, UserGuideData>() {

    /**
     * Assigned only when the extra is present, and only read inside that same block.
     */
    private lateinit var mProduct: TBProduct

    override fun initData() {
        intent?.also {
            it.getParcelableExtra<TBProduct>("product")?.also { product ->
                mProduct = product
                title = product.name ?: getString(R.string.user_user_guide_title)
                vm.init(mProduct)
            }
        }
        // Runs even without a product, so the list is refreshed without vm.init having been
        // called.
        refreshList()
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        addEmptyView(R.layout.list_empty_fragment)
    }

    override fun initListener() {
        super.initListener()
        // Null rows or fields fall back to empty strings, so CommonWebPageActivity always gets a
        // non-null title and URL.
        listAdapter.setOnRvItemClickListener { view, index ->
            toH5Page(listData[index]?.html5Url ?: "", listData[index]?.title ?: "")
        }
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return UserGuideListAdapter(this, listData)
    }

    /**
     * 跳转到H5页面
     */
    private fun toH5Page(url: String?, title: String) {
        val intent = Intent(this, CommonWebPageActivity::class.java).apply {
            putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, title)
            putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        }
        startActivity(intent)
    }
}
