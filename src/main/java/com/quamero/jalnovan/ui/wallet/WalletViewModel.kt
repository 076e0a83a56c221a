/*
 * Balance lookup for the wallet screen. getWalletBalance stores a request, and
 * walletBalanceLiveData switches to whatever Repository.driverAccount returns for that request, so
 * observers only see results for the latest one.
 */
package com.quamero.jalnovan.ui.wallet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class WalletViewModel : ViewModel() {

    val token get() = Repository.getToken()

    /**
     * Plain screen-side index with no logic here; the mIndexGet/mIndexSet wrappers read and write
     * this same field.
     */
    var mIndex = 0

    private val walletBalance = MutableLiveData<RequestEntity>()

    fun getWalletBalance(requestEntity: RequestEntity) {
        walletBalance.value = requestEntity
    }

    val walletBalanceLiveData = Transformations.switchMap(walletBalance) {
        Repository.driverAccount(it)
    }

    /** Callers read both token and getToken(). */
    @JvmName("tokenValue")
    fun getToken() = token

    /* Java-style accessors used by the callers (property getters keep their JVM names). */
    @JvmName("walletBalanceLiveDataGet") fun getWalletBalanceLiveData() = walletBalanceLiveData
    @JvmName("mIndexGet") fun getMIndex() = mIndex
    @JvmName("mIndexSet") fun setMIndex(value: Int) { mIndex = value }
}
