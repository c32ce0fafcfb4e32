/*
 * Saves the chosen Locale through AppLanguageUtils.setSettingLanguage and only then posts it to
 * changeLanguageLiveData, so observers hear of it after the setting is stored.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.utils.AppLanguageUtils
import java.util.Locale

class LanguageViewModel : BaseViewModel() {

    val changeLanguageLiveData = MutableLiveData<Locale>()

    fun changeLanguage(locale: Locale) {
        AppLanguageUtils.setSettingLanguage(locale)
        changeLanguageLiveData.postValue(locale)
    }

}
