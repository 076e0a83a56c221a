package com.quamero.jalnovan.logic.model

/**运输证识别
 */
data class TransportLicenseResult(

    val transportlicenseno: String?,
    //运输证有效开始日期
    val transportlicensestarttime: String?,
    //运输证有效结束日期
    val transportlicenseendtime: String?
)
