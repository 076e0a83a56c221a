/*
 * Holds a version-check request and exposes the repository's reply. Calling versionCheck swaps in
 * a new request, and versionCheckLiveData follows the LiveData that Repository.versionCheck
 * returns for it.
 */
package com.quamero.jalnovan.ui.version

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class SettingViewModel : ViewModel() {

    /**
     * Re-read from Repository on every access, not cached.
     */
    val token get() = Repository.getToken()

    private val versionCheck = MutableLiveData<RequestEntity>()

    fun versionCheck(requestEntity: RequestEntity) {
        versionCheck.value = requestEntity
    }

    val versionCheckLiveData = Transformations.switchMap(versionCheck) {
        Repository.versionCheck(it)
    }

    /** Callers read both token and getToken(). */
    @JvmName("tokenValue")
    fun getToken() = token
}
