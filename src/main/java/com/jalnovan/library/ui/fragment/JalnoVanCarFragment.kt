/*
 * Shows a driver's vehicle details in a form, filled from a driver-info argument and a list of
 * vehicle types fetched from the server. initView reads the saved token and the "entity" argument,
 * binds the views and fills the car-length and plate-type spinners from string arrays. initData
 * then requests the types; a successful reply fills the category spinner through setCarTypeDatas
 * and initCarInfo, and setDatas then copies the driver's first car into the fields. setDatas needs
 * the views and both arrays that initView sets up, and uCarEntity holds the car values the form
 * works from.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.entity.CarTypeEntity
import com.jalnovan.library.entity.CpmttDriverCar
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.ui.adapter.SpinnerAdapter
import com.jalnovan.library.ui.view.CarTypeDialogFragment
import com.quamero.jalnovan.utils.CarInfoUtils
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.gson.Gson

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.json.JSONArray
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 * Use the [JalnoVanCarFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class JalnoVanCarFragment : CBaseFragment() {
    /**
     * Comes from the "entity" argument; only the first element of its cpmttDriverCarList is used
     * to fill the form.
     */
    var cpmttDriverInfo: CpmttDriverInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_jalnovan_car
    }

    /**
     * 我的车辆类型
     */
    var carTypes = ArrayList<CarTypeEntity>()

    /**
     * Type currently chosen in the category spinner; it stays null until the type list loads, and
     * the tips icon ignores clicks while it is null.
     */
    var carTypeEntity: CarTypeEntity? = null

    /**
     * Shows a loading dialog and posts an empty JSON body with the token; the success and error
     * handlers both dismiss the dialog before anything else, so it closes on every outcome.
     */
    fun getCarTypeInfo() {
        val b = CLoadingDialogFragment.getInstance()
        b.showF(childFragmentManager, "carTypeView")
        //初始加载车型
        val jsonObject = JSONObject()
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        RetrofitManager.getService()
            .carTypes(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(
                {
                    b.dismissAllowingStateLoss()
                    try {
                        val json = it.string()
                        Log.e("carTypes", "carTypes==" + json)
                        val mainObj = JSONObject(json)
                        //根据KEY取VALUE
                        val code = mainObj.getInt("code")
                        // A 401 code means the token was rejected, so the user is offered a return
                        // to login and the reply is not processed further.
                        if (code == 401) {
                            showMsgView("Token过期，请重新登陆！")
                            return@subscribe
                        }
                        val obj: JSONObject = JSONObject(json)
                        val code2 = obj.getInt("code")
                        val msg = obj.getString("msg")
                        // Only code 200 counts as success; any other code shows the server's msg
                        // in a toast, and any parsing or data exception inside this block ends in
                        // a toast with its message.
                        if (code2 == 200) {
                            val datas = obj.getJSONObject("data")
                            val list = datas.getJSONArray("list")
                            if (list.length() > 0) {
                                //车型集合
                                setCarTypeDatas(list)
                            } else {
                                activity?.let { it1 -> Toast.makeText(it1, "车辆类型数据为空！", Toast.LENGTH_SHORT).show() }
                            }
                        } else {
                            activity?.let { it1 -> Toast.makeText(it1, "车辆类型查询失败" + msg, Toast.LENGTH_SHORT).show() }
                        }
                    } catch (e: Exception) {
                        activity?.let { it1 -> Toast.makeText(it1, e.message.toString(), Toast.LENGTH_SHORT).show() }
                    }
                },
                {
                    b.dismissAllowingStateLoss()
                    Log.e("carTypes", "carTypes==" + it.message)
                    activity?.let { it1 -> Toast.makeText(it1, it.message.toString(), Toast.LENGTH_SHORT).show() }
                })
    }

    /**
     * Both lists are cleared first so a repeated fetch does not append duplicates; they are filled
     * in the same order, so index i in tabTitles names carTypes[i], which the spinner listener
     * relies on.
     */
    fun setCarTypeDatas(array: JSONArray) {
        val gson = Gson()
        carTypes.clear()
        tabTitles.clear()

        for (i in 0 until array.length()) {
            val trg = array.getJSONObject(i)
            val jsonData = trg.toString()

            val carTypeData = gson.fromJson(jsonData, CarTypeEntity::class.java)
            carTypes.add(carTypeData)
            // A null typeName throws here; the exception reaches the catch block in getCarTypeInfo
            // and is shown as a toast.
            tabTitles.add(carTypeData.typeName!!)
        }
        initCarInfo()
    }

    /**
     * Builds the category spinner over the type names; the listener maps the selected position
     * straight back into carTypes.
     */
    fun initCarInfo() {
        val adapter1 = SpinnerAdapter(activity!!, tabTitles)
        mCLFLSpinner?.adapter = adapter1
        mCLFLSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                carTypeEntity = carTypes[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        //车辆分类
        mCLFLSpinner?.setSelection(0, true)
        // The index 0 access holds because the only shown caller runs after a non-empty list was
        // parsed.
        carTypeEntity = carTypes[0]
        // If setDatas then swaps uCarEntity for the driver's car, this id is dropped and the car's
        // own carTypeId is used.
        uCarEntity.carTypeId = carTypeEntity?.id

        setDatas()
    }

    /**
     * Car values for the form; initView stores default length and plate type here, and setDatas
     * replaces the whole object with the driver's first car when one exists.
     */
    private var uCarEntity = CpmttDriverCar()
    /**
     * Returns early when the driver has no cars. Text fields are set only for non-empty values, so
     * an empty value leaves the field's current text.
     */
    fun setDatas() {
        if (cpmttDriverInfo?.cpmttDriverCarList == null ||
            cpmttDriverInfo?.cpmttDriverCarList?.size == 0
        ) {
            return
        }
        uCarEntity = cpmttDriverInfo?.cpmttDriverCarList?.get(0)!!

        //车主
        val owner = uCarEntity.owner
        if (!TextUtils.isEmpty(owner)) {
            editSYR!!.setText(owner)
        }
        //车牌号
        val carno = uCarEntity.plateNo
        if (!TextUtils.isEmpty(carno)) {
            mEditCph!!.setText(carno)
        }
        //车架号
        val frameNo = uCarEntity.VINNo
        if (!TextUtils.isEmpty(frameNo)) {
            editClsbm!!.setText(frameNo)
        }
        //发动机号
        val engineNum = uCarEntity.carEngineNo
        if (!TextUtils.isEmpty(engineNum)) {
            editFdjh!!.setText(engineNum)
        }
        //车辆载重
        val carWeight = uCarEntity.carLoad
        if (!TextUtils.isEmpty(carWeight)) {
            mEditZz!!.setText(carWeight)
        }
        //车辆型号
        val brand = uCarEntity.type
        if (!TextUtils.isEmpty(brand)) {
            mEditcllx!!.setText(brand)
        }
        //车辆长度
        val lengthName = uCarEntity.lengthName
        if (!TextUtils.isEmpty(lengthName)) {
            // A name missing from the cc array maps to position 0, so the spinner falls back to
            // the first length.
            val lengthPos = getlicenseCDPos(lengthName!!)
            mCDSpinner!!.setSelection(lengthPos)
        } else {
            // A car with no length gets the first cc entry written into its entity, matching the
            // spinner's default position.
            uCarEntity.lengthName = cdItems!![0]
        }

        //车牌类型
        val vehicleNature = uCarEntity.plateTypeName
        if (!TextUtils.isEmpty(vehicleNature)) {
            val vehicleNaturePos = getlicenseCPLXPos(vehicleNature!!)
            mCPLXSpinner!!.setSelection(vehicleNaturePos)
        }

        //车辆分类
        val carTypeId = uCarEntity.carTypeId
        // Linear search by id; if no loaded type matches, position 0 is selected.
        if (!TextUtils.isEmpty(carTypeId)) {
            var selectTypePos = 0
            for (i in 0 until carTypes.size) {
                if (carTypes[i].id == carTypeId) {
                    selectTypePos = i
                    break
                }
            }
            mCLFLSpinner!!.setSelection(selectTypePos, true)
        }


        //品牌
        val brandName = uCarEntity.vehicleBrand
        if (!TextUtils.isEmpty(brandName)) {
            mEditpp!!.setText(brandName)
        }
    }


    private var mEditNFCid: EditText? = null

    /**
     * 车牌号
     */
    private var mEditCph: EditText? = null

    /**
     * 车辆型号
     */
    private var mEditcllx: EditText? = null
    /**
     * 车辆品牌
     */
    private var mEditpp: EditText? = null

    /**
     * 车长
     */
    private var mCDSpinner: Spinner? = null

    /**
     * 车牌类型
     */
    private var mCPLXSpinner: Spinner? = null

    /**
     * 车辆分类
     */
    private var mCLFLSpinner: Spinner? = null

    /**
     * 车辆载重
     */
    private var mEditZz: EditText? = null

    /**
     * 车辆识别码
     */
    private var editClsbm: EditText? = null

    /**
     * 发动机号
     */
    private var editFdjh: EditText? = null
    /**
     * 行驶证识别
     */
    private var mTextSB_XSZ: TextView? = null

    /**
     * 所有人
     */
    private var editSYR: EditText? = null

    /**
     * Items for the car-length spinner, loaded from R.array.cc in initView.
     */
    private var cdItems: Array<String>? = null

    /**
     * Items for the plate-type spinner, loaded from R.array.cplx in initView.
     */
    private var cplxItems: Array<String>? = null
    /**
     * An empty token only shows the login dialog; the rest of the setup still runs.
     */
    override fun initView(view: View) {
        token = SPreference.getInstance(activity!!).token
        if (token == null || token!!.isEmpty()) {
            showMsgView("Token为空，请重新登陆！")
        }
        arguments?.getSerializable("entity").apply {
            cpmttDriverInfo = this as CpmttDriverInfo
        }
        mEditNFCid = view.findViewById(R.id.editNFCid)
        mEditCph = view.findViewById(R.id.editCph)
        mEditZz = view.findViewById(R.id.editZz)
        mCDSpinner = view.findViewById(R.id.ccSpinner)
        mCPLXSpinner = view.findViewById(R.id.cplxSpinner)
        mCLFLSpinner = view.findViewById(R.id.clflSpinner)
        editClsbm = view.findViewById(R.id.editClsbm)
        editFdjh = view.findViewById(R.id.editFdjh)
        mTextSB_XSZ = view.findViewById(R.id.tv_xsz_sb)
        editSYR = view.findViewById(R.id.editSYR)
        mEditpp = view.findViewById(R.id.editclpp)
        mEditcllx = view.findViewById(R.id.editcllx)

        cdItems = resources.getStringArray(R.array.cc)
        uCarEntity.lengthName = cdItems!![0]
        cplxItems = resources.getStringArray(R.array.cplx)
        // The second plate-type entry is the default: its value goes through CarInfoUtils before
        // being stored, and the spinner is preselected at the same index below.
        val cplx = CarInfoUtils.getInstance().getLxIdByValue(cplxItems!![1])
        uCarEntity.plateTypeName = cplx

        val adapter1 = SpinnerAdapter(activity!!, cdItems?.toList())
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mCDSpinner!!.adapter = adapter1
        // Opens the drop-down 36dp below the spinner, converted to pixels for the screen density.
        mCDSpinner!!.setDropDownVerticalOffset(dp2px(activity!!, 36f))


        val adapter2 = SpinnerAdapter(activity!!, cplxItems?.toList())
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mCPLXSpinner!!.adapter = adapter2
        mCPLXSpinner!!.setDropDownVerticalOffset(dp2px(activity!!, 36f))
        //车牌性质
        mCPLXSpinner!!.setSelection(1, true)


        // Opens the type tips dialog for the current selection.
        this.view!!.findViewById<ImageView>(R.id.img_cartype_tips).setOnClickListener {
            if(carTypeEntity==null){
                return@setOnClickListener
            }
            val insRe = CarTypeDialogFragment.getInstance(carTypeEntity)
            insRe.showF(childFragmentManager, "carTipsReView")
        }
    }

    /**
     * Starts the type request, which later fills the category spinner and the car fields.
     */
    override fun initData() {
        getCarTypeInfo()
    }

    /**
     * Returns the index of the first cplx item equal to the given name, or 0 when none matches.
     */
    private fun getlicenseCPLXPos(licenseCPLX: String): Int {
        var mcplx = 0
        for (i in 0 until cplxItems!!.size) {
            if (cplxItems!![i] == licenseCPLX) {
                mcplx = i
                break
            }
        }
        return mcplx
    }

    /**
     * Same lookup against the cc array, with 0 as the fallback.
     */
    private fun getlicenseCDPos(licenseCD: String): Int {
        var mcc = 0
        for (i in 0 until cdItems!!.size) {
            if (cdItems!![i] == licenseCD) {
                mcc = i
                break
            }
        }
        return mcc
    }

    /**
     * Adds 0.5 before truncating so the result rounds to nearest: 36dp at density 2.625 gives 94.5
     * + 0.5 = 95px.
     */
    private fun dp2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * Stores the driver info under "entity", the key initView reads back.
     */
    companion object {
        @JvmStatic
        fun newInstance(cpmttDriverInfo: CpmttDriverInfo) =
            JalnoVanCarFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("entity", cpmttDriverInfo)
                }
            }
    }

    /**
     * Read from SPreference in initView and sent with the type request.
     */
    private var token: String? = null
    /**
     * Type names for the category spinner, kept parallel to carTypes.
     */
    private val tabTitles = ArrayList<String>()

    /**
     * 提示后清除登录信息并跳转登录页
     */
    private fun showMsgView(msg: String) {
        // Confirming clears the saved token, user id and user info, routes to "/app/login" and
        // finishes the host activity; cancelling just closes the dialog.
        activity?.alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(activity!!).setToken(null)
                SPreference.getInstance(activity!!).setUserId(null)
                SPreference.getInstance(activity!!).setUserinfo(null)
                ARouter.getInstance().build("/app/login").navigation()
                activity!!.finish()
            }
            negativeButton(android.R.string.no) { }
        }!!.show()
    }
}
