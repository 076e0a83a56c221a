/*
 * Holds one waybill as a plain mutable record covering route, cargo, vehicle, driver, pricing,
 * payment and delivery proof, which callers fill and read directly. Two nested objects supply
 * integer codes: STATU for the status field and Type for waybill list categories. No field is
 * validated or derived from another, so callers must keep related fields consistent themselves.
 * Being Serializable, an instance can go through Java serialization along with whatever state
 * BaseObject holds.
 */
package com.quamero.jalnovan.entity

import java.io.Serializable

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding, removing
 * or retyping a field makes previously serialized instances fail to deserialize.
 */
class UWaybill : BaseObject(), Serializable {
    /**
     * Codes run from 0 to 9 in declaration order and are const val, so they can serve directly as
     * when branches on the status field; for example, a status of 5 matches YSD_STATUS.
     */
    object STATU {
        /**
         * 待接单
         */
        const val CJYD_STATUS = 0
        /**
         * 已退单（货主支持退单除此状态之外）
         */
        const val QX_STATUS = 1
        /**
         * 待装车
         */
        const val BZJ_STATUS = 2
        /**
         * 待配送
         */
        const val YJD_STATUS = 3
        /**
         * 已提货
         */
        const val KSPS_STATUS = 4
        /**
         * 已签收
         */
        const val YSD_STATUS = 5
        /**
         * 已卸货
         */
        const val YQS_STATUS = 6
        /**
         * 已接收
         */
        const val YJS_STATUS = 7
        /**
         * 已完成
         */
        const val YWC_STATUS = 8
        /**
         * 已打款
         */
        const val YDK_STATUS = 9
    }

    /**
     * These codes are not contiguous: there is no 2, and GRAB_ORDER (4) is declared after
     * BIDDING_PRICE (5), so range checks must go by value, not by source order.
     */
    object Type {
        /**
         * 未完成(包含【待接单】、【待装车】、【待配送】、【在途】等状态)
         */
        const val INCOMPLETE = 0
        /**
         * 已完成（包含【已接收】、【待支付】）
         */
        const val COMPLETED = 1
        /**
         * 今日运单
         */
        const val TODAY_WAYBILL = 3
        /**
         * 竞价订单（司机）
         */
        const val BIDDING_PRICE = 5
        /**
         * 抢单
         */
        const val GRAB_ORDER = 4
    }

    var waybillid: String? = null

    var id: Int? = null

    var type: Int? = null

    var publisherid: Int? = null                  //货主id
    var orderprice: Double? = null                //货主运费金额
    var carAskType: String? = null
    var carload: String? = null             //车载重
    var carlength: String? = null           //车长
    var cargoweight: Double? = null           //运输量
    var assignWeight: Double? = null
    var onshipWeight: Double? = null
    var unloadurl: String? = null           //卸货凭证图片地址
    var unloadmsg: String? = null           //卸货消息
    var unloadtime: String? = null           //卸货时间
    var ucreditid: Double? = null             //信用额度id
    var driverid: Long? = null             //司机id
    var drivername: String? = null           //司机名称
    var drivermobile: String? = null         //司机手机号
    var carid: Long? = null              //车辆信息id
    var carnumber: String? = null           //车辆牌照
    var consigneename: String? = null        //收货人名称
    var consigneephone: String? = null       //收货人手机号
    var shippername: String? = null
    var shipperphone: String? = null
    var ordertype: Int? = null
    var ordertimes: Int? = null
    var obtainprice: Double? = null           //司机运费金额
    var drivepullprice: Double? = null
    var fromlocation: String? = null         //起运地址
    /**
     * Coordinates for both endpoints are stored as strings, so callers must parse them to numbers
     * and handle a null or blank value before any map or distance calculation.
     */
    var fromlong: String? = null           //起运地址经度
    var fromlat: String? = null            //起运地址纬度
    var tolocation: String? = null           //卸货地址
    var tolong: String? = null             //卸货地址经度
    var tolat: String? = null              //卸货地址纬度
    var goodid: Int? = null              //货物id
    /**
     * goodname and goodsname are independent fields with the same meaning in their comments;
     * setting one does not update the other, so read whichever one the data source filled.
     */
    var goodname: String? = null            //货物名称
    var goodsname: String? = null           //货物名称
    var fromprovince: String? = null         //始发地省份
    var fromcity: String? = null             //始发地城市
    var fromarea: String? = null             //始发地区县
    var fromareaid: String? = null
    var toprovince: String? = null           //目的地省份
    var tocity: String? = null               //目的地城市
    var toarea: String? = null               //目的地区县
    var toareaid: String? = null
    var status: Int? = null                  //运单状态 0:待接单 1：已退单 2：待装车 3:待配送 4：已提货 5：已签收 6：已卸货 7：已接收 8：已完成
    var revocationstate: Int? = null         //运单撤销状态

    /**
     * Time values such as createtime, pickuptime and signtime are raw strings, so ordering or
     * comparing them requires parsing with a format agreed with the data source.
     */
    var createtime: String? = null
    var estimatedtime: String? = null        //预计到达时间
    var alctcode: String? = null             //阿罗快捷金额配置编码
    var alctunloadmsg: String? = null        //阿罗快捷卸货消息
    var alctsecret: String? = null           //阿罗快捷secretkey，回款校验
    var syncalctmsg: String? = null          //同步支付结果消息
    var leaderid: Int? = null                //领导Id
    var parentid: Int? = null                //父Id
    var tax: Double? = null                  //税点
    var clearingtime: String? = null         //结算时间
    var remarks: String? = null              //备注
    var distance: Double? = null             //距离米为单位
    var oilratio: Double? = null             //油卡的默认比例
    var etcprice: Double? = null             //ETC
    var oilprice: Double? = null             //油钱
    var driverprice: Double? = null          //司机运费
    var adminprice: Double? = null           //系统运费
    var isoil: Int? = null                   //是否开油卡或使用余油量
    var payname: String? = null              //余油量的用途
    var payaccount: String? = null
    var paybank: String? = null              //油卡类型
    var paytime: String? = null              //添加油卡时间
    var is0nlinebanking: Int? = null         //是否网银转账
    var serialnumber: String? = null         //单号
    var jindiecode: String? = null
    var contractnum: String? = null
    var receiptno: String? = null
    var alctShipmentCode: String? = null     //阿罗快捷code更新金额
    var canceltime: String? = null           //取消时间
    var isunload: Int? = null                //是否卸货
    var receivetime: String? = null          //接单时间
    var hwjz: Double? = null                 //货物净重
    var invoiced: Int? = null                //是否发票
    var isrefund: Int? = null                //是否已被退单 0:常态 1:已被退单
    var antimsg: Int? = null

    var zijinurl: String? = null
    var podurl: String? = null
    var goodsdescribe: String? = null
    var isdrivershowprice: Int? = null  //关闭后司机不显示给货主的加价和原价的差价数
    var ischangeprice: Int? = null
    var pickupmsg: String? = null            //司机取货码
    var pickuptime: String? = null           //司机取货时间
    var pickupurl: String? = null            //提货凭证图片地址
    var drivercardid: String? = null         //司机身份证
    var ispickup: Int? = null                //是否司机标记取货

    /**
     * Unlike most fields, j_count is non-null and starts at 0, so a value that was never set
     * cannot be told apart from a real zero.
     */
    var j_count: Int = 0
    var ispod: Int? = null  //是否上传回单
    var upimagetime: String? = null
    var upimagemsg: String? = null
    var signtime: String? = null          // 签收时间

    //开票金额
    var taskid: Long? = null
    var taskprice: Double? = null
    var taskunit: String? = null
    /**
     * billPrice also defaults to 0.0 instead of null, and nothing here computes it from taskprice,
     * so callers must set it.
     */
    var billPrice: Double = 0.0     //开票的 总金额

    var carUseType: Int? = null         //用车类型
    var carUserCount: Int? = null
    var alctkey: String? = null
    var evaluateId: Long? = null          //运费评价id
    /**
     * driverPayStatus, refundStatus and ownerPayStatus each use 0 for none and 1 or 2 for offline
     * or online; they are separate fields, and nothing keeps them in step.
     */
    var driverPayStatus: Int? = null       //货主运费支付状态 0未支付 1线下支付 2线上支付
    var refundStatus: Int? = null         //货主运费退款状态 0未退款 1线下退款 2线上退款
    var companyid: Int? = null            //认证id
    var companyname: String? = null       //所属公司名称
    var packagingMethod: String? = null
    var companyRechargeid: Long? = null   //公司运费使用的充值记录
    var striveDeposit: Double? = null     //抢单保证金
    var views: Long? = null               //浏览量
    var ownerPayStatus: Int? = null        //货主运费支付状态 0:未支付货款 1：线下支付货款 2：线上支付货款

    var customername: String? = null           //货主公司名称
    var pickupPoundWeightUrl: String? = null   //过磅所需要的图片

    var driverPriceType: Int? = null
    var loadEarliestTime: String? = null
    var loadLatestTime: String? = null

    //配送中实际结算的重量
    var finishWeight: Double? = null

    /**
     * Neither code is restricted here, so any integer or null can be stored and callers must check
     * the range themselves.
     */
    var businesstype: Int? = null //运输类型
    var insureStatus: Int? = null //是否购买货运险
    var publishTime:String? = null
}
