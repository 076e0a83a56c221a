/*
 * Shows one driver's identity-card and driving-license details in a form, taking the record from
 * the fragment arguments. newInstance stores the record under the "entity" key, initView reads it
 * back into cpmttDriverInfo, and initData copies its fields into the views and selects the
 * matching license type in the spinner. When no record is found, an alert offers to clear the
 * stored login values and open the login route.
 */
package com.jalnovan.library.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.utils.SPreference
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.alert

class JalnoVanUserFragment : CBaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(cpmttDriverInfo: CpmttDriverInfo) =
            JalnoVanUserFragment().apply {
                // The record is kept in the arguments Bundle, so it is restored along with the
                // fragment; the key must match the one read in initView.
                arguments = Bundle().apply {
                    putSerializable("entity", cpmttDriverInfo)
                }
            }
    }

    var cpmttDriverInfo: CpmttDriverInfo? = null

    override fun getLayoutId(): Int = R.layout.fragment_jalnovan_user_text

    override fun initView(view: View) {
        cpmttDriverInfo = arguments?.getSerializable("entity") as CpmttDriverInfo
        if (cpmttDriverInfo == null) {
           showMsgView("用户信息为空！")
        }
    }

    private fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    private fun dp2px(context: Context, dipValue: Float): Int {
        val m: Float = context.getResources().getDisplayMetrics().density
        // Scales by screen density and adds 0.5 before truncating, which rounds to the nearest
        // pixel; 36dp at density 3.0 gives 108.5, which becomes 108.
        return (dipValue * m + 0.5f).toInt()
    }

    private var jszlxItems:Array<String>? = null
    override fun initData() {
        // jszlxItems must be assigned here before getlicenseTypePos runs, because that method
        // searches it, and the spinner positions equal this array's indices.
        jszlxItems = resources.getStringArray(R.array.jszlx)
        val adapter = ArrayAdapter(activity as Context, android.R.layout.simple_spinner_item,jszlxItems!!)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.jszlxSpinner).adapter = adapter
        // Moves the dropdown popup 36dp down from its default position, converted to pixels for
        // the current screen.
        requireView().findViewById<Spinner>(R.id.jszlxSpinner).dropDownVerticalOffset = dp2px(activity!!,36f)
        requireView().findViewById<EditText>(R.id.editnum).setText(cpmttDriverInfo?.identityNo)//身份证号码
        requireView().findViewById<EditText>(R.id.editname).setText(cpmttDriverInfo?.name)//姓名
        requireView().findViewById<TextView>(R.id.num_start_name).setText(cpmttDriverInfo?.identityEffectiveStart!!)//身份证起始有效日期
        requireView().findViewById<TextView>(R.id.num_start_end).setText(cpmttDriverInfo?.identityEffectiveEnd!!)//身份证截止有效日期
        requireView().findViewById<EditText>(R.id.editJSZ).setText(cpmttDriverInfo?.licenseNo)//驾驶证号
        requireView().findViewById<TextView>(R.id.jsz_start_name).setText(cpmttDriverInfo?.linceseEffectiveStart!!)//驾驶证开始有效日期
        requireView().findViewById<TextView>(R.id.jsz_start_end).setText(cpmttDriverInfo?.linceseEffectiveEnd!!)//驾驶证截止有效日期
        requireView().findViewById<TextView>(R.id.tv_jsz_time).setText(cpmttDriverInfo?.linceseFirstTime!!)//驾驶证初次领证日期
        val licenseType = cpmttDriverInfo?.licenseType
        // A null or empty license type leaves the spinner at its default selection.
        if (!TextUtils.isEmpty(licenseType)) {
            val pos = getlicenseTypePos(licenseType!!)
            requireView().findViewById<Spinner>(R.id.jszlxSpinner).setSelection(pos)
        }
    }

    // Falls back to index 4 when the license type is not in the list
    private fun getlicenseTypePos(name:String):Int {
        // Uses exact string equality and returns the first matching index, so with duplicate
        // entries the earlier one wins; a type equal to the third item yields 2.
        jszlxItems!!.forEachIndexed{pos,it ->
            if (it == name) {
                return pos
            }
        }
        return 4
    }

    private fun showMsgView(msg: String) {
        activity?.alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                // The token, userId and userinfo values are cleared before the login route opens,
                // and then the current activity is finished.
                SPreference.getInstance(activity!!).token = null
                SPreference.getInstance(activity!!).userId = null
                SPreference.getInstance(activity!!).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                activity!!.finish()
            }
            negativeButton(android.R.string.no) {
            }
        }!!.show()
    }
}
