/*
 * List screen for system messages. BaseListActivity drives paging through MessageCenterVM, and
 * this class adds the title, empty view, row adapter and click handling.
 */
package com.velrivik.messagecenter.ui

import android.content.Intent
import android.text.TextUtils
import com.velrivik.base.BaseListActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.constant.Constant
import com.velrivik.messagecenter.adapter.MessageListAdapter
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity
import com.velrivik.messagecenter.vm.MessageCenterVM
import com.velrivik.tsmart.messagecenter.R

/**
 * Message center: the user's system messages from the cloud. A message with a link opens it.
 */
class MessageCenterActivity : BaseListActivity<MessageCenterVM, TBPushMessageBodyEntity>() {

    override fun initData() {
        mTitleBar.setTitleText(getString(R.string.message_center_title))
        refreshList()
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        addEmptyView(R.layout.list_empty_fragment)
    }

    override fun initListener() {
        super.initListener()
        listAdapter.setOnRvItemClickListener { _, index ->
            val msg = listData[index]
            // Messages with a null or empty url do nothing on tap.
            if (!TextUtils.isEmpty(msg.url)) {
                val intent = Intent(this, CommonWebPageActivity::class.java)
                // A null title falls back to the generic system message string.
                intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, msg.title ?: getString(R.string.message_center_system_message))
                intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, msg.url)
                startActivity(intent)
            }
        }
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        // Built over listData itself, so loaded pages show through this adapter.
        return MessageListAdapter(this, listData)
    }
}
