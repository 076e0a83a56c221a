package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.WithdrawnMainResult
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun getWithdrawnMainInfo(
    requestEntity: RequestEntity
): Result<WithdrawnMainResult> = coroutineScope {
    // Each async is awaited immediately, so the bank-card request finishes before the daitixian
    // request starts.
    val bankResponse = async {
        AppNetWork.getBankCardList(requestEntity.headers)
    }.await()
    val dtxResponse = async {
        AppNetWork.daitixian(requestEntity.headers, requestEntity.map)
    }.await()

    // Both calls must answer code 0. A null from either call gives one shared failure that does
    // not say which call failed; another code fails with that answer's msg.
    if (bankResponse != null && dtxResponse != null && bankResponse.code == 0 && dtxResponse.code == 0){
        Result.success(
            WithdrawnMainResult(
                bankResponse.data,
                dtxResponse.data.records
            )
        )
    }else{
        Result.failure(RuntimeException(listOfNotNull(bankResponse, dtxResponse).firstOrNull { it.code != 0 }?.msg ?: "response  is null"))
    }
}
