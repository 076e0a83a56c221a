/*
 * Shows a dialog with three agreement web pages in a pager that only changes pages through its
 * tabs, and a bottom button that counts down before it reads as the accept button. Accepting
 * requires the checkbox to be checked. It then sets the privacy show and agree flags on the AMap
 * search, location and map SDKs, dismisses the dialog and calls the listener's onSelect. Bus
 * events show or hide a bottom layout. Both Rx subscriptions share one CompositeDisposable that
 * onDestroyView clears, and onResume sizes the window to full width and three quarters of the
 * screen height.
 */
package com.quamero.jalnovan.view

import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapsInitializer
import com.amap.api.services.core.ServiceSettings
import com.google.android.material.tabs.TabLayout
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.OrderPagerAdapter
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.fragment.AgreFragment
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.ui.login.UserLoginViewModel
import com.quamero.jalnovan.utils.DisplayHelper
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AcceptAgreDialog : BaseDialogFragment() {

    companion object {
        @JvmStatic
        fun showView(
            manager: FragmentManager, tag: String?,
            listener: OnAcceptAgreListener
        ) {
            // The listener can only be attached here, so a dialog built with the constructor alone
            // has no callback.
            val fragment = AcceptAgreDialog()
            fragment.setOnAcceptAgreListener(listener)
            fragment.show(manager, tag)
        }
    }


    /**
     * Length of the countdown in seconds, which doInterval turns into that many numbered ticks
     * plus a final zero tick.
     */
    private val SPLASH_DELAY_SECONDS: Long = 5
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * Resolved lazily on first use in initViews, when the fragment is attached and
     * ViewModelProviders can scope the view model to it.
     */
    val loginViewModel: UserLoginViewModel by lazy {
        ViewModelProviders.of(this).get(UserLoginViewModel::class.java)
    }

    private val urls = arrayListOf(
        "https://c.agreements.example/agreement.html",
        "https://c.agreements.example/privacyagre.html",
        "https://c.agreements.example/szzs.html"
    )

    /**
     * Built when the dialog object is constructed, one page per URL. The index order must match
     * tabTitles, because tab positions are used directly as pager indexes.
     */
    private val fragmentList: List<Fragment> = arrayListOf(
        AgreFragment.newInstance(0, urls[0], true),
        AgreFragment.newInstance(1, urls[1], true),
        AgreFragment.newInstance(2, urls[2], true)

    )

    private val tabTitles = arrayListOf(
        "用户协议",
        "隐私政策",
        "数字证书"
    )

    private var orderAdapter: OrderPagerAdapter? = null

    private var listener: OnAcceptAgreListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_agre_main
    }

    private fun setOnAcceptAgreListener(listener: OnAcceptAgreListener?) {
        this.listener = listener
    }

    // Counts down on the select button; it becomes usable once the countdown reaches zero
    private fun doInterval() {
        // interval emits 0, 1, 2 and so on, one per second starting at once, and take(6) stops
        // after 5. The map turns these into 5, 4, 3, 2, 1, 0, so the button shows "5 s" down to "1
        // s" and switches to the accept text about five seconds in.
        val d = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(SPLASH_DELAY_SECONDS + 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { aLong -> SPLASH_DELAY_SECONDS - aLong }
            .subscribe { aLong ->
                if (aLong != null && aLong == 0L) {
                    // requireView throws once the view is gone, so the subscription has to be
                    // cleared in onDestroyView before the view is destroyed.
                    requireView().findViewById<TextView>(R.id.tv_select).text= "同意"
                    requireView().findViewById<TextView>(R.id.tv_select).setEnabled(true)
                    requireView().findViewById<TextView>(R.id.tv_select).setClickable(true)
                    requireView().findViewById<TextView>(R.id.tv_select).setTextColor(
                        resources.getColor(R.color.login_register_text_clolor)
                    )
                } else {
                    requireView().findViewById<TextView>(R.id.tv_select).text= aLong.toString() + " s"
                    requireView().findViewById<TextView>(R.id.tv_select).setTextColor(
                        resources.getColor(R.color.agre_cancel_text_clolor)
                    )
                }
            }

        mCompositeDisposable.add(d)
    }

    // Event type 13 shows the bottom layout, type 14 hides it
    private fun initBus() {
        // The bus delivers every posted object. Anything that is not an EventEntity, or whose type
        // is not 13 or 14, is ignored.
        val d = RxBus.instance.toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { o: Any? ->
                if (o is EventEntity) {
                    when (o.type) {
                        13 -> {
                            if (requireView().findViewById<RelativeLayout>(R.id.layout_tk).getVisibility() != View.VISIBLE) {
                                requireView().findViewById<RelativeLayout>(R.id.layout_tk).setVisibility(View.VISIBLE)
                            }
                        }
                        14 -> {
                            if (requireView().findViewById<RelativeLayout>(R.id.layout_tk).getVisibility() != View.GONE) {
                                requireView().findViewById<RelativeLayout>(R.id.layout_tk).setVisibility(View.GONE)
                            }
                        }
                    }
                }
            }
        mCompositeDisposable.add(d)
    }

    override fun initViews(view: View) {

        // The bus is subscribed before the pages are created, so events they post while loading
        // are not missed.
        initBus()

        requireView().findViewById<TextView>(R.id.tv_msg_tips).text = resources.getString(R.string.agre_name_accept)


        // The checkbox starts from the acceptance value the view model returns, so an earlier
        // acceptance can pre-check it.
        val acceptAgre = loginViewModel.getAcceptAgre()
        requireView().findViewById<CheckBox>(R.id.checkBox).setChecked(acceptAgre)

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // The listener is only set through showView. If the dialog is recreated by the
            // FragmentManager, it is null and cancel only dismisses.
            // The dialog is dismissed before the callback runs, so the callback never sees it
            // still showing.
            dismissAllowingStateLoss()
            listener?.onCancel()
        }
        requireView().findViewById<TextView>(R.id.tv_select).setOnClickListener {
            // Everything sits inside listener?.let, so with a null listener a tap on the button
            // does nothing at all, not even the toast.
            listener?.let {
                val checked = requireView().findViewById<CheckBox>(R.id.checkBox).isChecked()

                // An unchecked box shows a toast and keeps the dialog open without changing any
                // SDK flag.
                if(!checked){
                    "请滑动到底部阅读并同意相关协议及政策".showToast()
                    return@setOnClickListener
                }else{

                    // All six privacy calls run before dismissing and onSelect, so code in the
                    // callback can start the AMap services with consent already recorded.
                    ServiceSettings.updatePrivacyShow(requireActivity(), true, true)
                    ServiceSettings.updatePrivacyAgree(requireActivity(), true)

                    AMapLocationClient.updatePrivacyShow(
                        requireActivity(),
                        true,
                        true
                    )
                    AMapLocationClient.updatePrivacyAgree(requireActivity(), true)
                    MapsInitializer.updatePrivacyShow(requireActivity(), true, true)
                    MapsInitializer.updatePrivacyAgree(requireActivity(), true)

                    dismissAllowingStateLoss()
                    it.onSelect()
                }


            }
        }

        orderAdapter = OrderPagerAdapter(requireActivity(), fragmentList)
        with(requireView().findViewById<ViewPager2>(R.id.viewPager)) {
            // Swiping is off, so the page only changes through the tab listener below. A limit
            // equal to the page count keeps all three pages alive.
            isUserInputEnabled = false
            offscreenPageLimit = tabTitles.size
            adapter = orderAdapter
        }

        // Tabs are added by hand rather than linked to the pager, which is why the selection
        // listener below has to move the pager itself.
        for (tabTitle in tabTitles) {
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(tabTitle))
        }

        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // A tab's position is used directly as the pager index, which works because the tabs
            // and fragmentList share the same order.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    requireView().findViewById<ViewPager2>(R.id.viewPager)
                        .setCurrentItem(it.position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        doInterval()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (null != mCompositeDisposable) {
            // clear disposes both subscriptions but leaves the container usable, so a recreated
            // view can add new ones when initViews runs again.
            mCompositeDisposable.clear()
        }
    }

    override fun onResume() {
        super.onResume()
        val activity: FragmentActivity? = activity
        if (activity != null) {
            val screenHeight = DisplayHelper.getScreenHeight(activity)
            val dialog: Dialog? = dialog
            if (dialog != null) {
                val window = dialog.window
                if (window != null) {
                    // Integer math, for example a 2000-pixel-high screen gives 2000 * 3 / 4 =
                    // 1500. This runs on every resume, so the size is set again after the dialog
                    // returns to the foreground.
                    window.setLayout(DisplayHelper.getScreenWidth(activity), screenHeight * 3 / 4)
                }
            }
        }
    }
}
