/*
 * Holds one complaint or suggestion in private fields behind Java-style getters and setters.
 * createTime and reply have getters only, so no method of the class lets outside code set them.
 * Every field may be null, and the detail screen and MySuggAdapter show a null text as blank.
 */
package com.jalnovan.library.entity

import java.io.Serializable

/**
 * A complaint/suggestion: type 1..4 is the category, questionImg the comma-separated uploaded
 * image paths.
 */
class SuggestionEntity : Serializable {
    private var driverId: String? = null
    private var phone: String? = null
    private var type: String? = null
    private var content: String? = null
    private var questionImg: String? = null
    private var createTime: String? = null
    private var reply: String? = null

    fun getDriverId() = driverId
    fun setDriverId(driverId: String?) { this.driverId = driverId }
    fun getPhone() = phone
    fun setPhone(phone: String?) { this.phone = phone }
    fun getType() = type
    fun setType(type: String?) { this.type = type }
    fun getContent() = content
    fun setContent(content: String?) { this.content = content }
    fun getQuestionImg() = questionImg
    fun setQuestionImg(questionImg: String?) { this.questionImg = questionImg }
    fun getCreateTime() = createTime
    fun getReply() = reply
}
