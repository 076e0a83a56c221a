/*
 * Mutable record of one open-platform API call, with constant labels naming each API call.
 */
package com.quamero.jalnovan.entity

class OpenApiEntity {
    var id: Long = 0;

    //JT运单编号
    var waybillId: String? = null;

    //开放平台应用Key
    var appId: String? = null;

    //开放平台应用密钥
    var appSecureCode: String? = null;

    //调用接口名称
    var apiName: String? = null;

    //授权账号
    var account: String? = null;

    //请求时间
    var createTime: String? = null;

    //请求的环境
    var environment: String? = null;

    //响应码
    var resultCode: String? = null;

    //响应信息
    var resultMsg: String? = null;

    /**
     * The companion is named APINAME, so each label is reachable as OpenApiEntity.INIT or
     * OpenApiEntity.APINAME.INIT.
     */
    companion object APINAME{
        const val INIT = "init(初始化)";
        const val AUTH = "auth(授权)";
        const val START = "start(开始)";
        const val PAUSE = "pause(暂停定位)"
        const val RESTART = "restart(重新定位)"
        const val SEND = "send(发送定位)"
        /**
         * The END label's text begins with stop, not end.
         */
        const val END = "stop(结束)"
    }
}
