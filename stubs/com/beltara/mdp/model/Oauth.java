// Stand-in for the ALCT SDK: the answer of a token request.
package com.beltara.mdp.model;

public class Oauth {
    private final String token;
    private final long expiryIn;
    private final String refreshToken;
    private final String error;

    public Oauth(String token, long expiryIn, String refreshToken, String error) {
        this.token = token;
        this.expiryIn = expiryIn;
        this.refreshToken = refreshToken;
        this.error = error;
    }

    public boolean hasError() { return error != null; }
    public String getError() { return error; }
    public String getToken() { return token; }
    /** Lifetime in seconds. */
    public long getExpiryIn() { return expiryIn; }
    public String getRefreshToken() { return refreshToken; }
}
