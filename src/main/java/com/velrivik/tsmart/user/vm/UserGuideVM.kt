/*
 * Fetches user guides page by page for BaseListViewModel's list handling. init stores the product
 * whose id filters the request, so it must run before the first load for the filter to apply.
 * Without it, mProduct stays null and a null id is sent. Each page's callback records the server's
 * total count, then passes the rows on to HttpPageUICallback with listData.
 */
package com.velrivik.tsmart.user.vm

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.cloud.entity.UserGuideData
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Pages of user guides for one product, or of all guides when no product was given.
 */
class UserGuideVM : BaseListViewModel<UserGuideData>() {
    private var mProduct: TBProduct? = null

    fun init(product: TBProduct) {
        mProduct = product
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        TSmartApi.TSmartUser()?.getUserGuideList(mProduct?.id, pageIndex, pageSize,
            object : HttpPageUICallback<UserGuideData>(listData) {
                override fun onSuccess(task: IHttpBaseTask?, totalData: Int, data: List<UserGuideData>) {
                    setTotal(totalData)
                    super.onSuccess(task, totalData, data)
                }
            })
    }
}
