/*
 * Serializable data holder for one submitted question: who sent it, its type, text and image, when
 * and by whom it was handled, and two integer state fields.
 */
package com.quamero.jalnovan.entity

import java.io.Serializable

data class SuggEntity(
    var id: Int = 0,
    var mobile: String? = null,
    var questiontype: String? = null,
    var questioncontent: String? =null,
    var imgurl: String? =null,
    var creattime: String? =null,
    var dealtime: String? =null,
    var dealuser: String? =null,
    var dealmsg: String? =null,
    var statu: Int = 0,
    var followUp: Int=0
):Serializable
