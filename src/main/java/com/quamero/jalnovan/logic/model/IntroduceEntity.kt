/*
 * Holds one introduction record: text content, an image path and a video reference.
 */
package com.quamero.jalnovan.logic.model

data class IntroduceEntity(
    val id: Int,
    val content: String,
    val imgpath: String,
    val video: String
) {
}
