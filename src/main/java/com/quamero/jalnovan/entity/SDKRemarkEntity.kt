/*
 * Pairs a code with a remark, and prints them in bracketed form.
 */
package com.quamero.jalnovan.entity

data class SDKRemarkEntity constructor(var code: String, var remark: String) {
    override fun toString(): String {
        // For example, code "E1" with remark "fail" gives "[E1]fail".
        return "[$code]$remark"
    }
}
