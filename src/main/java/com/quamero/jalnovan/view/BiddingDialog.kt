/*
 * Collects a bid for an order by showing the given base price and a list of cars, checking the
 * entered amount and the chosen car, and passing both to an OnBiddingListener. showView puts the
 * price and car list into the fragment arguments, and initViews reads them back to fill tv_price
 * and the CarAdapter. The adapter keeps the selection in each CarInfo's isCheck flag and allows at
 * most one checked car. The confirm button reads that choice through getSelectPlateNo. Cancel and
 * a successful confirm both notify the listener and dismiss the dialog.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.interface_.OnBiddingListener
import com.quamero.jalnovan.interface_.OnItemClickListener
import kotlinx.android.synthetic.main.layout_input_bidding.*

class BiddingDialog : BaseDialogFragment() {

    private var listener : OnBiddingListener? = null

    companion object {

        @JvmStatic
        fun showView(price:String, list: ArrayList<CarInfo>, manager: FragmentManager, tag:String, listener: OnBiddingListener) {
            val fragment = BiddingDialog()
            val bundle = Bundle()
            bundle.putString("price", price)
            bundle.putSerializable("carlist", list)
            fragment.arguments = bundle
            fragment.setOnBiddingListener(listener)
            fragment.show(manager, tag)
        }
    }

    private fun setOnBiddingListener(listener : OnBiddingListener) {
        this.listener = listener
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_input_bidding
    }

    override fun initViews(view: View) {
        // A missing price falls back to "0", which also makes the later minimum bid zero.
        val price:String = requireArguments().getString("price")?:"0"


        // The adapter works on this list directly, so selection changes are written into these
        // same CarInfo objects.
        val carlist = requireArguments().getSerializable("carlist") as ArrayList<CarInfo>

        val carAdapter =
            CarAdapter(requireActivity(), carlist)
        val layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = carAdapter

        tv_price.text = price
        tv_cancel.setOnClickListener {
            listener?.onCancel()
            dismissAllowingStateLoss()
        }

        val basePrice = price
        // Checks run in order, and the first failure shows a toast and leaves the dialog open:
        // empty input, a non-numeric amount, an amount below half the base price, then no car
        // selected.
        tv_confirm.setOnClickListener {
            val biddingPriceStr = tv_bidding_price.text.toString().trim()
            if(biddingPriceStr.isEmpty()) {
                Toast.makeText(requireActivity(), "请输入竞价金额", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            var biddingPrice = 0.0
            try {
               biddingPrice = biddingPriceStr.toDouble()
            }catch (e:NumberFormatException) {
                // Text that is not a number, such as "12a", shows the parsing error's own message.
                Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }


            // For a base price of "100" the floor is 50, so a bid of 49.9 is rejected and 50
            // passes.
            if(biddingPrice < 0.5 * (basePrice.toDouble()) ) {
                Toast.makeText(activity, "竞价金额过低！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }


            // An empty string here means either no car is checked or the checked car has no plate
            // number.
            var plateNo = carAdapter.getSelectPlateNo()
            if(plateNo.isEmpty()) {
                Toast.makeText(requireActivity(), "请选择车辆", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The listener gets the trimmed text as typed, not the parsed number.
            listener?.onSelect(biddingPriceStr, plateNo)
            dismissAllowingStateLoss()
        }
    }

    inner class CarAdapter(val context: Context, var mDatas: ArrayList<CarInfo>) :
        RecyclerView.Adapter<CarAdapter.ItemHolder>() {
        var listener: OnItemClickListener? = null

        fun setOnItemClickListener(listener: OnItemClickListener) {
            this.listener = listener
        }

        /**
         * Sets the isCheck flag on every car; only the flags change, so the caller must refresh
         * the list itself.
         */
        fun initCheck(select: Boolean) {
            for (i in mDatas.indices) {
                mDatas[i].isCheck = select
            }

        }

        fun setData(list: ArrayList<CarInfo>) {
            this.mDatas = list
            notifyDataSetChanged()
        }

        private fun getFontDensity(context: Context): Float {
            return context.getResources().getDisplayMetrics().scaledDensity
        }

        private fun sp2px(context: Context?, sp: Int): Double {
            val scale = context?.let { getFontDensity(it) }!!
            return scale * sp + 0.5
        }


        /**
         * Returns the plate of the first checked car; because the click handler keeps a single
         * selection, there is at most one.
         */
        fun getSelectPlateNo(): String {
            for(bean in mDatas) {
                if(bean.isCheck) {
                    return bean.licenseplateno?: ""
                }
            }
            return ""
        }


        override fun getItemCount(): Int {
            return mDatas.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.layout_select_car_item, parent, false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val carInfo = mDatas[position]
            // The plate text is set only when the car has a non-empty plate number.
            if (carInfo.licenseplateno != null && carInfo.licenseplateno!!.isNotEmpty()) {
                holder.tv_cph.text = carInfo.licenseplateno
            }

            holder.checkBox.isChecked = mDatas[position].isCheck


            // 单选：点击条目时切换选中状态，其余条目取消选中
            holder.itemView.setOnClickListener {
                // Clicking a checked row clears every row and leaves none selected, while clicking
                // an unchecked row clears the others and checks only that one;
                // notifyDataSetChanged then rebinds every row so the checkboxes match the flags.
                val check = carInfo.isCheck
                initCheck(false)
                mDatas[position].isCheck = !check
                notifyDataSetChanged()
            }

            // The checkbox takes no clicks itself, so selection changes only through the row click
            // handler and the isCheck flags stay the single source of state.
            holder.checkBox.isClickable = false
        }

        inner class ItemHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            /**
             * Views for the plate number and the selection checkbox of one car row.
             */
            var tv_cph = view.findViewById<TextView>(R.id.tv_cph)
            var checkBox = view.findViewById<CheckBox>(R.id.checkBox)
        }
    }



}
