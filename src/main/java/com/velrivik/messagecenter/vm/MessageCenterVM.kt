/*
 * Feeds BaseListViewModel's paging with the cloud's pages of system messages.
 */
package com.velrivik.messagecenter.vm

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Pages of the logged-in user's system messages.
 */
class MessageCenterVM : BaseListViewModel<TBPushMessageBodyEntity>() {

    override fun loadListData(pageIndex: Int) {
        // The base call runs first, ahead of the request.
        super.loadListData(pageIndex)
        // With no current user, no request is made.
        TSmartApi.TSmartUser()?.getSystemMessageList(pageIndex, pageSize,
            object : HttpPageUICallback<TBPushMessageBodyEntity>(listData) {
                override fun onSuccess(task: IHttpBaseTask?, totalData: Int, data: List<TBPushMessageBodyEntity>) {
                    // The total is set before the base handling of the page runs, so paging sees
                    // the new count.
                    setTotal(totalData)
                    super.onSuccess(task, totalData, data)
                }
            })
    }
}
