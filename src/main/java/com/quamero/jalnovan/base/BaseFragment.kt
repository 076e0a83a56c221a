/*
 * Base fragment that inflates the subclass's layout and, once the view exists, calls initView and
 * then initData, so initData can rely on views set up in initView. exitApp lets any fragment end
 * the app.
 */
package com.quamero.jalnovan.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * 基类Fragment：加载getLayoutId()的布局，视图创建后依次调用initView与initData
 */
abstract class BaseFragment : Fragment() {

    /**
     * 布局id
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化视图
     */
    abstract fun initView(view: View)

    /**
     * 初始化数据
     */
    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    /**
     * 退出应用：宿主为BaseActivity时走它的退出流程（清缓存、关服务、结束进程），否则关闭全部页面并结束进程
     */
    fun exitApp() {
        // Does nothing when the fragment is not attached to an activity.
        val host = activity ?: return
        if (host is BaseActivity) {
            host.doExit()
        } else {
            host.finishAffinity()
            // finishAffinity only asks the activities to finish, and killProcess then ends the
            // process at once.
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }
}
