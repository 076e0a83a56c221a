/*
 * Acts as a menu of driver services in which each tile opens its own screen. initView registers
 * the fragment as the click listener of thirteen RelativeLayout tiles, and onClick maps the
 * clicked view's id to an Activity class. It then starts that activity with a right-to-left slide.
 * The layout_cz tile is not wired to any screen and only shows a toast. Any id that matches no
 * branch does nothing. The fragment takes no arguments and loads no data.
 */
package com.jalnovan.library.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.ui.activity.JalnoVanAgreListActivity
import com.jalnovan.library.ui.activity.JalnoVanCYActivity
import com.jalnovan.library.ui.activity.JalnoVanJYZActivity
import com.jalnovan.library.ui.activity.JalnoVanNewsActivity
import com.jalnovan.library.ui.activity.JalnoVanOilActivity
import com.jalnovan.library.ui.activity.JalnoVanQCWXActivity
import com.jalnovan.library.ui.activity.JalnoVanSDActivity
import com.jalnovan.library.ui.activity.JalnoVanShopActivity
import com.jalnovan.library.ui.activity.JalnoVanTCCActivity
import com.jalnovan.library.ui.activity.JalnoVanWeatherActivity
import com.jalnovan.library.ui.activity.JalnoVanZSActivity
import com.jalnovan.library.ui.activity.SearchNearActivity

class JalnoVanDriverFragment : CBaseFragment(),View.OnClickListener {
    override fun onClick(v: View?) {
        // Stays null for layout_cz and for any id not listed below, so the launch block at the end
        // is skipped for those clicks.
        var intent: Intent? = null
        if (v!!.id == R.id.layout_yk) {
            intent = Intent(activity, JalnoVanOilActivity::class.java)
        } else if (v.id == R.id.layout_xw) {
            intent = Intent(activity, JalnoVanNewsActivity::class.java)
        } else if (v.id == R.id.layout_zb) {
            intent = Intent(activity, SearchNearActivity::class.java)
        } else if (v.id == R.id.layout_ht) {
            intent = Intent(activity, JalnoVanAgreListActivity::class.java)
        } else if (v.id == R.id.layout_cz) {
            // No intent is built here, so neither an activity start nor a slide animation follows
            // this toast.
            Toast.makeText(activity!!,"该功能暂未开放！",Toast.LENGTH_SHORT).show()
        } else if (v.id == R.id.layout_sc) {
            intent = Intent(activity, JalnoVanShopActivity::class.java)
        } else if (v.id == R.id.layout_jyz) {
            intent = Intent(activity, JalnoVanJYZActivity::class.java)
        } else if (v.id == R.id.layout_tcc) {
            intent = Intent(activity, JalnoVanTCCActivity::class.java)
        } else if (v.id == R.id.layout_cy) {
            intent = Intent(activity, JalnoVanCYActivity::class.java)
        } else if (v.id == R.id.layout_zs) {
            intent = Intent(activity, JalnoVanZSActivity::class.java)
        } else if (v.id == R.id.layout_qcwx) {
            intent = Intent(activity, JalnoVanQCWXActivity::class.java)
        } else if (v.id == R.id.layout_shop) {
            intent = Intent(activity, JalnoVanSDActivity::class.java)
        }else if (v.id == R.id.layout_weather) {
            intent = Intent(activity, JalnoVanWeatherActivity::class.java)
        }
        // Every branch that builds an intent reaches this single launch point, so adding a tile
        // means adding an id branch above and a listener in initView.
        if (intent != null) {
            startActivity(intent)
            // Called right after startActivity so that the custom enter and exit animations apply
            // to this transition instead of the default one.
            activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_jalnovan_driver
    }

    /**
     * Reads this.view rather than the view parameter, so it needs the fragment's root view to be
     * set already when it runs.
     */
    override fun initView(view: View) {
        // Each id must exist in fragment_jalnovan_driver as a RelativeLayout. A missing one
        // makes findViewById return null, and setOnClickListener then throws.
        this.view!!.findViewById<RelativeLayout>(R.id.layout_yk).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layout_xw).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layout_zb).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layout_ht).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layout_cz).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layout_sc).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layout_jyz).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layout_tcc).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layout_cy).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layout_zs).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layout_qcwx).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layout_shop).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layout_weather).setOnClickListener(this)
    }

    /**
     * Left empty because the tiles are static and need no loading.
     */
    override fun initData() {
    }

    companion object {
        /**
         * Takes no parameters, unlike the bank card fragment, because nothing here reads
         * arguments.
         */
        fun newInstance(): JalnoVanDriverFragment {
            return JalnoVanDriverFragment()
        }
    }


}
