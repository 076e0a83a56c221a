/*
 * Shows a car-selection dialog whose list of CarInfo arrives in the arguments bundle under "data".
 * showView is the entry point: it sets the listener on the new instance, attaches the list and
 * shows the dialog. A tapped car is passed to that listener and the dialog closes. The close image
 * also dismisses it. The listener is only a field and is not saved in the bundle, so a dialog the
 * system recreates has none and closes itself in initViews.
 */
package com.quamero.jalnovan.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.SelectCarAdapter
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.view.MultipleStatusView

/**
 * 选择车辆弹窗
 * */
class SelectCarView : BaseDialogFragment() {

    /**
     * Receives the chosen car; set only through showView.
     */
    private var listener: OnItemClickListener? = null

    private fun setOnItemClickListener(selectCarClickListener: OnItemClickListener) {
        listener = selectCarClickListener
    }

    override fun getLayoutId(): Int = R.layout.layout_select_car

    override fun initViews(view: View) {
        // A recreated dialog has no listener, so it closes instead of taking a selection.
        if (listener == null) {
            dismissAllowingStateLoss()
            return
        }
        // Reads back the list that showView stored with putSerializable.
        val selectCarBeans = arguments?.getSerializable("data") as ArrayList<CarInfo>
        // Switches the status view to its content state, since the data is already present.
        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
        val layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        val adapter = SelectCarAdapter(requireActivity(), selectCarBeans)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun <T : Any?> onItemClick(i: Int, t: T) {
                if (t is CarInfo) {
                    // The caller is notified before dismissal, so it gets the selection even
                    // though the dialog then closes.
                    listener?.onItemClick(i, t)
                    dismissAllowingStateLoss()
                }
            }
        })
        // Closing without a choice never calls the listener.
        requireView().findViewById<ImageView>(R.id.img_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {
        @JvmStatic
        fun showView(
            manager: FragmentManager,
            tag: String?,
            datas: ArrayList<CarInfo>,
            listener: OnItemClickListener
        ) {
            val selectCarView = SelectCarView()
            val bundle = Bundle()
            // The listener is set on the instance rather than put in the bundle, which is why
            // initViews checks it for null.
            selectCarView.setOnItemClickListener(listener)
            bundle.putSerializable("data", datas)
            selectCarView.arguments = bundle
            selectCarView.show(manager, tag)
        }
    }
}
