/*
 * Wraps the MDPLocationCollectionManager SDK for a driver's waybill work. It covers registering
 * the driver under one or more enterprises, recording pickup, the fixed chain of unload then sign
 * then proof of delivery, and uploading unload and delivery images. Each SDK call answers
 * asynchronously, and the outcome goes to the single OnAlctResultListener as a numeric index, odd
 * for success and even for failure, together with the waybill involved. A successful registration
 * also fetches and confirms the driver's electronic invoices for each enterprise. Helpers build
 * the Location, Image and Goods objects the SDK calls take, stamped with the device's local time.
 */
package com.jalnovan.library.utils;

import android.content.Context;
import android.util.Log;

import com.beltara.mdp.MDPLocationCollectionManager;
import com.beltara.mdp.callback.OnDownloadResultListener;
import com.beltara.mdp.callback.OnResultListener;
import com.beltara.mdp.model.EnterpriseIdentity;
import com.beltara.mdp.model.Goods;
import com.beltara.mdp.model.Image;
import com.beltara.mdp.model.Invoice;
import com.beltara.mdp.model.Location;
import com.beltara.mdp.model.MultiIdentity;
import com.beltara.mdp.response.GetInvoicesResponse;
import com.jalnovan.library.entity.CspsWaybill;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalnoVanAlctManager {

    private static JalnoVanAlctManager sAlctManager;
    /**
     * Context handed to every SDK call this manager makes; it is held for the life of the object.
     */
    private Context mContext = null;

    /**
     * Only receiver of results; every callback checks it for null, so with no listener set,
     * outcomes are only logged. setOnAlctResultListener replaces it rather than adding a second
     * one.
     */
    private   OnAlctResultListener listener;

    private JalnoVanAlctManager(Context context) {
        this.mContext = context;
    }

    /**
     * Builds a fresh manager on every call, so a listener set on one instance never hears about
     * calls made through another instance.
     */
    public static JalnoVanAlctManager newInstance(Context context) {
        return new JalnoVanAlctManager(context);
    }

    /**
     * 注册物流宝
     * @param resultlist
     * @param userId
     */
    public void alctRegister(String resultlist,String userId){
        MultiIdentity identity = new MultiIdentity(); //该接口适用于多企业
        try {
            // Each element of resultlist must be a JSON object with string fields alctKey,
            // alctSecret and alctCode, which become the app identity, app key and enterprise code
            // of one EnterpriseIdentity.
            JSONArray jsonArray = new JSONArray(resultlist);
            List<EnterpriseIdentity> enterpriseIdentities = new ArrayList<EnterpriseIdentity>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object =jsonArray.getJSONObject(i);
                EnterpriseIdentity enterpriseIdentity = new EnterpriseIdentity();
                enterpriseIdentity.setAppIdentity(object.getString("alctKey"));
                enterpriseIdentity.setAppKey(object.getString("alctSecret"));
                enterpriseIdentity.setEnterpriseCode(object.getString("alctCode"));
                enterpriseIdentities.add(enterpriseIdentity);
            }
            identity.setEnterpriseIdentities(enterpriseIdentities);  //设置物流宝企业标识
            identity.setDriverIdentity(userId);  //设置司机唯一标识
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**
         * 执行注册
         */
        MDPLocationCollectionManager.register(mContext, identity, new OnResultListener() {
            // On success the same identity is reused to fetch invoices, and then the listener gets
            // index 1 with no waybill. On failure it gets index 2 with the SDK's second message
            // string.
            @Override
            public void onSuccess() {
                //注册成功
                /**
                 * 获取电子运单
                 * MultiIdentity type 同注册MultiIdentity
                 */
                getInvoices(identity);

                Log.e("login register","register onSuccess");
                if( listener!=null){
                    listener.onSuccess(1,null);
                }


            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("login register","register onFailure"+s+";"+s1);
                if( listener!=null){
                    listener.onError(2,null,s1);
                }
            }
        });

    }

    /**
     * 记录司机提货信息
     * @param pWaybill
     * @param location
     */
    public void alctPickup(final CspsWaybill pWaybill, Location location){
        // Reports pickup by the waybill's id and enterprise code. The listener receives index 3 on
        // success, or index 4 with the second SDK string on failure, each time with the waybill.
        MDPLocationCollectionManager.pickup(mContext, pWaybill.getId(), pWaybill.getAlctCode(), location, new OnResultListener() {

            @Override
            public void onSuccess() {
                Log.e("doPickUp","onSuccess----");
                if( listener!=null){
                    listener.onSuccess(3,pWaybill);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("doPickUp onFailure","onFailure=="+ s +";"+s1);
                if( listener!=null){
                    listener.onError(4,pWaybill,s1);
                }
            }
        });

    }


    /**
     * 记录司机卸货信息
     * @param pWaybill
     * @param location
     */
    public void alctUnLoad(CspsWaybill pWaybill,Location location){
        // Starts the delivery chain unload, sign, pod. Each step calls the next whether it
        // succeeded or failed, so only the final pod outcome (index 7 or 8) reaches the listener,
        // while unload and sign results are only logged.
        MDPLocationCollectionManager.unload(mContext, pWaybill.getId(), pWaybill.getAlctCode(), location,new OnResultListener() {

            @Override
            public void onSuccess() {
                Log.e("doUnLoad onSuccess","onSuccess----");
                doSign(pWaybill,location);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("doUnLoad error","onFailure----"+s+";"+s1);

                doSign(pWaybill,location);
            }
        });
    }

    /**
     * 记录司机签收信息
     * @param pWaybill
     * @param location
     */
    private void doSign(final CspsWaybill pWaybill, Location location){
        // Signs with a one-line goods list built from the waybill's goods name, then moves on to
        // pod on either outcome.
        MDPLocationCollectionManager.sign(mContext, pWaybill.getId(), pWaybill.getAlctCode(), location, getGoodsList(pWaybill.getGoodsName()), new OnResultListener() {

            @Override
            public void onSuccess() {
                Log.e("doSign onSuccess","onSuccess----");
                doPod(pWaybill,location);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("doSign error","onFailure----"+s+";"+s1);
                doPod(pWaybill,location);
            }
        });
    }
    /**
     * 记录司机交付信息
     * @param cspsWaybill
     * @param location
     */
    private void doPod(CspsWaybill cspsWaybill, final Location location){
        // Last step of the delivery chain and the only one whose result is passed to the listener.
        MDPLocationCollectionManager.pod(mContext, cspsWaybill.getId(), cspsWaybill.getAlctCode(), location, new OnResultListener() {

            @Override
            public void onSuccess() {
                Log.e("pod onSuccess","onSuccess----");
                if( listener!=null){
                    listener.onSuccess(7,cspsWaybill);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("pod onFailure","onFailure----"+s+";"+s1);
                if( listener!=null){
                    listener.onError(8,cspsWaybill,s1);
                }
            }
        });
    }

    /**
     * Both strings must parse as decimal numbers, or Double.parseDouble throws; for example "30.5"
     * and "114.3" become Baidu latitude 30.5 and longitude 114.3, with an empty address text and
     * the current local time.
     */
    public Location getLocation(String latitude, String longitude){
        double ilatitude = Double.parseDouble(latitude);
        double ilongitude = Double.parseDouble(longitude);

        Location entLocation = new Location();
        entLocation.setBaiduLatitude(ilatitude);  //设置百度纬度
        entLocation.setBaiduLongitude(ilongitude); //设置百度经度
        entLocation.setLocation("");  //设置地址位置描述
        entLocation.setTime(getNowtime());  //设置当前获取位置时间
        return entLocation;
    }

    /**
     * 司机上传卸货图片
     * @param pWaybill
     * @param base64Data
     * @param image
     */
    public void uploadUnloadImage(final CspsWaybill pWaybill, String base64Data, final Image image) {

        // Sends an Image built by getImage. The listener receives index 11 on success, or 12 with
        // the SDK's second string on failure.
        MDPLocationCollectionManager.uploadUnloadImage(mContext, pWaybill.getId(), pWaybill.getAlctCode(), image, new OnResultListener() {

            @Override
            public void onSuccess() {
                Log.e("uploadUnloadImage","onSuccess");
                if( listener!=null){
                    listener.onSuccess(11,pWaybill);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("uploadUnloadImage",s1);

                if( listener!=null){
                    listener.onError(12,pWaybill,s1);
                }
            }
        });
    }

    /**
     * 司机上传交付图片
     * @param pWaybill
     * @param base64Data
     * @param image
     */
    public void uploadPODImage(final CspsWaybill pWaybill, String base64Data, final Image image) {

        // Same flow as the unload upload, but reports index 13 on success and 14 on failure.
        MDPLocationCollectionManager.uploadPODImage(mContext, pWaybill.getId(), pWaybill.getAlctCode(), image, new OnResultListener() {

            @Override
            public void onSuccess() {
                Log.e("uploadPODImage","onSuccess");
                if( listener!=null){
                    listener.onSuccess(13,pWaybill);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("uploadPODImage",s1);
                if( listener!=null){
                    listener.onError(14,pWaybill,s1);
                }
            }
        });
    }

    /**
     * 获取图片信息
     * @param base64Data
     * @return
     */
    public Image getImage(String base64Data ,String fileName ,String latitude,String longitude,String location){
        // Coordinates go through getLocation(String), so text that is not a number throws here.
        // The file data gets a JPEG data-URI prefix: base64 "abc" becomes
        // "data:image/jpeg;base64,abc", so pass the raw base64 without a prefix.
        Image image = new Image();
        image.setBaiduLatitude(getLocation(latitude));
        image.setBaiduLongitude(getLocation(longitude));
        image.setFileExt("jpeg");
        image.setFileData("data:image/jpeg;base64," + base64Data);
        image.setImageTakenDate(getNowtime());
        image.setFileName(fileName);
        image.setLocation(location);
        return image;
    }
    /**
     * Parses one coordinate; throws NumberFormatException on text that is not a number and
     * NullPointerException on null.
     */
    private double getLocation(String loction){
        return  Double.parseDouble(loction);
    }


    /**
     * 获取电子运单
     * @param enterpriseIdentities 注册上传MultiIdentity
     */
    private void getInvoices(MultiIdentity enterpriseIdentities) {
        // Sends one getInvoices request per enterprise in the registered identity, with the fixed
        // arguments 10 and 1. Each returned invoice is logged and confirmed in turn. A response of
        // any other type is ignored, and failures are only logged, never reported to the listener.
        List<EnterpriseIdentity> lists = enterpriseIdentities.getEnterpriseIdentities();
        for (EnterpriseIdentity list : lists) {
            MDPLocationCollectionManager.getInvoices(mContext, list.getEnterpriseCode(), 10, 1, new OnDownloadResultListener() {

                @Override
                public void onSuccess(Object o) {
                    if (o instanceof GetInvoicesResponse) {
                        List<Invoice> invoicesList = ((GetInvoicesResponse) o).getDriverInvoices();
                        for (Invoice invoice : invoicesList) {
                            Log.e("Invoice==", invoice.getInvoiceReceiverName() + ";" + invoice.getTaxAmount());
                            confirmInvoice(invoice);

                        }
                    }
                }

                @Override
                public void onFailure(String s, String s1) {
                    Log.e("Invoice onFailure",s +s1);
                }
            });
        }
    }


    /**
     * 确认电子运单
     * @param invoice  电子运单
     */
    private void confirmInvoice(Invoice invoice) {
        // Confirms an invoice using its own enterprise code and driver invoice code; success and
        // failure are only logged.
        MDPLocationCollectionManager.confirmInvoice(mContext,
                invoice.getEnterpriseCode(), invoice.getDriverInvoiceCode(), new OnResultListener() {

                    @Override
                    public void onSuccess() {
                        Log.e("confirmInvoice success","onSuccess");
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        Log.e("confirmInvoiceFailure","onFailure");
                    }
                });
    }

    /**
     * A single line item with item number 1 is built for every waybill, with quantity and received
     * quantity fixed to 1, damage and lost quantities fixed to 0, and unit 车. Only the goods name
     * comes from the waybill.
     */
    private List<Goods> getGoodsList(String goodsName) {
        List<Goods> goodsList = new ArrayList<Goods>();
        Goods mGoods = new Goods();
        mGoods.setItemNo(1);
        mGoods.setGoodsName(goodsName);
        mGoods.setQuantity(1);
        mGoods.setReceivedQuantity(1);
        mGoods.setDamageQuantity(0);
        mGoods.setLostQuantity(0);
        mGoods.setUnit("车");
        goodsList.add(mGoods);
        return  goodsList;
    }

    /**
     * 获取当前时间
     * @return
     */
    private String getNowtime(){
        // Yields second precision with a literal T and no zone offset, in the device's default
        // time zone. A new formatter on each call keeps the non-thread-safe SimpleDateFormat from
        // being shared across SDK callback threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return df.format(new Date());
    }

    /**
     * index tells which step finished: 1/2 registration, 3/4 pickup, 7/8 proof of delivery, 11/12
     * unload image, 13/14 delivery image. waybill is null for registration, and error carries the
     * SDK's second failure string.
     */
    public   interface  OnAlctResultListener{
        public void onSuccess(int index,CspsWaybill waybill);
        public void onError(int index,CspsWaybill waybill,String error);
    }

    public   void setOnAlctResultListener(OnAlctResultListener listener){
        this.listener = listener;
    }

}
