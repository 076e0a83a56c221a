/*
 * Holds one feedback entry: the question and its type, contact mobile and image link, plus the
 * handling message, time and handler id, with times and flags kept as strings.
 */
package com.quamero.jalnovan.logic.model

data class PartyFeedback (
    val createTime: String,
    val dealMsg: String,
    val dealTime:String,
    val dealUserId: Int,
    val delFlag:String,
    val id:Int,
    val imgUrl:String,
    val mobile: String,
    val questionContent:String,
    val questionType: String,
    val source: Int,
    val state:String,
    val userId: Int,
    val acceptFlag:String
)
