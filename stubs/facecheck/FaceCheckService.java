// Stand-in for the cloud face-verification service (a vendor SDK with camera capture, native
// liveness code and a remote comparison, none of which exist here). It answers through callbacks on
// the main looper: the "live capture" is the image file named by the system property face.capture;
// the check passes when the order's parameters (user id, nonce, order number, app id, identity
// number, name, sign) are all given and the capture is a readable image, and fails with the reason
// otherwise.
package facecheck;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public final class FaceCheckService {
    public static final String CAPTURE_PROPERTY = "face.capture";

    public interface Callback {
        void onSuccess(String orderNo);

        void onFailure(String orderNo, String reason);
    }

    private FaceCheckService() {}

    public static void verify(Activity activity, String userId, String nonce, String orderNo, String appId,
                              String identityNo, String name, String sign, Callback callback) {
        String reason;
        if (activity == null) {
            reason = "页面已关闭";
        } else if (empty(userId) || empty(nonce) || empty(orderNo) || empty(appId) || empty(identityNo)
                || empty(name) || empty(sign)) {
            reason = "核验参数不完整";
        } else {
            reason = capture();
        }
        final String failure = reason;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure == null) callback.onSuccess(orderNo);
            else callback.onFailure(orderNo, failure);
        });
    }

    /** null when the capture is a readable image, else why not. */
    private static String capture() {
        String path = System.getProperty(CAPTURE_PROPERTY);
        if (empty(path) || !new File(path).isFile()) return "未检测到人脸";
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outWidth > 0 && o.outHeight > 0 ? null : "人脸图像无法识别";
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
