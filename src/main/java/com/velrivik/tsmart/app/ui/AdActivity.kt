/*
 * Runs the splash screen that first asks for privacy consent, then either routes straight on or
 * shows an ad with a countdown before routing. initUi decides the path once the timer view has
 * been laid out. Declining consent closes the screen. Agreeing saves the choice and opens
 * GuideActivity. With consent already given, a missing "ad" extra goes straight to skipPage.
 * Otherwise a countdown starts, its start callback loads the ad and its finish callback calls
 * skipPage. Tapping the ad opens a web page and sets isDetails, which holds back skipPage until
 * onActivityResult clears it.
 */
package com.velrivik.tsmart.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.BasePopWindow
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.base.view.timing.TimingView
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.app.vm.AdViewModel
import com.velrivik.tsmart.cloud.entity.AdEntity
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.interfaces.TSmartApi

import java.io.File

class AdActivity : BaseActivity<AdViewModel>() {
    /**
     * Filled from the "ad" extra in showAd; its title and linkPath feed the web page opened when
     * the image is tapped.
     */
    private var mAdEntity: AdEntity? = null
    /**
     * True while the ad's web page is open. skipPage does nothing while it is set, so a countdown
     * ending behind that page does not navigate away.
     */
    private var isDetails = false
    private var mOnPopClickListener: BasePopWindow.OperationPopListener? = null
    /**
     * Assigned only in showProtocolPrivate; the popup listener's callbacks read it, and the popup
     * exists only after that assignment.
     */
    private lateinit var mPopForCommonRemind: PopForCommonRemind

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing 0 for both animations turns off the enter transition for this screen.
        overridePendingTransition(0, 0)
    }

    /**
     * Routes only when the countdown is not running and no ad page is open. The order of checks is
     * first launch to GuideActivity (and this screen finishes), then an empty refresh token to
     * login, and otherwise home.
     */
    fun skipPage() {
        if (!findViewById<TimingView>(R.id.view_timing).isRunning() && !isDetails) {
            if (SPHelper.isFirstLaunch()) {
                startActivity(Intent(this, GuideActivity::class.java))
                finish()
            } else {
                val user = TSmartApi.TSmartUser()
                // A null user gives a null token, which TextUtils.isEmpty treats as empty, so that
                // case also goes to login.
                if (TextUtils.isEmpty(user?.refreshToken)) {
                    RouterRuler.getInstance().startLoginActivity(this, null)
                } else {
                    RouterRuler.getInstance().startHomeActivity(this)
                }
            }
        }
    }

    override fun initUi() {
        hintViewTop()
        fullScreenMode()
        // Posting queues the decision on the view's message queue, so it runs after initUi has
        // returned.
        findViewById<TimingView>(R.id.view_timing).post {
            if (!SPHelper.isAgreePrivacy()) {
                // The countdown is hidden while consent is asked. The popup is posted once more so
                // it is built after this visibility change.
                findViewById<TimingView>(R.id.view_timing).visibility = View.GONE
                findViewById<TimingView>(R.id.view_timing).post {
                    showProtocolPrivate()
                }
            } else if (!intent.hasExtra("ad")) {
                skipPage()
            } else {
                // After a 500 ms delay the timer is shown, and only then is the skip button wired
                // and the listener attached.
                findViewById<TimingView>(R.id.view_timing).postDelayed({
                    findViewById<TimingView>(R.id.view_timing).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.btn_skip).setOnClickListener(this)
                    findViewById<TimingView>(R.id.view_timing).setDrawText(false)
                    findViewById<TimingView>(R.id.view_timing).setOnTimingListener(object :
                        TimingView.OnTimingListener {
                        // The ad is loaded when the countdown starts, not when the screen opens.
                        override fun onStart() {
                            showAd()
                        }

                        override fun onFinish() {
                            skipPage()
                        }
                    })
                    findViewById<TimingView>(R.id.view_timing).startAnim()
                    findViewById<TimingView>(R.id.view_timing).startAnim()
                }, 500)
            }
        }
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_ad
    }

    override fun initData() {
    }

    /**
     * Both observers answer the requests sent by the link spans in the consent popup. Each opens a
     * web page only for entries of its own type, 1 for the user agreement and 2 for privacy. Two
     * matching entries would open two pages, and a null element throws at the non-null assertion.
     */
    override fun initLiveData() {
        vm.getAppUserProtocol().observe(this, Observer<List<ProtocolDetailEntity?>?> { protocolDetailEntities ->
            protocolDetailEntities?.forEach { protocolDetailEntity ->
                when (protocolDetailEntity!!.type) {
                    1 -> toH5Page(
                        protocolDetailEntity.url,
                        R.string.user_login_top_title_hint_protocol_h5_title
                    )
                    else -> {}
                }
            }
        })
        vm.getAppPrivacyProtocol().observe(this, Observer<List<ProtocolDetailEntity?>?> { protocolDetailEntities ->
            protocolDetailEntities?.forEach { protocolDetailEntity ->
                when (protocolDetailEntity!!.type) {
                    2 -> toH5Page(
                        protocolDetailEntity.url,
                        R.string.user_login_top_title_hint_privacy_h5_title
                    )
                    else -> {}
                }
            }
        })

    }

    /**
     * Opens the shared web page screen with a title resolved from a string resource and the given
     * url.
     */
    private fun toH5Page(url: String?, title: Int) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }

    /**
     * Tapping the ad sets isDetails before the page opens with request code 100, the code
     * onActivityResult checks. The skip button only stops the countdown animation and does not
     * route by itself.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            com.stamrt.ledlight.R.id.image_ad -> {
                isDetails = true
                val intent = Intent(this, CommonWebPageActivity::class.java)
                intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, mAdEntity?.title)
                intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, mAdEntity?.linkPath)
                startActivityForResult(intent, 100)
            }
            com.stamrt.ledlight.R.id.btn_skip -> findViewById<TimingView>(R.id.view_timing).stopAnim()
            else -> {}
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The flag is cleared for every result, and any result of request 100 moves on right away
        // (skipPage still waits for a countdown that is running).
        isDetails = false
        if (requestCode == 100) {
            skipPage()

        }
    }

    fun showAd() {
        // Read here rather than in onCreate. The early return leaves the image blank and not
        // clickable.
        mAdEntity = intent.getParcelableExtra("ad")
        mAdEntity?: return
        // The ad image comes from a local file path. If Glide fails to load it, the error drawable
        // is shown instead.
        if (!mAdEntity?.filePath.isNullOrEmpty()) {
            Glide.with(this)
                .load(Uri.fromFile(File(mAdEntity?.filePath!!)))
                .apply(RequestOptions.errorOf(R.drawable.images_equipment_curtain_bg))
                .into(findViewById<ImageView>(R.id.image_ad))
        }
        // The image gets a click listener only when there is a link, so a tap cannot open a page
        // with an empty url.
        if (!mAdEntity?.linkPath.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.image_ad).setOnClickListener(this)
        }
    }

    /**
     * Builds the consent popup, which does not close on an outside touch. Agreeing stores true and
     * always opens GuideActivity, without the first-launch check in skipPage. Declining stores
     * false and closes this screen.
     */
    fun showProtocolPrivate() {
        mPopForCommonRemind = PopForCommonRemind(this)
        mPopForCommonRemind.isOutsideTouchable = false
        mPopForCommonRemind.setSureColor(ContextCompat.getColor(this, R.color.color_text_garnet))
        mPopForCommonRemind.setSureText(getString(R.string.user_agree))
        mPopForCommonRemind.setCancelText(getString(R.string.user_disagree_quit))
        mOnPopClickListener = object : BasePopWindow.OperationPopListener() {
            override fun onSure(vararg objs: Any?) {
                super.onSure(*objs)
                SPHelper.setAgreePrivacy(true)
                mPopForCommonRemind.dismissPopWindow()
                val intent = Intent(this@AdActivity, GuideActivity::class.java)
                startActivity(intent)
                finish()
            }

            override fun onCancel() {
                super.onCancel()
                SPHelper.setAgreePrivacy(false)
                mPopForCommonRemind.dismissPopWindow()
                finish()
            }
        }
        //点击协议、隐私政策
        val noUnderLineSpanProtocol =
            object : NoUnderLineSpan(getString(R.string.user_login_protocol_and_private_content_first), false) {
                override fun onClick(widget: View) {
                    //用户协议
                    vm.appUserProtocol()
                }
            }
        val noUnderLineSpanPrivate =
            object : NoUnderLineSpan(getString(R.string.user_login_protocol_and_private_content_first), false) {
                override fun onClick(widget: View) {
                    //隐私政策
                    vm.appPrivacyProtocol()
                }
            }
        //协议、隐私政策
        val destKeyArray = arrayOf<String>(
            getString(R.string.user_login_top_title_hint_protocol),
            getString(R.string.user_login_top_title_hint_privacy)
        )
        val noUnderLineSpans = arrayOf<NoUnderLineSpan>(noUnderLineSpanProtocol, noUnderLineSpanPrivate)
        // Builds the styled content text from the highlight colour, the content string and the two
        // index-aligned arrays.
        val ssb = TextViewUtils.matcherSearchTitle(
            ContextCompat.getColor(this, R.color.color_text_garnet),
            getString(R.string.user_login_protocol_and_private_content_first),
            true,
            destKeyArray,
            noUnderLineSpans
        )
        mPopForCommonRemind.initPopShow(
            mOnPopClickListener,
            getString(R.string.user_login_protocol_and_private_title_first),
            ssb
        )
    }

}
