/*
 * Binds UWaybill rows and manages one CountDownTimer per view holder. onBindViewHolder fills the
 * route, goods and price text and shows one group of action views chosen by businesstype and type.
 * It wires every clickable view to the OnSourceItemClickListener, then calls startCountdown to
 * replace the holder's timer. timers maps each holder to its live timer, so a rebound holder drops
 * its old countdown and stopTimers can cancel all of them.
 */
package com.quamero.jalnovan.adapter

import android.app.Activity
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.interface_.OnSourceItemClickListener
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Rows of the source (货源) list. A matchmaking source (businesstype 5) offers 撮合抢单 and a call
 * to the shipper, a bidding source (type BIDDING_PRICE) offers 竞价 and the bid records, any other
 * source offers 抢单. A row whose latest loading time lies ahead counts down to it; stopTimers
 * ends every running countdown.
 */
class SourceAdapter(private val activity: Activity, private var list: ArrayList<UWaybill>) :
    RecyclerView.Adapter<SourceAdapter.ItemHolder>() {

    private var listener: OnSourceItemClickListener? = null
    /**
     * Keyed by holder rather than by position, because a recycled holder must stop the countdown
     * of the row it showed before.
     */
    private val timers = HashMap<ItemHolder, CountDownTimer>()
    /**
     * Parses loadLatestTime. A value in another pattern makes parse throw, which startCountdown
     * treats as having no time.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    fun setData(list: ArrayList<UWaybill>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnSourceItemClickListener) {
        this.listener = listener
    }

    /**
     * Cancelled timers fire no onFinish, so their rows keep the last countdown text until they are
     * rebound.
     */
    fun stopTimers() {
        timers.values.forEach { it.cancel() }
        timers.clear()
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(LayoutInflater.from(activity).inflate(R.layout.layout_source_item, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val waybill = list[position]
        holder.tvStartAddr.text = "${waybill.fromprovince ?: ""}${waybill.fromcity ?: ""}${waybill.fromarea ?: ""}"
        holder.tvEndAddr.text = "${waybill.toprovince ?: ""}${waybill.tocity ?: ""}${waybill.toarea ?: ""}"
        holder.tvHwmc.text = waybill.goodsname
        holder.tvZl.text = "${waybill.ucreditid ?: ""} ${waybill.taskunit ?: ""}"
        // The price shows only when isdrivershowprice is 0 and driverprice is set; otherwise it is
        // masked.
        holder.tvPrice.text =
            if (waybill.isdrivershowprice == 0 && waybill.driverprice != null) "${waybill.driverprice} 元" else "***元"
        holder.tvCreateTime.text = waybill.publishTime ?: waybill.createtime

        // All action views are hidden first because holders are reused. The when block below then
        // reveals exactly one group, checking businesstype 5 before type.
        holder.tvQd.visibility = View.GONE
        holder.tvJj.visibility = View.GONE
        holder.tvRecord.visibility = View.GONE
        holder.tvMatchmakingRob.visibility = View.GONE
        holder.imgCallPhone.visibility = View.GONE
        when {
            waybill.businesstype == 5 -> {
                holder.tvMatchmakingRob.visibility = View.VISIBLE
                holder.imgCallPhone.visibility = View.VISIBLE
            }
            waybill.type == UWaybill.Type.BIDDING_PRICE -> {
                holder.tvJj.visibility = View.VISIBLE
                holder.tvRecord.visibility = View.VISIBLE
            }
            else -> holder.tvQd.visibility = View.VISIBLE
        }
        holder.itemView.setOnClickListener { listener?.onItemClick(position, waybill) }
        holder.tvQd.setOnClickListener { listener?.onQDClick(position, waybill) }
        holder.tvJj.setOnClickListener { listener?.onJJClick(position, waybill) }
        holder.tvRecord.setOnClickListener { listener?.onRecordClick(position, waybill) }
        holder.tvMatchmakingRob.setOnClickListener { listener?.onMatchMakingRob(position, waybill) }
        holder.imgCallPhone.setOnClickListener { listener?.onCallPhone(position, waybill) }

        startCountdown(holder, waybill.loadLatestTime)
    }

    private fun startCountdown(holder: ItemHolder, latest: String?) {
        // Cancels any timer this holder ran for an earlier row before starting a new one.
        timers.remove(holder)?.cancel()
        val end = latest?.let { runCatching { timeFormat.parse(it)?.time }.getOrNull() }
        // A time that cannot be parsed counts as already passed. For example, a time 90 minutes
        // ahead gives left = 5,400,000 ms.
        val left = if (end == null) 0L else end - System.currentTimeMillis()
        if (left <= 0) {
            // A null time leaves the field empty; a past or unparsable time shows the raw text.
            holder.tvCountdown.text = latest?.let { "最晚装车时间：$it" } ?: ""
            return
        }
        val timer = object : CountDownTimer(left, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val s = millisUntilFinished / 1000
                // For example, 3725 s left shows 01:02:05 (3725/3600 = 1 h, 125/60 = 2 min, 5 s).
                // Hours are not capped at 24.
                holder.tvCountdown.text =
                    String.format("距最晚装车 %02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
            }

            override fun onFinish() {
                holder.tvCountdown.text = "最晚装车时间：$latest"
                // Removes only this holder's entry. If the holder was rebound in the meantime,
                // this timer was already cancelled and replaced.
                timers.remove(holder)
            }
        }
        timers[holder] = timer
        timer.start()
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvStartAddr: TextView = view.findViewById(R.id.tv_start_addr)
        val tvEndAddr: TextView = view.findViewById(R.id.tv_end_addr)
        val tvHwmc: TextView = view.findViewById(R.id.tv_hwmc)
        val tvZl: TextView = view.findViewById(R.id.tv_zl)
        val tvPrice: TextView = view.findViewById(R.id.tv_ydzj)
        val tvCreateTime: TextView = view.findViewById(R.id.tv_creatTime)
        val tvCountdown: TextView = view.findViewById(R.id.tv_countdown)
        val tvQd: TextView = view.findViewById(R.id.tv_qd)
        val tvJj: TextView = view.findViewById(R.id.tv_jj)
        val tvRecord: TextView = view.findViewById(R.id.tv_record)
        val tvMatchmakingRob: TextView = view.findViewById(R.id.tv_matchmaking_rob)
        val imgCallPhone: ImageView = view.findViewById(R.id.img_call_phone)
    }
}
