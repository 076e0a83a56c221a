// Stand-in for the ALCT SDK: a stored token row.
package com.beltara.mdp.entity;

import java.util.Date;

public class TokenDBModel {
    private final String enterpriseCode;
    private final String token;
    private final Date expiryTime;
    private final String refreshToken;

    public TokenDBModel(String enterpriseCode, String token, Date expiryTime, String refreshToken) {
        this.enterpriseCode = enterpriseCode;
        this.token = token;
        this.expiryTime = expiryTime;
        this.refreshToken = refreshToken;
    }

    public String getEnterpriseCode() { return enterpriseCode; }
    public String getToken() { return token; }
    public Date getExpiryTime() { return expiryTime; }
    public String getRefreshToken() { return refreshToken; }
}
