package com.velrivik.tsmart.user.vm

import com.velrivik.base.BaseViewModel

/**
 * Base of the account screens' view models (LoginVM). It adds nothing to BaseViewModel that the
 * screens here use: toasts and loading come from BaseViewModel.
 */
open class SmsCodeViewModel : BaseViewModel()
