/*
 * One callback handles the question bank click, and the other reports a Boolean success result.
 */
package com.quamero.jalnovan.interface_

interface OnQuestionSelectListener {
    fun onQuestionBankClick()
    fun onQuestionSelectResult(success: Boolean)
}
