/*
 * Shows a dialog that lists bank cards and reports the card the user taps. showView puts the list
 * into the fragment arguments under "data", keeps the caller's listener on the instance and shows
 * the dialog. initViews reads the list back, fills the RecyclerView through SelectCardAdapter and
 * forwards each tap to that listener before dismissing.
 */
package com.quamero.jalnovan.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.SelectCardAdapter
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.interface_.OnItemClickListener
import kotlin.jvm.JvmStatic

class SelectCardDialog : BaseDialogFragment() {
    companion object {
        @JvmStatic
        fun showView(datas: ArrayList<BankCardEntity>, manager: FragmentManager, tag: String, listener: OnItemClickListener){
            val testDialogFragment = SelectCardDialog()
            val bundle = Bundle()
            bundle.putSerializable("data",datas)
            testDialogFragment.arguments = bundle
            testDialogFragment.setOnItemClickListener(listener)
            testDialogFragment.show(manager,tag)
        }
    }

    /**
     * This is kept as a plain field rather than in the arguments, and taps are forwarded only
     * while it is non-null.
     */
    private var listener: OnItemClickListener? = null
    private fun setOnItemClickListener(listener:OnItemClickListener){
        this.listener = listener
    }
    override fun initViews(view: View) {
        // dismissAllowingStateLoss closes the dialog even after the host's state has been saved.
        requireView().findViewById<ImageView>(R.id.img_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        val list = arguments?.getSerializable("data") as ArrayList<BankCardEntity>

        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()

        val layma = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layma
        val mAdapter = SelectCardAdapter(requireActivity(),list)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        mAdapter.setOnItemClickListener(object :OnItemClickListener{
            override fun <T> onItemClick(pos: Int, data: T) {

                // The adapter callback is generic, so only BankCardEntity items are forwarded and
                // close the dialog, while any other data leaves it open.
                if (data is BankCardEntity){
                    listener?.onItemClick(pos,data)
                    dismissAllowingStateLoss()
                }
            }
        })

    }

    override fun getLayoutId(): Int = R.layout.layout_selectcard_main
}
