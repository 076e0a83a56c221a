// Stand-in for the ALCT SDK's token service (the ALCT platform cannot be reached here). The
// tokens it issues are kept in memory: refresh answers a new token for a refresh token it
// issued (the old one stops being valid), and an error for any other.
package com.beltara.mdp.api;

import android.content.Context;

import com.beltara.mdp.model.Oauth;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OauthRequester {
    private static final Map<String, String> REFRESH_TOKENS = new ConcurrentHashMap<>();

    /** A new token and refresh token for an enterprise identity. */
    public static Oauth issue(String enterpriseCode) {
        String refresh = UUID.randomUUID().toString();
        REFRESH_TOKENS.put(refresh, enterpriseCode == null ? "" : enterpriseCode);
        return new Oauth(UUID.randomUUID().toString(), expiresIn(), refresh, null);
    }

    public static Oauth refresh(Context context, String token, String refreshToken) {
        String enterpriseCode = refreshToken == null ? null : REFRESH_TOKENS.remove(refreshToken);
        if (enterpriseCode == null) {
            return new Oauth(null, 0, null, "invalid_grant");
        }
        return issue(enterpriseCode);
    }

    /** Token lifetime in seconds: setting alct.tokenExpiresIn, default one day. */
    private static long expiresIn() {
        return Long.parseLong(System.getProperty("alct.tokenExpiresIn", "86400"));
    }
}
