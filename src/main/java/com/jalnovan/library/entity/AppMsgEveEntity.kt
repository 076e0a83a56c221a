package com.jalnovan.library.entity

import java.io.Serializable

/** A message of the driver's message list; readStatus 0 = unread, 1 = read. */
class AppMsgEveEntity(var eveTitle: String? = null, var eveContent: String? = null,
                      var createTime: String? = null, var readStatus: Int = 0) : Serializable
