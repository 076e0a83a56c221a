/*
 * Base dialog fragment that inflates the subclass's layout with no title bar and then passes the
 * created view to initViews.
 */
package com.quamero.jalnovan.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment

/**
 * 基类DialogFragment：加载getLayoutId()的布局，视图创建后调用initViews
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * 布局id
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化视图
     */
    abstract fun initViews(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Called before inflation so the window feature is requested before content is set; when
        // dialog is null, the call is skipped.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }
}
