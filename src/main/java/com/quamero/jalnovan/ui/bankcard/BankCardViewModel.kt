/*
 * Holds the state and network requests behind the bank-card screens: the bank-name list, card
 * image upload, adding and deleting cards, the card list, Alipay accounts and user info. A screen
 * calls one of the request methods, which stores a RequestEntity in a private trigger; the
 * matching LiveData reacts through Transformations.switchMap by calling the Repository, and
 * observers receive a Result. Plain fields keep the screen's selections and loaded lists between
 * those calls, and the stored user and token are read from the Repository.
 */
package com.quamero.jalnovan.ui.bankcard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.entity.BankNameEntity
import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.UpLoadImgResponse

class BankCardViewModel : ViewModel() {
    /**
     * Each trigger holds only the latest request; its value is read only by the matching switchMap
     * below.
     */
    private val allBankNames = MutableLiveData<RequestEntity>()
    private val uploadBankImg = MutableLiveData<RequestEntity>()
    private val addBanlCard = MutableLiveData<RequestEntity>()
    private val getBankCardList = MutableLiveData<RequestEntity>()
    private val delCard = MutableLiveData<RequestEntity>()
    private val addAlipayAccount = MutableLiveData<RequestEntity>()
    private val userInfoRequest = MutableLiveData<RequestEntity>()

    /**
     * Setting value must happen on the main thread, and each call starts the request again even
     * when the entity equals the previous one, because LiveData does not skip equal values.
     */
    fun addAlipayAccount(requestEntity: RequestEntity) {
        addAlipayAccount.value = requestEntity
    }

    fun getUserInfo(requestEntity: RequestEntity) {
        userInfoRequest.value = requestEntity
    }

    fun addCard(requestEntity: RequestEntity) {
        addBanlCard.value = requestEntity
    }

    fun bankCardList(requestEntity: RequestEntity) {
        getBankCardList.value = requestEntity
    }

    fun delCardByid(requestEntity: RequestEntity) {
        delCard.value = requestEntity
    }

    fun getBankNamesList(requestEntity: RequestEntity) {
        allBankNames.value = requestEntity
    }

    fun uploadBankImg(requestEntity: RequestEntity){
        uploadBankImg.value = requestEntity
    }

    /**
     * switchMap calls the Repository only once a request has been set and the result is observed;
     * a newer request replaces the earlier source, so an older response stops reaching observers.
     */
    val userLiveData: LiveData<Result<ResponseEntity<UDriver>>> = Transformations.switchMap(userInfoRequest){
        Repository.getUserInfo(it)
    }
    val bankNamesLiveData: LiveData<Result<ResponseEntity<List<BankNameEntity>>>> = Transformations.switchMap(allBankNames) {
        Repository.getBankNames(it)
    }
    val addBanlCardLiveData: LiveData<Result<ResponseEntity<String>>> = Transformations.switchMap(addBanlCard) {
        Repository.addBanlCard(it)
    }
    val addAlipayAccountLiveData: LiveData<Result<ResponseEntity<String>>> = Transformations.switchMap(addAlipayAccount) {
        Repository.addAlipayAccount(it)
    }
    val bankCardListLivedata: LiveData<Result<ResponseEntity<List<BankCardEntity>>>> = Transformations.switchMap(getBankCardList) {
        Repository.getBankCardList(it)
    }

    val delCardLiveData: LiveData<Result<ResponseEntity<String>>> =  Transformations.switchMap(delCard) {
        Repository.delCard(it)
    }

    val uploadBankImgLiveData: LiveData<Result<ResponseEntity<UpLoadImgResponse>>> =  Transformations.switchMap(uploadBankImg) {
        Repository.upLoadBankImg(it)
    }

    /**
     * Returns the stored user at once, unlike getUserInfo(requestEntity), whose result arrives
     * through userLiveData.
     */
    fun getUserInfo(): UDriver = Repository.getUserInfo()

    fun setUserInfo(diever: UDriver) {
        Repository.setUserInfo(diever)
    }

    fun getToken(): String = Repository.getToken()

    var userName: String? = null

    var hasGotToken = false

    var bankList: ArrayList<BankNameEntity> = ArrayList()

    val bankNames = ArrayList<String>()

    val mList = ArrayList<BankCardEntity>()

    var mBankEntity: BankCardEntity? = null

    val SFZ_Z = 0x01
    val SFZ_F = 0x02
    val BANKIMG = 0x03

    /**
     * Starts at -1, which matches none of SFZ_Z, SFZ_F or BANKIMG.
     */
    var selectType = -1

    val bankMap: MutableMap<String, String> = mutableMapOf()

    var paramsMap : MutableMap<String,String> = mutableMapOf()

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()

    /** The driver shown on the add-card screen; starts as the stored user. */
    @get:JvmName("userInfoValue") @set:JvmName("userInfoAssign")
    var userInfo: UDriver = Repository.getUserInfo()
}
