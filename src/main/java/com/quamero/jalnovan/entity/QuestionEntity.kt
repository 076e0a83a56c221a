/*
 * Serializable quiz question holding its answer, a shown flag, and the user's answer.
 */
package com.quamero.jalnovan.entity

import java.io.Serializable

/**
 *
 * Define: (题目实体)
 */
class QuestionEntity(var question: String,var answer: String,var isShowed: Boolean) : Serializable {
    var id: Int = 0
    var userAnser:String?=null
    var isAnswerTure:Int=0
}
