/*
 * Fixes the setup order of the fragment. The layout from getLayoutId is inflated without attaching
 * it to the container. onViewCreated then runs initView on the new view before initData, so
 * initData can rely on the views that initView has found.
 */
package com.jalnovan.library.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId(), then calls initView with the view and initData.
 */
abstract class CBaseFragment : Fragment() {
    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }
}
