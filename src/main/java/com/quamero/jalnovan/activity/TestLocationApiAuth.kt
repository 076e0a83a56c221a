/*
 * Provides a test screen that drives the location SDK by hand for one chosen account and one
 * chosen waybill. initView seeds both from index 0 of a WlhyDataTest instance, and the two popups
 * replace them by list position. The buttons run auth, start, stop, pause and clear against
 * whatever is selected at the moment of the click. Every action and every auth callback appends to
 * one shared StringBuffer, and setResultText copies the whole buffer into the result view, so
 * output piles up for the life of the screen.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.entity.WlhyAccount
import com.quamero.jalnovan.utils.LocationSDKUtils
import com.quamero.jalnovan.utils.WlhyDataTest
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import org.jetbrains.anko.startActivity

class TestLocationApiAuth : BaseActivity() {
    /**
     * Both lateinit fields are set in initView before any listener is attached, so a click can
     * always read them.
     */
    lateinit var wlhy: WlhyAccount
    lateinit var uWaybill: UWaybill
    var dataTest = WlhyDataTest()
    /**
     * Never cleared, and entries are appended back to back with no separator, so the result view
     * shows the full run-on history of this screen.
     */
    val sbf = StringBuffer()

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<TestLocationApiAuth>()
            // Slide-in pair; the back handler in initMenu plays the mirrored pair on exit.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    private fun doAuth(wlhy: WlhyAccount) {
        // Null account fields become empty strings, so auth always gets four non-null strings.
        val androidappid = wlhy.androidappid ?: ""
        val androidappsecurecode = wlhy.androidappsecurecode ?: ""
        val account = wlhy.account ?: ""
        val environment = wlhy.environment ?: ""
        LocationOpenApi.auth(this, androidappid, androidappsecurecode, account, environment, object : OnResultListener {
            // Both callbacks append to sbf and then refresh the view; on success the size of the
            // returned list is printed, or null if the list itself is null.
            override fun onSuccess(mutableList: List<ShippingNoteInfo>?) {
                sbf.append("${wlhy.belongedsystemname} $environment SDK Auth成功！") // 鉴权成功了！
                        .append("size=${mutableList?.size}")
                setResultText()
            }

            override fun onFailure(errorCode: String, errorMsg: String) {
                sbf.append("${wlhy.belongedsystemname}SDK Auth失败：") // 鉴权失败了！
                        .append("errorCode =$errorCode")
                        .append(";errorMsg=$errorMsg")
                setResultText()
            }
        })
    }

    private fun doStart() {
        sbf.append("SDK doStart")
        setResultText()
        // Uses the account and waybill selected at this moment, so a popup choice made earlier
        // changes what the next start sends.
        LocationSDKUtils.start(this, uWaybill, wlhy)
    }

    private fun doStop() {
        sbf.append("SDK doStop")
        setResultText()
        LocationSDKUtils.stop(this,"停止定位",uWaybill, wlhy)
    }

    private fun doPause() {
        sbf.append("SDK doPause")
        setResultText()
    }

    private fun doClear() {
        sbf.append("SDK doClear")
        setResultText()
        // Wipes every key in the location_app_sp preferences file; apply persists asynchronously,
        // and the status text is already shown before the clear runs.
        getSharedPreferences("location_app_sp", Context.MODE_PRIVATE).edit().clear().apply()
    }


    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    private fun initMenu() {
        titleMenu("测试SDK", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }

    private fun initView() {
        // Index 0 defaults keep the lateinit fields valid even if the user never opens a popup.
        wlhy = dataTest.getItemByIndex(0)
        findViewById<TextView>(R.id.tv_select).text = wlhy.belongedsystemname
        uWaybill = dataTest.getWaybillByIndex(0)
        findViewById<TextView>(R.id.tv_select_waybill).text = uWaybill.waybillid


        findViewById<TextView>(R.id.tv_select).setOnClickListener {
            showSelectView()
        }

        findViewById<TextView>(R.id.tv_select_waybill).setOnClickListener {
            showSelectWaybillView()
        }

        findViewById<Button>(R.id.btn_auth).setOnClickListener {
            wlhy?.let { it1 -> doAuth(it1) }
        }

        findViewById<Button>(R.id.btn_start).setOnClickListener {
            doStart()
        }

        findViewById<Button>(R.id.btn_stop).setOnClickListener {
            doStop()
        }

        findViewById<Button>(R.id.btn_pause).setOnClickListener {
            doPause()
        }

        findViewById<Button>(R.id.btn_clear).setOnClickListener {
            doClear()
        }
    }

    private fun setResultText() {
        // Rewrites the whole text from the buffer on each call rather than appending, so the view
        // always matches sbf exactly.
        findViewById<TextView>(R.id.tv_result).text = sbf.toString()
    }

    private fun showSelectView() {
        XPopup.Builder(this)
                .isDestroyOnDismiss(true)
                .maxHeight(800)
                .asCenterList("选择公司", dataTest.nameArrays, null, 0, object : OnSelectListener {
                    // The popup position indexes straight into dataTest, so nameArrays must list
                    // accounts in the same order that getItemByIndex returns them.
                    override fun onSelect(position: Int, text: String?) {
                        //保存选中的账号
                        wlhy = dataTest.getItemByIndex(position)
                        findViewById<TextView>(R.id.tv_select).text = wlhy.belongedsystemname
                    }
                })
                .show()
    }

    private fun showSelectWaybillView() {
        XPopup.Builder(this)
                .isDestroyOnDismiss(true)
                .maxHeight(800)
                .asCenterList("选择运单", dataTest.waybillIds, null, 0, object : OnSelectListener {
                    // Same rule as the account popup: waybillIds must be ordered like
                    // getWaybillByIndex for the chosen waybill to match its label.
                    override fun onSelect(position: Int, text: String?) {
                        //保存选中的运单
                        uWaybill = dataTest.getWaybillByIndex(position)
                        findViewById<TextView>(R.id.tv_select_waybill).text = uWaybill.waybillid
                    }
                })
                .show()
    }


    override fun init() {
        initMenu()
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because initView and getTitleMenu look up views with
        // findViewById.
        setContentView(R.layout.activity_test_location)
        init()
    }
}
