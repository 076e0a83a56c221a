/*
 * Immutable value of a title, message text and integer type, compared field by field.
 */
package com.quamero.jalnovan.logic.model

data class ForumEntity (val title:String,val msg:String,val type:Int)
