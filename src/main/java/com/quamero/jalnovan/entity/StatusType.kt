package com.quamero.jalnovan.entity

/**
 * Codes run 0 to 3 with no gaps; const values are inlined where they are used.
 */
object StatusType {

    //未完成
    const val WWC_STATUS = 0
    //已完成
    const val YWC_STATUS = 1
    //已取消
    const val YQX_STATUS = 2
    //今日
    const val TODAY_STATUS = 3
}
