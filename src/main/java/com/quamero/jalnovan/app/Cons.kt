package com.quamero.jalnovan.app

/**
 * 应用常量：服务地址取自系统属性 jalnovan.server.url（默认本机回环地址），
 * 以及位置上报（LocationOpenApi）的运行状态。
 */
object Cons {
    /** Retrofit baseUrl; must end with "/". */
    val WEBSERVICE_URL: String = System.getProperty("jalnovan.server.url", "http://127.0.0.1:18080/")!!
        .let { if (it.endsWith("/")) it else "$it/" }

    /** 位置上报 SDK 是否已调用（开始/发送中） */
    var LOCATION_OPENAPI_INVOKE: Boolean = false

    /** 上次发送位置的时间（毫秒），0 表示未发送 */
    var LOCATION_SEND_TIME: Long = 0L
}
