/*
 * Shows a driver's bank cards in a list. newInstance stores the driver under "entity", initView
 * reads it back into cpmttDriverInfo, and initData binds that driver's cards through
 * JalnoVanMyCardAdapter. With no driver, a dialog offers to clear the stored session and go to
 * login; with no cards, only a toast is shown.
 */
package com.jalnovan.library.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.entity.CpmttDriverBankCard
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.ui.adapter.JalnoVanMyCardAdapter
import com.jalnovan.library.utils.SPreference
import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton

/**
 * 银行卡信息
 */
class JalnoVanBankCardFragment : CBaseFragment() {
    private var adapter: JalnoVanMyCardAdapter? = null;
    /**
     * Refilled in place by initData, so the list instance handed to the adapter stays the same.
     */
    private val mCardList: ArrayList<CpmttDriverBankCard> = ArrayList()
    var cpmttDriverInfo: CpmttDriverInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_jalnovan_bankcard
    }


    override fun initView(view: View) {
        cpmttDriverInfo = arguments?.getSerializable("entity") as CpmttDriverInfo
       if (cpmttDriverInfo == null) {
           showMsgView("用户信息为空！")
        }
    }

    override fun initData() {
        // Relies on cpmttDriverInfo having been set by initView. A null driver, a null list or an
        // empty list all take the toast branch and leave the ListView without an adapter.
        var cardList= cpmttDriverInfo?.cpmttDriverBankCardList
        if (cardList != null && cardList.size > 0) {
            mCardList.clear()
            mCardList.addAll(cardList)
            adapter = JalnoVanMyCardAdapter(activity!!, mCardList)
            view!!.findViewById<ListView>(R.id.cardListView).adapter = adapter
        } else {
            Toast.makeText(activity!!, "银行卡信息为空！", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showMsgView(msg:String){
        activity?.alert(msg,"提示"){
            yesButton {
                // Confirming wipes token, userId and userinfo, then opens the "/app/login" route
                // and finishes the host activity. The no button only closes the dialog and keeps
                // the session.
                SPreference.getInstance(activity!!).token = null
                SPreference.getInstance(activity!!).userId = null
                SPreference.getInstance(activity!!).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                activity!!.finish()
            }
            noButton {  }
        }!!.show()
    }

    companion object {
        @JvmStatic
        fun newInstance(cpmttDriverInfo: CpmttDriverInfo): JalnoVanBankCardFragment {
            val fragment = JalnoVanBankCardFragment()
            val args = Bundle()
            // This key must match the one initView reads back.
            args.putSerializable("entity",cpmttDriverInfo)
            fragment.arguments = args
            return fragment
        }
    }

}
