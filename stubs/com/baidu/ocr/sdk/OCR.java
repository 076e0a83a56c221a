// Stand-in for Baidu OCR's SDK (a cloud service that cannot be reached here). initAccessToken
// hands out a fresh token. A recognition reads what the service would have recognised from a
// JSON file beside the image, "<image path>.json": either flat fields (ID card: name, idNumber,
// address, signDate, expiryDate; bank card: bankCardNumber, bankName; licences: field name ->
// text) or the service's raw JSON ({"words_result": {...}} / {"result": {...}}). No token, no
// image or no such file answers onError. Answers come on the main looper.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.sdk.model.Word;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.UUID;

public class OCR {
    /** Error codes of this stand-in. */
    private static final int NO_TOKEN = 110;
    private static final int NO_IMAGE = 216201;
    private static final int NOTHING_RECOGNISED = 216630;

    private static OCR instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AccessToken accessToken;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * The token is made locally from a random UUID with its hyphens removed and lasts 30 days (30
     * × 24 × 3600 = 2592000 seconds); no key or licence is checked and the context is ignored,
     * whereas the SDK obtains its token from the service.
     */
    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        final AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), 30L * 24 * 3600);
        accessToken = token;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(token);
            }
        });
    }

    /**
     * Of params only the image file and the card side are read, and the side is copied back into
     * the result as given, not detected from the image.
     */
    public void recognizeIDCard(final IDCardParams params, final OnResultListener<IDCardResult> listener) {
        answer(params.getImageFile(), listener, new Builder<IDCardResult>() {
            @Override
            public IDCardResult build(JSONObject j) {
                IDCardResult r = new IDCardResult();
                r.setIdCardSide(params.getIdCardSide());
                r.setName(word(j, "name", "姓名"));
                r.setIdNumber(word(j, "idNumber", "公民身份号码"));
                r.setAddress(word(j, "address", "住址"));
                r.setSignDate(word(j, "signDate", "签发日期"));
                r.setExpiryDate(word(j, "expiryDate", "失效日期"));
                return r;
            }
        });
    }

    public void recognizeBankCard(BankCardParams params, final OnResultListener<BankCardResult> listener) {
        answer(params.getImageFile(), listener, new Builder<BankCardResult>() {
            @Override
            public BankCardResult build(JSONObject j) {
                JSONObject raw = j.optJSONObject("result");
                BankCardResult r = new BankCardResult();
                r.setBankCardNumber(raw != null ? raw.optString("bank_card_number") : j.optString("bankCardNumber"));
                r.setBankName(raw != null ? raw.optString("bank_name") : j.optString("bankName"));
                return r;
            }
        });
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        answerRaw(params, listener);
    }

    public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        answerRaw(params, listener);
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        answerRaw(params, listener);
    }

    private interface Builder<T> {
        T build(JSONObject recognised) throws Exception;
    }

    /** The raw service JSON: the file as it is, or flat fields wrapped as words_result. */
    private void answerRaw(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        answer(params.getImageFile(), listener, new Builder<OcrResponseResult>() {
            @Override
            public OcrResponseResult build(JSONObject j) throws Exception {
                JSONObject raw = j;
                if (!j.has("words_result")) {
                    JSONObject words = new JSONObject();
                    for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                        String k = it.next();
                        words.put(k, new JSONObject().put("words", j.optString(k)));
                    }
                    // log_id here is the current time in milliseconds, not an id issued by the
                    // service.
                    raw = new JSONObject().put("log_id", System.currentTimeMillis())
                            .put("words_result_num", words.length()).put("words_result", words);
                }
                OcrResponseResult r = new OcrResponseResult();
                r.setJsonRes(raw.toString());
                return r;
            }
        });
    }

    /** A field from flat JSON, or from the raw words_result under its printed name. */
    private static Word word(JSONObject j, String key, String rawKey) {
        String text = null;
        JSONObject raw = j.optJSONObject("words_result");
        if (raw != null && raw.optJSONObject(rawKey) != null) {
            text = raw.optJSONObject(rawKey).optString("words");
        } else if (j.has(key)) {
            text = j.optString(key);
        }
        if (text == null) {
            return null;
        }
        Word w = new Word();
        w.setWords(text);
        return w;
    }

    private <T> void answer(final File image, final OnResultListener<T> listener, final Builder<T> builder) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    listener.onError(new OCRError(NO_TOKEN, "access token not initialised"));
                    return;
                }
                if (image == null || !image.exists()) {
                    listener.onError(new OCRError(NO_IMAGE, "image not found: " + image));
                    return;
                }
                File data = new File(image.getAbsolutePath() + ".json");
                T result;
                try {
                    if (!data.exists()) {
                        throw new IllegalStateException("nothing recognised in " + image);
                    }
                    result = builder.build(new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    listener.onError(new OCRError(NOTHING_RECOGNISED, e.getMessage()));
                    return;
                }
                listener.onResult(result);
            }
        });
    }
}
