/*
 * Stores, reads and renews access tokens kept per enterprise code in a local database through
 * TokenDao. saveToken turns a lifetime in seconds into an absolute expiry time shortened by
 * CRITERIA. getToken returns a stored token while it is still valid, and otherwise refreshes it
 * through OauthRequester, with handleRefresh replacing the row via saveToken. Database errors are
 * logged and swallowed, so callers get null or empty results; only a missing row or token raises
 * UnauthorizedException.
 */
package com.beltara.mdp.dao;

import android.content.Context;

import com.beltara.mdp.api.OauthRequester;
import com.beltara.mdp.callback.OnDownloadResultListener;
import com.beltara.mdp.entity.TokenDBModel;
import com.beltara.mdp.exception.UnauthorizedException;
import com.beltara.mdp.model.Oauth;
import com.beltara.mdp.util.LogUtil;
import com.beltara.mdp.util.StringUtil;

import java.sql.SQLException;
import java.util.Date;

public class TokenUtil {

    // Safety margin in milliseconds subtracted from the token lifetime when storing its expiry time.
    public static final int CRITERIA = 7200000;

    public static void saveToken(Context context, String enterpriseCode, String token, long expiresIn, String refreshToken) {
        LogUtil.i("ALCT", "saveToken -- enterpriseCode: " + enterpriseCode);
        // Example: expiresIn of 86400 seconds stores now + 86,400,000 − 7,200,000 ms, 22 hours
        // ahead; any lifetime under 7200 seconds lands in the past, so the next getToken refreshes
        // at once.
        long expiryTimeMillis = System.currentTimeMillis() + (expiresIn * 1000) - CRITERIA;
        Date expiryTime = new Date(expiryTimeMillis);
        try {
            // A failed insert is only logged, so the caller gets no sign that nothing was stored.
            new TokenDao(context).insert(enterpriseCode, token, expiryTime, refreshToken);
        } catch (SQLException e) {
            LogUtil.i("ALCT", "saveToken failed, error is " + e.getMessage());
        }
    }

    public static void clearToken(Context context) {
        try {
            new TokenDao(context).deleteAll();
        } catch (SQLException e) {
            LogUtil.i("ALCT", "clearToken failed, error is " + e.getMessage());
        }
    }

    public static String getToken(Context context) throws UnauthorizedException {
        // Uses an empty enterprise code as the lookup key, the same key isTokenExist queries.
        return getToken(context, "");
    }

    /**
     * Turns UnauthorizedException into callback.onFailure and also returns the token, which is
     * null on that path.
     */
    public static String getToken(Context context, String enterpriseCode, OnDownloadResultListener callback) {
        String token = null;
        try {
            token = TokenUtil.getToken(context, enterpriseCode);
            // onSuccess fires for every outcome without the exception, including a null token
            // after a database error or a failed refresh.
            callback.onSuccess(token);
        } catch (UnauthorizedException e) {
            LogUtil.e("ALCT", "getToken failed... UnauthorizedException");
            callback.onFailure("SS000001", "身份验证已过期");
        }
        return token;
    }

    /**
     * Throws when no row or token is stored, refreshes when the stored expiry has passed, and
     * returns null when the query or the refresh fails.
     */
    public static String getToken(Context context, String enterpriseCode) throws UnauthorizedException {
        LogUtil.i("ALCT", "getToken --- enterpriseCode : " + enterpriseCode);
        String token = null;
        try {
            TokenDBModel dbModel = new TokenDao(context).query(enterpriseCode);
            if (dbModel == null || dbModel.getToken() == null) {
                LogUtil.e("ALCT", "tokenDBModel is null, enterprise code is " + enterpriseCode);
                throw new UnauthorizedException();
            } else if (isExpired(dbModel)) {
                token = handleRefresh(context, dbModel);
            } else {
                token = dbModel.getToken();
            }
        } catch (SQLException e) {
            LogUtil.i("ALCT", "query token for enterprise  " + enterpriseCode + " failed, root cause" + e.getMessage());
        }
        return token;
    }

    public static boolean isTokenExist(Context context) {
        boolean isExist = true;
        TokenDao tokenDao = null;
        TokenDBModel tokenDBModel = null;
        try {
            tokenDao = new TokenDao(context);
            tokenDBModel = tokenDao.query("");
        } catch (SQLException e) {
            LogUtil.e("SQLException: " + e.getMessage());
        }
        // A query error leaves tokenDBModel null, so failures also report false, as does a row
        // holding an empty token.
        if (tokenDBModel == null || StringUtil.isEmpty(tokenDBModel.getToken())) {
            isExist = false;
        }
        return isExist;
    }

    public static String getEnterpriseCode(Context context) {
        LogUtil.i("ALCT", "getEnterpriseCode");
        String decrypt = "";
        try {
            // Stays empty when the query throws, so callers get an empty string rather than null
            // on database errors.
            decrypt = new TokenDao(context).queryEnterpriseCode();
        } catch (SQLException e) {
            LogUtil.i("ALCT", "getEnterpriseCode failed, error is" + e.getMessage());
        }
        return decrypt;
    }

    private static String handleRefresh(Context context, TokenDBModel dbModel) {
        String retToken = null;
        // Passes both the current and the refresh token; a null result or an error response skips
        // the update and returns null, keeping the old row.
        Oauth oauth = OauthRequester.refresh(context, dbModel.getToken(), dbModel.getRefreshToken());
        if (oauth != null && !oauth.hasError()) {
            try {
                // The old row is removed before saving; if this delete throws, nothing is saved
                // and null is returned.
                new TokenDao(context).delete(dbModel);
                // The stored value carries the "Bearer " prefix, so later getToken calls return
                // the prefixed form directly.
                String token = "Bearer " + oauth.getToken();
                long expiryIn = oauth.getExpiryIn();
                String refreshToken = oauth.getRefreshToken();
                // saveToken applies the CRITERIA margin to the new lifetime as well.
                saveToken(context, dbModel.getEnterpriseCode(), token, expiryIn, refreshToken);
                retToken = token;
            } catch (SQLException e) {
                LogUtil.e("ALCT", "delete token failed, root cause" + e.getMessage());
            }
        }
        return retToken;
    }

    private static boolean isExpired(TokenDBModel dbModel) {
        boolean isExpired = true;
        // A row with no expiry time counts as expired, which forces a refresh.
        if (dbModel != null && dbModel.getExpiryTime() != null) {
            long expiryTimeMillis = dbModel.getExpiryTime().getTime();
            long currentTimeMillis = System.currentTimeMillis();
            // Strict comparison: a token whose expiry equals the current millisecond still counts
            // as valid.
            isExpired = expiryTimeMillis < currentTimeMillis;
            if (isExpired) {
                LogUtil.i("ALCT", "isExpired: " + isExpired + ", expiryTimeMillis: " + expiryTimeMillis + ", currentTimeMillis: " + currentTimeMillis);
            }
        }
        return isExpired;
    }
}
