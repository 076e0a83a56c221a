/*
 * Holds the state for composing a party forum post and turns two triggers into Repository
 * requests. Calling topiccAdd or uploadImg sets a private MutableLiveData, and the paired
 * switchMap LiveData runs the Repository call again for each new value. selImageList and imageList
 * are plain lists that callers fill.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.AddPartyForumEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.lzy.imagepicker.bean.ImageItem

import java.util.ArrayList

class AddPartyForumViewModel : ViewModel() {

    private val topiccAdd = MutableLiveData<AddPartyForumEntity>()
    private val uploadImg = MutableLiveData<RequestEntity>()

    //选中的图片
    val selImageList = ArrayList<ImageItem>()

    // 设置图片可以选择的最大数
    val maxImgCount = 3

    val imageList = ArrayList<String>()

    val token: String
        get() = Repository.getToken()


    fun topiccAdd(entity: AddPartyForumEntity) {
        topiccAdd.value = entity
    }

    /**
     * Results arrive only while this LiveData is observed, so a value set before observation is
     * sent once an observer attaches.
     */
    val topiccAddLiveData = Transformations.switchMap(topiccAdd) {
        Repository.topicAdd(it)
    }

    fun uploadImg(requestEntity: RequestEntity) {
        uploadImg.value = requestEntity
    }

    val uploadImgLiveData = Transformations.switchMap(uploadImg) {
        Repository.uploadPartyForumImg(it)
    }
}
