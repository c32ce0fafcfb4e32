/*
 * Lists nearby Bluetooth devices that match the product and MAC passed in the intent, grouped for
 * display, and opens the next setup screen when an entry is tapped. Scan results come from the
 * view model's live data. They are filtered and recorded in bleMap, then folded into mapData by
 * updateUI, which copies mapData into listData, the list the adapter shows. The first time the
 * list is filled, a one-shot animation shrinks the large scan icon and tip text into a small
 * header, then shows the list. A permission callback starts or stops scanning. isCanScan is
 * cleared when a scan finishes, so a later callback stops scanning rather than restarting it.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Rect
import android.os.Parcelable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.setupnet.adapter.BluetoothProductAdapter
import com.velrivik.setupnet.entity.ProductBluetoothEntity
import com.velrivik.setupnet.vm.bluetooth.ScanBluetoothDeviceActivityVM
import com.velrivik.tsmart.cloud.entity.LineTypeEnum
import com.velrivik.tsmart.entity.BleEntity
import com.velrivik.tsmart.setupnet.R

import java.io.Serializable

class ScanBluetoothDeviceActivity : BaseBluetoothActivity<ScanBluetoothDeviceActivityVM>() {


    /**
     * Filter read from the intent. A null or empty value lets results with any product code
     * through.
     */
    private var mProductCode: String? = null
    private var mProductId: String? = null

    /**
     * MAC filter from the intent, compared ignoring case. An empty value accepts every device.
     */
    private var mMac: String? = null
    /**
     * Backing list shared with the adapter by reference. updateUI clears and refills it, then
     * notifies the adapter.
     */
    private val listData: MutableList<ProductBluetoothEntity> = mutableListOf()
    /**
     * Display entries keyed either by device MAC or by product code, depending on the product's
     * line type (see updateUI).
     */
    private val mapData: HashMap<String, ProductBluetoothEntity> = HashMap()
    /**
     * Every accepted device keyed by MAC, so a device reported twice is recorded only once. It can
     * be seeded from the "ble_map" extra.
     */
    private val bleMap: HashMap<String, BleEntity> = HashMap()
    private lateinit var mScanDialogCommonEntity: DialogCommonEntity
    /**
     * Cleared when a scan finishes and set again by the dialog's retry button. While false,
     * onBluetoothPermissions stops the scan instead of starting one.
     */
    private var isCanScan = true

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_scan_bluetooth_device
    }

    override fun initData() {
        // Missing extras become empty strings, which the isNullOrEmpty checks in the scan observer
        // treat as "no filter".
        mProductCode = intent.getStringExtra("productCode") ?: ""
        mProductId = intent.getStringExtra("productId") ?: ""
        mMac = intent.getStringExtra("mac") ?: ""
        // A missing or differently typed extra yields null, and nothing is preloaded.
        val bleMapLive =
            intent.getSerializableExtra("ble_map") as? Map<String, BleEntity>?;

        // Builds the timeout dialog shown when a scan ends with nothing listed. It cannot be
        // dismissed by back or outside taps, so the user must choose one of the two buttons.
        mScanDialogCommonEntity = DialogCommonEntity()
        mScanDialogCommonEntity.cancelable = false
        mScanDialogCommonEntity.canceledOnTouchOutside = false
        mScanDialogCommonEntity.title = getString(R.string.net_bluetooth_search_timeout)
        mScanDialogCommonEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mScanDialogCommonEntity.msg = getString(R.string.net_bluetooth_not_found_try_again)
        mScanDialogCommonEntity.msgGravity = Gravity.CENTER
        mScanDialogCommonEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mScanDialogCommonEntity.leftBtnText = getString(R.string.common_string_cancel)
        mScanDialogCommonEntity.leftTextColorRes = R.color.color_text_hint
        mScanDialogCommonEntity.rightBtnText = getString(R.string.net_bluetooth_try_again)
        mScanDialogCommonEntity.rightTextColorRes = R.color.color_text_garnet
        mScanDialogCommonEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            onBackPressed()
        }
        // Retry re-enables scanning before re-running the permission check, so a permission
        // callback that follows can start a new scan.
        mScanDialogCommonEntity.rightClick = View.OnClickListener {
            isCanScan = true
            checkBluetoothPermissions()
            DialogUtil.dismissDialog()
        }
        vm.init()
        // Preloaded devices go into bleMap only after vm.init(). They are turned into list entries
        // later, when the product list arrives or permissions are granted.
        bleMapLive?.let { bleMap.putAll(it) }
    }

    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.net_bluetooth_devices_nearby))
        // A drawable id of 0 is passed for the left side, leaving only the cancel text.
        mTitleBar.setLeftDrawable(0)
        findViewById<RecyclerView>(R.id.rv_ble_product).adapter =
            BluetoothProductAdapter(this, listData)
        findViewById<RecyclerView>(R.id.rv_ble_product).layoutManager =
            LinearLayoutManager(this)

    }


    private var mRotateAnim: ObjectAnimator? = null
    private var mRotateValue = 0f

    override fun initLiveData() {

        findViewById<RecyclerView>(R.id.rv_ble_product).let {
            (it.adapter as BluetoothProductAdapter).setOnRvItemClickListener(object :
                BaseRvAdapter.OnRvItemClickListener {
                override fun onItemClick(itemView: View?, position: Int) {
                    // An entry with one device goes straight to a single-device flow. An entry
                    // with several devices, which only happens for product-code groups, opens the
                    // multi-device screen with the whole list.
                    val productBleEntity = listData[position]
                    if (productBleEntity.list.size == 1) {
                        // Wi-Fi + Bluetooth line types go to the router's network setup flow with
                        // the device MAC. lineType!! throws if the product has no line type.
                        if (productBleEntity.tbProduct.lineType == LineTypeEnum.WIFI_BLUETOOTH.value ||
                            productBleEntity.tbProduct.lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value
                        ) {
                            RouterRuler.getInstance().startNetFirstActivity(
                                this@ScanBluetoothDeviceActivity,
                                productBleEntity.tbProduct.id,
                                productBleEntity.tbProduct.lineType!!,
                                productBleEntity.list[0].mac
                            )
                        } else {
                            val intent = Intent(
                                this@ScanBluetoothDeviceActivity,
                                AddSingleBluetoothDeviceActivity::class.java
                            )
                            intent.putExtra("productId", productBleEntity.tbProduct.id)
                            intent.putExtra(
                                "lineType",
                                productBleEntity.tbProduct.lineType!!
                            )
                            intent.putExtra("mac", productBleEntity.list[0].mac)
                            startActivity(intent)
                        }
                    } else {
                        val intent = Intent(
                            this@ScanBluetoothDeviceActivity,
                            AddBluetoothDeviceActivity::class.java
                        )
                        // The product and device list are passed as Parcelable and Serializable,
                        // so both types must implement those interfaces for these casts to
                        // succeed.
                        intent.putExtra("PRODUCT", productBleEntity.tbProduct as Parcelable)
                        intent.putExtra("DEVICE_LIST", productBleEntity.list as Serializable)
                        this@ScanBluetoothDeviceActivity.startActivity(intent)
                    }
                    // Scanning is stopped after the next screen has been launched, for every
                    // branch.
                    vm.stopScan()
                }

            })
        }

        //扫描蓝牙提示
        vm.tipLiveData.observe(this, {
            // The not-found hint appears only when the tip flag is true, no entries exist and the
            // list is not yet visible. Once the transformation has shown the list, the hint stays
            // hidden.
            findViewById<TextView>(R.id.text_bluetooth_not_found).visibility =
                if (it == true && mapData.isEmpty() && findViewById<RecyclerView>(R.id.rv_ble_product).visibility != View.VISIBLE) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        })

        vm.productListLiveData.observe(this, {
            // Devices seen before the product list arrived (the preloaded ones among them) are
            // listed now; nothing to do until both devices and products exist.
            if (mapData.isEmpty() || !vm.isProductListNotEmpty()) {
                // Replays every recorded device through updateUI, which rebuilds entries and
                // starts the transformation once mapData is non-empty.
                bleMap.values.forEach { ble -> updateUI(ble) }
            } else {
                // Entries already exist, so only the one-shot transformation is requested, and its
                // flag makes repeat calls harmless.
                startTransformationAnim()
            }
        })
        vm.scanBleResultLiveData.observe(this, {
            it?.let {
                Log.i("ScanDebug", "mac=$mMac---it.mac=${it.mac}=====code=$mProductCode----productCode=${it.productCode}")
                // Rejects devices whose MAC differs from the requested one. For example, with mMac
                // "AA:BB" a result "aa:bb" passes and "AA:CC" returns early.
                if (!(mMac.isNullOrEmpty() || mMac.equals(it.mac, true))) {
                    return@let
                }
                // The empty branch is the accepting case: no product filter, or a matching product
                // code, ignoring case.
                if (mProductCode.isNullOrEmpty() || mProductCode.equals(it.productCode, true)) {
                } else {
                    return@let
                }

                // Results are kept only once the product list is loaded. A MAC already in bleMap
                // is ignored, so each device is added to the display once. Results that arrive
                // before the product list are not stored here.
                if (vm.isProductListNotEmpty() && !bleMap.containsKey(it.mac)) {
                    bleMap[it.mac!!] = it
                } else {
                    return@let
                }
                updateUI(it)
            }
        })
        vm.scanFinishLiveData.observe(this, {
            // A finished scan either shows the timeout dialog when nothing was listed, or hides
            // the large and small scan headers and leaves the list alone.
            if (it == true) {
                if (isLocationPermission()) {
                    if (mapData.isEmpty()) {
                        findViewById<TextView>(R.id.text_bluetooth_not_found).visibility =
                            View.GONE
                        DialogUtil.showCommonTipDialog(this, mScanDialogCommonEntity)
                    } else {
                        findViewById<TextView>(R.id.text_tip_small).visibility =
                            View.GONE
                        findViewById<ImageView>(R.id.image_add_bluetooth_scan_small).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.text_tip).visibility =
                            View.GONE
                        findViewById<ImageView>(R.id.image_add_bluetooth_scan).visibility =
                            View.GONE


                    }
                    // Prevents the next permission callback, for example on resume, from
                    // restarting the scan until the user taps retry.
                    isCanScan = false

                } else {
                    // Without location permission the check is run again instead of reporting a
                    // timeout.
                    checkBluetoothPermissions()
                }
                // The rotation is cancelled in both branches, and its last angle stays in
                // mRotateValue.
                mRotateAnim?.cancel()
            }

        })

    }


    /**
     * Looks up the device's product and merges the device into mapData, then mirrors mapData into
     * the adapter's list. Devices whose product code has no product are skipped but still cause a
     * refresh if other entries exist. productCode!! throws on a result without a product code.
     */
    private fun updateUI(bleEntity: BleEntity) {
        val product = vm.getProduct(bleEntity.productCode!!)

        product?.let {
            // Wi-Fi + Bluetooth products are listed per device, others are grouped by product code
            if (it.lineType == LineTypeEnum.WIFI_BLUETOOTH.value ||
                it.lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value
            ) {
                // Keyed by MAC, so each such device gets its own one-item entry and a repeat for
                // the same MAC replaces it.
                mapData[bleEntity.mac!!] =
                    ProductBluetoothEntity().apply {
                        this.tbProduct = it
                        this.list = mutableListOf()
                        this.list.add(bleEntity)
                    }
            } else {
                // Other line types share one entry per product code. For example, three devices
                // with code "X" give one entry whose list has size 3, and tapping it opens the
                // multi-device screen.
                if (mapData.containsKey(bleEntity.productCode)) {
                    mapData[bleEntity.productCode]?.list?.add(bleEntity)
                } else {
                    mapData[bleEntity.productCode!!] =
                        ProductBluetoothEntity().apply {
                            this.tbProduct = product
                            this.list = mutableListOf()
                            this.list.add(bleEntity)
                        }
                }
            }
        }

        if (mapData.isNotEmpty()) {
            listData.clear()
            // Entries come from HashMap values, so list order follows hashing rather than the
            // order devices were found.
            listData.addAll(mapData.values.toList())
            findViewById<RecyclerView>(R.id.rv_ble_product).adapter?.notifyDataSetChanged()
            startTransformationAnim()
        }
    }

    /**
     * Scanning starts only when location and Bluetooth are both granted and isCanScan is set. Any
     * other combination stops the scan.
     */
    override fun onBluetoothPermissions(isLocationPermission: Boolean, isBluetooth: Boolean) {
        Log.i("ScanDebug", "11111111111isCanScan=${isCanScan}")
        Log.i("ScanDebug", "222222222222222bleMap.isEmpty()=${bleMap.isEmpty()}")
        Log.i("ScanDebug", "3333333333333mRotateAnim?.isRunning=${mRotateAnim?.isRunning}")
        if (isLocationPermission && isBluetooth && isCanScan) {
            Log.i("ScanDebug", "isTransformationAnim${isTransformationAnim}")
            // With no recorded devices the large icon starts spinning from its last angle, unless
            // it is already spinning. Otherwise known devices are redrawn, which leads to the list
            // transformation.
            if (bleMap.isEmpty() && mRotateAnim?.isRunning != true) {
                mRotateAnim = startRotateAnim(
                    findViewById<ImageView>(R.id.image_add_bluetooth_scan),
                    mRotateValue
                )
            } else {

                bleMap.forEach { (_, ble) ->
                    updateUI(ble)
                }
            }
            vm.startScan()
        } else {
            vm.stopScan()
        }
    }


    private var isTransformationAnim = false
    /**
     * Runs at most once per activity because isTransformationAnim is never reset. Later calls
     * return immediately, even if the list is rebuilt.
     */
    private fun startTransformationAnim() {
        Log.i("ScanDebug", "isTransformationAnim${isTransformationAnim}")
        if (isTransformationAnim) return
        isTransformationAnim = true
        // The 300 ms delay lets the views be laid out, so getGlobalVisibleRect returns real screen
        // positions.
        findViewById<ImageView>(R.id.image_add_bluetooth_scan).postDelayed({

            val bigWaitScanRect = Rect()
            findViewById<ImageView>(R.id.image_add_bluetooth_scan).getGlobalVisibleRect(bigWaitScanRect)
            val smallWaitScanRect = Rect()
            findViewById<ImageView>(R.id.image_add_bluetooth_scan_small).getGlobalVisibleRect(smallWaitScanRect)

            val bigWaitScanTextRect = Rect()
            findViewById<TextView>(R.id.text_tip).getGlobalVisibleRect(bigWaitScanTextRect)
            val smallWaitScanTextRect = Rect()
            findViewById<TextView>(R.id.text_tip_small).getGlobalVisibleRect(smallWaitScanTextRect)


            // Moves the large icon's center onto the small icon's center. For example, centers at
            // x=540 and x=120 give a translationX of -420.
            val translateXAnim = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.image_add_bluetooth_scan),
                "translationX",
                0f,
                smallWaitScanRect.centerX() - bigWaitScanRect.centerX().toFloat()
            )
            val translateYAnim = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.image_add_bluetooth_scan),
                "translationY",
                0f,
                smallWaitScanRect.centerY() - bigWaitScanRect.centerY().toFloat()
            )

            // Shrinks the icon to a tenth of its size while it moves, so it ends up about as small
            // as the header icon.
            val scaleXAnim = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.image_add_bluetooth_scan),
                "scaleX",
                1f,
                0.1f
            )
            val scaleYAnim = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.image_add_bluetooth_scan),
                "scaleY",
                1f,
                0.1f
            )


            val translateXTextAnim = ObjectAnimator.ofFloat(
                findViewById<TextView>(R.id.text_tip),
                "translationX",
                0f,
                smallWaitScanTextRect.centerX() - bigWaitScanTextRect.centerX().toFloat()
            )
            val translateYTextAnim = ObjectAnimator.ofFloat(
                findViewById<TextView>(R.id.text_tip), "translationY",
                0f, smallWaitScanTextRect.centerY() - bigWaitScanTextRect.centerY().toFloat()
            )

            val scaleXTextAnim = ObjectAnimator.ofFloat(
                findViewById<TextView>(R.id.text_tip),
                "scaleX",
                1f,
                0.86f
            )
            val scaleYTextAnim = ObjectAnimator.ofFloat(
                findViewById<TextView>(R.id.text_tip),
                "scaleY",
                1f,
                0.86f
            )

            // Fades the tip text from the normal color to the hint color, with ArgbEvaluator
            // interpolating the packed ARGB ints.
            val colorAnim = ObjectAnimator.ofObject(
                findViewById<TextView>(R.id.text_tip),
                "textColor",
                ArgbEvaluator(),
                ContextCompat.getColor(this, R.color.color_text_normal),
                ContextCompat.getColor(this, R.color.color_text_hint)
            )

            val animSet = AnimatorSet()
            animSet.playTogether(
                translateXAnim,
                translateYAnim,
                scaleXAnim,
                scaleYAnim,
                translateXTextAnim,
                translateYTextAnim,
                scaleXTextAnim,
                scaleYTextAnim,
                colorAnim
            )
            // All nine animators run together for 800 ms, easing in and out.
            animSet.duration = 800
            animSet.interpolator = AccelerateDecelerateInterpolator()
            animSet.addListener(object : Animator.AnimatorListener {
                // At the start the not-found hint is hidden, the spinning is stopped and the list
                // is hidden, so nothing overlaps while the header moves.
                override fun onAnimationStart(animation: Animator?) {
                    if (findViewById<TextView>(R.id.text_bluetooth_not_found).visibility ==
                        View.VISIBLE
                    ) findViewById<TextView>(R.id.text_bluetooth_not_found).visibility =
                        View.GONE
                    mRotateAnim?.cancel()
                    findViewById<RecyclerView>(R.id.rv_ble_product).visibility = View.GONE
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Spinning restarts on the shrunk icon from the saved angle, and the list is
                    // then shown. The check on the list being GONE means this runs once per
                    // transformation.
                    if (findViewById<RecyclerView>(R.id.rv_ble_product).visibility
                        == View.GONE
                    ) {
                        if (mRotateAnim?.isRunning != true) {
                            mRotateAnim = startRotateAnim(
                                findViewById<ImageView>(R.id.image_add_bluetooth_scan),
                                mRotateValue
                            )
                        }
                        findViewById<RecyclerView>(R.id.rv_ble_product).visibility =
                            View.VISIBLE
                    }

                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationRepeat(animation: Animator?) {}

            })
            animSet.start()


        }, 300)

    }


    /**
     * Spins the view one full turn every 2000 ms forever, starting at startValue. Each frame
     * stores the current angle in mRotateValue, so a later call resumes where the last one
     * stopped. For example, cancelled at 90° it next runs from 90° to 450°. The caller must keep
     * the returned animator to cancel it.
     */
    fun startRotateAnim(view: View, startValue: Float): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(view, "rotation", startValue, startValue + 360f)
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.duration = 2000
        animator.addUpdateListener { anim -> mRotateValue = anim.animatedValue as Float }
        animator.start()
        return animator
    }


    override fun onBackPressed() {
        // After the default back handling, the scan is stopped and BluetoothResetActivity is
        // closed through ActivityManager as well.
        super.onBackPressed()
        vm.stopScan()
        ActivityManager.getManager().CloseActivity(BluetoothResetActivity::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the endless rotation so it stops updating the view and mRotateValue after
        // destruction, then lets the view model release its resources.
        mRotateAnim?.cancel()
        vm.release()
    }


}
