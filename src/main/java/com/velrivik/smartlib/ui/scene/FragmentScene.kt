/*
 * Shows the family's scenes as a paged list and lets the user edit, run or add scenes.
 * SceneAdapter rows report taps on the edit icon and the execute text: edit opens SceneActivity
 * for a result, and execute goes to the view model, whose result shows a toast. EventBus events
 * can open the add screen or reload the list. A sticky FamilyEvent sets who may add scenes,
 * re-initialises the view model and reloads. Subscribing starts in initUi and stops in onDestroy.
 */
package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.SceneAdapter
import com.velrivik.smartlib.ui.OnChangeListener
import com.velrivik.smartlib.vm.FragmentSceneVM
import com.velrivik.tsmart.cloud.entity.SceneEntity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 场景列表.
 */
class FragmentScene : BaseListFragment<FragmentSceneVM, SceneEntity>() {

    /**
     * Receives onPermission on every FamilyEvent: true when the family userType is 0 or 3, false
     * otherwise; when null, nothing is told.
     */
    var mOnChangeListener: OnChangeListener? = null

    /**
     * Tags the edit launch so onActivityResult can recognise the return from SceneActivity.
     */
    val EDIT_SCENE_REQUEST_CODE = 666

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration in initUi pairs with the unregister in onDestroy. Because onFamilyChange is
        // sticky, a FamilyEvent posted earlier is delivered as soon as this registers.
    }

    override fun initData() {
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return SceneAdapter(context as Context, listData)
    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // The first row gets an extra dp8 top gap; every row gets dp16 left, right and bottom
        // margins, so rows are spaced by their bottom offset alone.
        xrvListContentContainer.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = resources.getDimensionPixelOffset(R.dimen.dp8)
                }
                outRect.left = resources.getDimensionPixelOffset(R.dimen.dp16)
                outRect.right = resources.getDimensionPixelOffset(R.dimen.dp16)
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp16)
            }
        })
        addNoNetworkView(R.layout.smart_layout_not_work)
        addEmptyView(R.layout.smart_fragment_scene_empty)
    }

    override fun initListener() {
        super.initListener()
        // The add-scene button is routed to this fragment's onClick, which sends it through the
        // onAddScene guard.
        requireView().findViewById<TextView>(R.id.tv_add_scene).setOnClickListener(this)
        // Tapping the no-network placeholder retries the load.
        xrvListContentContainer.noNetworkView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                refreshList()
            }

        })
        // Only taps on these two child ids are reported, and i indexes listData at that row's
        // position.
        listAdapter.setOnRvViewInItemClickListener(object : BaseRvAdapter.OnRvViewInItemClickListener {
            override fun onViewInItemClick(view: View, i: Int) {
                when (view.id) {
                    R.id.image_edit -> {//点击编辑
                        val intent = Intent(context, SceneActivity::class.java)
                        intent.putExtra("sceneId", listData[i].id)
                        startActivityForResult(intent, EDIT_SCENE_REQUEST_CODE)
                    }
                    R.id.text_execute -> {//点击执行
                        vm.sceneExecute(listData[i])
                    }
                }
            }

        }, R.id.image_edit, R.id.text_execute)
        // Any non-null response counts as success and shows a toast; null emissions are ignored.
        vm.sceneExecuteLiveData.observe(this, object : Observer<JsonObject> {
            override fun onChanged(jsonObject: JsonObject?) {
                jsonObject?.let {
                    playToast(getString(R.string.smart_scene_execute))
                }
            }

        })
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.tv_add_scene -> {//添加场景
                onAddScene()
            }
        }
    }

    /**
     * 添加场景
     */
    private fun onAddScene() {
        // Debounce shared by the button and the XgEvent path: a second trigger 300 ms after the
        // first gives 300 > 500 = false, so only one SceneActivity opens.
        if (System.currentTimeMillis() - vm.lastIntoAddSceneTime > 500) {
            vm.lastIntoAddSceneTime = System.currentTimeMillis()
            startActivity(Intent(context, SceneActivity::class.java))
        }
    }

    /**
     * Runs on the main thread; actions other than these two are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(xgEvent: XgEvent) {
        when (xgEvent.action) {
            Constant.TAG_FOR_SMART_SCENE_ADD -> {
                onAddScene()
            }
            Constant.TAG_FOR_SCENE_LIST_CHANGE -> {
                refreshList()
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamilyChange(familyEvent: FamilyEvent) {
        requireView().findViewById<TextView>(R.id.tv_add_scene)?.let {
            // userType 0 or 3 shows the add button, and any other value hides it; the same test
            // feeds the listener below.
            it.visibility = if (vm.family.userType == 0 || vm.family.userType == 3) View.VISIBLE else View.GONE
        }
        mOnChangeListener?.onPermission(vm.family.userType == 0 || vm.family.userType == 3)
        // init runs before refreshList, so the reload uses whatever state init sets for the new
        // family.
        vm.init()
        refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a cancelled return from the edit screen reloads. pageIndex is reset to 1 so loading
        // restarts from the first page instead of continuing the old paging.
        if (requestCode == EDIT_SCENE_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            pageIndex = 1
            vm.loadListData(pageIndex)
        }
    }

}
