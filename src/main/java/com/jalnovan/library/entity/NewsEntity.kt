package com.jalnovan.library.entity

import java.io.Serializable

/** A news item of the news list; url is opened in the details screen. */
class NewsEntity(var title: String? = null, var source: String? = null, var publishTime: String? = null,
                 var url: String? = null) : Serializable
