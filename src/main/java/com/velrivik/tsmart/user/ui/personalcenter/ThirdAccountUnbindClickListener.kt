/*
 * Shows a confirmation dialog when tapped. Nothing is unbound until the right button is pressed,
 * and each button first dismisses the dialog. Confirming gets AccountAndSafeVM scoped to the
 * activity and calls unbindThirdAccount with the account type from info. The outcome therefore
 * reaches the screen only through that view model's unbindResult and its loading and error
 * handling.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.ThirdUserInfo
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.AccountAndSafeVM

/**
 * Confirm-unbind button: asks first, then unbinds the account through the screen's view model.
 */
class ThirdAccountUnbindClickListener(
    private val info: ThirdUserInfo,
    private val activity: ActivityUnbindThirdAccount
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val entity = DialogCommonEntity()
        entity.title = activity.getString(R.string.user_unbind_confirm_title)
        entity.titleSize = 18
        entity.titleColor = ContextCompat.getColor(activity, R.color.color_text_normal)
        // Tapping outside the dialog closes it the same way Cancel does, so no unbind request is
        // made.
        entity.canceledOnTouchOutside = true
        entity.msg = activity.getString(R.string.user_unbind_confirm_msg)
        entity.msgColor = ContextCompat.getColor(activity, R.color.color_text_hint)
        entity.msgGravity = Gravity.CENTER
        entity.msgSize = 14
        entity.leftBtnText = activity.getString(R.string.user_cancel)
        entity.leftTextColorRes = R.color.color_text_hint
        // The cancel path only closes the dialog and never touches the view model.
        entity.leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
        entity.rightBtnText = activity.getString(R.string.user_unbind_confirm)
        entity.rightTextColorRes = R.color.color_text_garnet
        entity.rightClick = View.OnClickListener {
            // The dialog is closed before the request starts, so the view model's loading
            // indicator is what the user sees next.
            DialogUtil.dismissDialog()
            // The same instance BaseActivity made for the screen (its vm field is protected).
            ViewModelProviders.of(activity)[AccountAndSafeVM::class.java].unbindThirdAccount(info.type)
        }
        DialogUtil.showCommonTipDialog(activity, entity)
    }
}
