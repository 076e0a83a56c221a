/*
 * Builds fixed menu entries for the app's screens, each ItemEntity pairing a display label with an
 * Android resource id for its icon. The companion object's functions and computed properties each
 * allocate and fill a new list in a set order on every call, so no state is shared between calls.
 * A caller may change the list it receives without affecting any later caller. Two lists hold
 * other model types, AboutCloudPartyItem and IntegralTaskEntity, and the last is filled from a
 * TopicCount argument rather than constants.
 */
package com.quamero.jalnovan.entity

import com.quamero.jalnovan.R
import com.quamero.jalnovan.logic.model.AboutCloudPartyItem
import com.quamero.jalnovan.logic.model.IntegralTaskEntity
import com.quamero.jalnovan.logic.model.TopicCount

/**
 * Both fields are var, so a caller can rename an entry or swap its icon after creation; src holds
 * an R.mipmap or R.drawable id, not a loaded image.
 */
class ItemEntity(var name: String, var src: Int)  {

    companion object {
        /**
         * 司机借口丰富的信息内容（第一个横书条，周边、合同）
         */
        @JvmStatic
        fun getDriverItemDatas1(): ArrayList<ItemEntity> {
            // Insertion order is the list order, giving 周边 at index 0 and 合同 at index 1.
            val itemDatas = ArrayList<ItemEntity>()
            itemDatas.add(ItemEntity("周边", R.mipmap.icon_zb_new))
            itemDatas.add(ItemEntity("合同", R.mipmap.icon_dzht_new))

            return itemDatas
        }


        @JvmStatic
        fun getDriverItemDatas2(): ArrayList<ItemEntity> {
            // Six entries in display order, from 加油 at index 0 to 商店 at index 5.
            val itemDatas = ArrayList<ItemEntity>()
            itemDatas.add(ItemEntity("加油", R.mipmap.icon_jyz_new))
            itemDatas.add(ItemEntity("停车", R.mipmap.icon_tcc_new))
            itemDatas.add(ItemEntity("餐饮", R.mipmap.icon_cy_new))
            itemDatas.add(ItemEntity("住宿", R.mipmap.icon_zs_new))
            itemDatas.add(ItemEntity("汽修", R.mipmap.icon_qcwx_new))
            itemDatas.add(ItemEntity("商店", R.mipmap.icon_shop_new))
            return itemDatas
        }

        /**
         * 司机我的内容项
         */
        val myInfoDatas1: ArrayList<ItemEntity> get() {
            // A custom getter with no backing field, so each read of myInfoDatas1 builds a new
            // six-entry list and two reads never return the same instance; without @JvmStatic,
            // Java code reaches it through ItemEntity.Companion.
            val myItemDatas = ArrayList<ItemEntity>()
            myItemDatas.add(ItemEntity("钱包", R.mipmap.icon_wdqb_new))
            myItemDatas.add(ItemEntity("车辆", R.mipmap.icon_wdcl_new))
            myItemDatas.add(ItemEntity("运费报表", R.mipmap.img_price_report))
            myItemDatas.add(ItemEntity("消息", R.mipmap.icon_wdxx_new))
            myItemDatas.add(ItemEntity("设置", R.mipmap.icon_xtsz_new))
            myItemDatas.add(ItemEntity("异常运单", R.mipmap.icon_wgkk_yel))

            return myItemDatas
        }

        val myInfoDatas2: ArrayList<ItemEntity> get() {
            val myItemDatas = ArrayList<ItemEntity>()
            myItemDatas.add(ItemEntity("咨询投诉", R.mipmap.icon_zxts_yel))
            myItemDatas.add(ItemEntity("我的客服", R.mipmap.icon_wdkf_new))
            myItemDatas.add(ItemEntity("关于我们", R.mipmap.icon_gywm_new))
            myItemDatas.add(ItemEntity("帮助文档", R.mipmap.icon_helper_doc_new))
            myItemDatas.add(ItemEntity("公告通知", R.mipmap.icon_ggtz_yel))

            return myItemDatas
        }


        /**
         * 获取关于云党部--简介图、功能架构、工作职责、活动规则
         */
        @JvmStatic
        val aboutCloudPartyList: ArrayList<AboutCloudPartyItem> get() {
            // @JvmStatic on this property lets Java call ItemEntity.getAboutCloudPartyList()
            // directly instead of going through Companion.
            var list = ArrayList<AboutCloudPartyItem>()
            list.add(AboutCloudPartyItem("简介图",""))
            list.add(AboutCloudPartyItem("功能架构","https://portal.example/functional-Architecture.html"))
            list.add(AboutCloudPartyItem("工作职责","https://portal.example/operating-duty.html"))
            list.add(AboutCloudPartyItem("活动规则","https://portal.example/Organizing-activities.html"))
            return list
        }

        /**
         * 积分任务列表:党日活动，学习强国
         */
        val integralTask: ArrayList<IntegralTaskEntity> get() {
            // The third argument is 1 for 党日活动 and 2 for 学习强国.
            var list = ArrayList<IntegralTaskEntity>()
            list.add(IntegralTaskEntity("党日活动","参与活动即可获得积分",1))
            list.add(IntegralTaskEntity("学习强国","学习知识、领取积分",2))
            return list
        }

        /**
         * 党建平台的积分相关内容
         */
        fun getPartyIntegralMenus(): ArrayList<ItemEntity> {
            // Each of the three entries takes R.drawable.img_party_build_example as its icon.
            val datas = ArrayList<ItemEntity>()
            datas.add(ItemEntity("积分中心", R.drawable.img_party_build_example))
            datas.add(ItemEntity("积分商城", R.drawable.img_party_build_example))
            datas.add(ItemEntity("积分规则", R.drawable.img_party_build_example))
            return datas
        }

        /**
         * 我的常用
         */
        val partyOftenMenus: ArrayList<ItemEntity> get() {
            // Nine entries, built with arrayListOf() but otherwise filled like the other lists;
            // add order sets the position, from 云报到 at 0 to 我的 at 8.
            var list = arrayListOf<ItemEntity>()
            list.add(ItemEntity("云报到", R.drawable.img_cloud_party_ybd))
            list.add(ItemEntity("云学习", R.drawable.img_cloud_party_yxx))
            list.add(ItemEntity("云活动", R.drawable.img_cloud_party_yhd))
            list.add(ItemEntity("云动态", R.drawable.img_cloud_party_ydt))
            list.add(ItemEntity("云服务", R.drawable.img_cloud_party_yfw))
            list.add(ItemEntity("云排行", R.drawable.img_cloud_party_yph))
            list.add(ItemEntity("云商城", R.drawable.img_cloud_party_ysc))
            list.add(ItemEntity("关于云支部", R.drawable.img_cloud_party_yzb))
            list.add(ItemEntity("我的", R.drawable.img_cloud_party_wd))

            return list
        }


        /**
         * 各个模块显示的数字
         */
        fun getPartyPlatPostMenus(topicCount: TopicCount) : java.util.ArrayList<PartyPlatPostEntity>{
            // Copies three counters from topicCount in a fixed order, topic, likes, then replies,
            // each under its label; if topicCount.topic is 5 and likes is 2, index 0 is 发帖数 with 5
            // and index 1 is 点赞数 with 2. The declared java.util.ArrayList is the same class
            // Kotlin's ArrayList names.
            var datas = ArrayList<PartyPlatPostEntity>()
            datas.add(PartyPlatPostEntity("发帖数",topicCount.topic))
            datas.add(PartyPlatPostEntity("点赞数",topicCount.likes))
            datas.add(PartyPlatPostEntity("评论数",topicCount.replies))
            return datas
        }

    }

}
