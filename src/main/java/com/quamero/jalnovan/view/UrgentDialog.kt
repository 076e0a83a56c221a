/*
 * Shows a dialog listing name and number pairs and passes the number the user taps back to a
 * caller. showView stores the list type and an optional entity list in the arguments bundle,
 * attaches the listener and shows the dialog. When the view is built, initViews reads that bundle
 * to fill the list, either from a string array resource or from the passed entities. A tapped row
 * sends its trimmed number to the listener and closes the dialog. Cancel closes it without
 * notifying anyone.
 */
package com.quamero.jalnovan.view

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.UgrentListAdapter
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.interface_.OnUrgentListener
import com.quamero.jalnovan.logic.model.UrgentEntity

import kotlin.jvm.JvmStatic

class UrgentDialog : BaseDialogFragment() {

    private var adapter: UgrentListAdapter? = null
    /**
     * Set only through showView, before show, so a tap can reach it; while null, taps just close
     * the dialog.
     */
    private var listener: OnUrgentListener? = null

    private fun setOnAcceptAgreListener(listener: OnUrgentListener) {
        this.listener = listener
    }

    override fun getLayoutId() = R.layout.layout_urgent_menu

    override fun initViews(view: View) {
        // Any type other than 1 or 2 leaves this list empty, so the dialog shows no rows.
        val datas = ArrayList<UrgentEntity>()
        val bundle = requireArguments()
        when (bundle.getInt("type")) {
            1 -> {
                val names = resources.getStringArray(R.array.urgent_name)
                names.forEach {
                    // Each entry holds a name and a number separated by a full-width colon
                    val splits = it.split("：")
                    datas.add(UrgentEntity(splits[0], splits[1]))
                }
            }
            2 -> {
                val phones = bundle.getParcelableArrayList<UrgentEntity>("phones")
                // A missing or empty list also leaves no rows.
                if (!phones.isNullOrEmpty()) {
                    datas.addAll(phones)
                }
            }
        }
        adapter = UgrentListAdapter(requireActivity(), datas)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = this@UrgentDialog.adapter
        }
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(idx: Int, entity: T) {
                // onItemClick is generic, so this check makes sure only UrgentEntity rows are
                // reported.
                if (entity is UrgentEntity) {
                    // trim drops surrounding whitespace, so a stored " 110 " is delivered as
                    // "110".
                    listener?.onSelect(entity.num.trim())
                    dismissAllowingStateLoss()
                }
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.layout_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    companion object {

        @JvmStatic
        fun showView(
            type: Int,
            phones: ArrayList<UrgentEntity>?,
            manager: FragmentManager,
            tag: String,
            listener: OnUrgentListener
        ) {
            val dialog = UrgentDialog()
            val bundle = Bundle()
            bundle.putInt("type", type)
            // phones may be null and is read only when type is 2.
            bundle.putParcelableArrayList("phones", phones)
            dialog.arguments = bundle
            dialog.setOnAcceptAgreListener(listener)
            dialog.show(manager, tag)
        }
    }
}
