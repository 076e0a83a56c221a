package com.quamero.jalnovan.ui.wallet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class WalletViewModel : ViewModel() {

    val token get() = Repository.getToken()

    var mIndex = 0

    private val walletBalance = MutableLiveData<RequestEntity>()

    fun getWalletBalance(requestEntity: RequestEntity) {
        // Setting value must happen on the main thread. Each call starts a fresh balance lookup
        // through the switchMap below.
        walletBalance.value = requestEntity
    }

    val walletBalanceLiveData = Transformations.switchMap(walletBalance) {
        Repository.driverAccount(it)
    }

}
