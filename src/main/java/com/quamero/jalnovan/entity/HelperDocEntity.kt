/*
 * Mutable help document record whose text fields are nullable and default to null, while numeric
 * fields default to zero.
 */
package com.quamero.jalnovan.entity

data class HelperDocEntity(
        var id: Int = 0,
        var title: String?=null,
        var content: String?=null,
        var createtime:String?=null,
        var updatetime:String?=null,
        var doctype:Int=0,
        var isrelease:Int=0,
        var url:String?=null
)
