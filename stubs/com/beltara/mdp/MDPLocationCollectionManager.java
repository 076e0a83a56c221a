// Stand-in for the ALCT SDK (it reports shipments to the ALCT platform, which cannot be reached
// here). Every call is recorded; answers come on the main looper through the same listeners.
// register stores a token per enterprise of the identity (through TokenUtil); the other calls
// need a stored token for their enterprise code, else onFailure("SS000001", …). Invoices are
// kept in memory: getInvoices pages the unconfirmed ones of an enterprise, confirmInvoice marks
// one confirmed.
package com.beltara.mdp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.beltara.mdp.api.OauthRequester;
import com.beltara.mdp.callback.OnDownloadResultListener;
import com.beltara.mdp.callback.OnResultListener;
import com.beltara.mdp.dao.TokenUtil;
import com.beltara.mdp.exception.UnauthorizedException;
import com.beltara.mdp.model.EnterpriseIdentity;
import com.beltara.mdp.model.Goods;
import com.beltara.mdp.model.Image;
import com.beltara.mdp.model.Invoice;
import com.beltara.mdp.model.Location;
import com.beltara.mdp.model.MultiIdentity;
import com.beltara.mdp.model.Oauth;
import com.beltara.mdp.response.GetInvoicesResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MDPLocationCollectionManager {
    private static final String UNAUTHORIZED = "SS000001";
    private static final String NOT_FOUND = "SS000404";

    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Invoice> INVOICES = Collections.synchronizedList(new ArrayList<Invoice>());
    private static Handler main;

    /** The calls made so far, oldest first, e.g. "pickup shipment=… enterprise=… location=…". */
    public static List<String> getRecordedCalls() {
        return new ArrayList<>(CALLS);
    }

    /** The invoices the platform holds for drivers (unconfirmed ones have statusCode 0). */
    public static List<Invoice> getInvoiceStore() {
        return INVOICES;
    }

    private static synchronized void post(Runnable r) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.post(r);
    }

    private static void record(String call) {
        CALLS.add(call);
        Log.i("MDP", call);
    }

    public static void register(final Context context, final MultiIdentity identity, final OnResultListener listener) {
        record("register driver=" + identity.getDriverIdentity() + " enterprises=" + identity.getEnterpriseIdentities());
        post(new Runnable() {
            @Override
            public void run() {
                List<EnterpriseIdentity> list = identity.getEnterpriseIdentities();
                if (identity.getDriverIdentity() == null || list == null || list.isEmpty()) {
                    listener.onFailure(UNAUTHORIZED, "driver identity and enterprise identities are required");
                    return;
                }
                for (EnterpriseIdentity e : list) {
                    if (e.getEnterpriseCode() == null || e.getAppIdentity() == null || e.getAppKey() == null) {
                        listener.onFailure(UNAUTHORIZED, "incomplete enterprise identity " + e.getEnterpriseCode());
                        return;
                    }
                }
                for (EnterpriseIdentity e : list) {
                    Oauth o = OauthRequester.issue(e.getEnterpriseCode());
                    TokenUtil.saveToken(context, e.getEnterpriseCode(), "Bearer " + o.getToken(), o.getExpiryIn(), o.getRefreshToken());
                }
                listener.onSuccess();
            }
        });
    }

    public static void pickup(Context context, String shipmentCode, String enterpriseCode, Location location, OnResultListener listener) {
        report(context, "pickup shipment=" + shipmentCode + " enterprise=" + enterpriseCode + " location=" + location, enterpriseCode, listener);
    }

    public static void unload(Context context, String shipmentCode, String enterpriseCode, Location location, OnResultListener listener) {
        report(context, "unload shipment=" + shipmentCode + " enterprise=" + enterpriseCode + " location=" + location, enterpriseCode, listener);
    }

    public static void sign(Context context, String shipmentCode, String enterpriseCode, Location location, List<Goods> goods, OnResultListener listener) {
        report(context, "sign shipment=" + shipmentCode + " enterprise=" + enterpriseCode + " location=" + location + " goods=" + goods, enterpriseCode, listener);
    }

    public static void pod(Context context, String shipmentCode, String enterpriseCode, Location location, OnResultListener listener) {
        report(context, "pod shipment=" + shipmentCode + " enterprise=" + enterpriseCode + " location=" + location, enterpriseCode, listener);
    }

    public static void uploadUnloadImage(Context context, String shipmentCode, String enterpriseCode, Image image, OnResultListener listener) {
        report(context, "uploadUnloadImage shipment=" + shipmentCode + " enterprise=" + enterpriseCode + " file=" + image.getFileName(), enterpriseCode, listener);
    }

    public static void uploadPODImage(Context context, String shipmentCode, String enterpriseCode, Image image, OnResultListener listener) {
        report(context, "uploadPODImage shipment=" + shipmentCode + " enterprise=" + enterpriseCode + " file=" + image.getFileName(), enterpriseCode, listener);
    }

    public static void getInvoices(final Context context, final String enterpriseCode, final int pageSize, final int pageIndex,
                                   final OnDownloadResultListener listener) {
        record("getInvoices enterprise=" + enterpriseCode + " pageSize=" + pageSize + " pageIndex=" + pageIndex);
        post(new Runnable() {
            @Override
            public void run() {
                if (!authorized(context, enterpriseCode)) {
                    listener.onFailure(UNAUTHORIZED, "身份验证已过期");
                    return;
                }
                List<Invoice> pending = new ArrayList<>();
                synchronized (INVOICES) {
                    for (Invoice i : INVOICES) {
                        if (i.getStatusCode() == 0 && enterpriseCode != null && enterpriseCode.equals(i.getEnterpriseCode())) {
                            pending.add(i);
                        }
                    }
                }
                int size = Math.max(1, pageSize);
                int from = Math.min(pending.size(), (Math.max(1, pageIndex) - 1) * size);
                listener.onSuccess(new GetInvoicesResponse(new ArrayList<>(pending.subList(from, Math.min(pending.size(), from + size)))));
            }
        });
    }

    public static void confirmInvoice(final Context context, final String enterpriseCode, final String driverInvoiceCode,
                                      final OnResultListener listener) {
        record("confirmInvoice enterprise=" + enterpriseCode + " invoice=" + driverInvoiceCode);
        post(new Runnable() {
            @Override
            public void run() {
                if (!authorized(context, enterpriseCode)) {
                    listener.onFailure(UNAUTHORIZED, "身份验证已过期");
                    return;
                }
                synchronized (INVOICES) {
                    for (Invoice i : INVOICES) {
                        if (driverInvoiceCode != null && driverInvoiceCode.equals(i.getDriverInvoiceCode())
                                && enterpriseCode != null && enterpriseCode.equals(i.getEnterpriseCode())) {
                            i.setStatusCode(1);
                            listener.onSuccess();
                            return;
                        }
                    }
                }
                listener.onFailure(NOT_FOUND, "no invoice " + driverInvoiceCode);
            }
        });
    }

    private static void report(final Context context, String call, final String enterpriseCode, final OnResultListener listener) {
        record(call);
        post(new Runnable() {
            @Override
            public void run() {
                if (authorized(context, enterpriseCode)) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(UNAUTHORIZED, "身份验证已过期");
                }
            }
        });
    }

    private static boolean authorized(Context context, String enterpriseCode) {
        if (enterpriseCode == null || enterpriseCode.isEmpty()) {
            return false;
        }
        try {
            return TokenUtil.getToken(context, enterpriseCode) != null;
        } catch (UnauthorizedException e) {
            return false;
        }
    }
}
