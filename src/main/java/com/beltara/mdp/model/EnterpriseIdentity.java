/*
 * Gson-mapped enterprise credentials: code, app identity and key; Lombok @Data generates the
 * accessors, equals, hashCode and toString.
 */
package com.beltara.mdp.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class EnterpriseIdentity {

    @SerializedName("enterpriseCode")
    private String enterpriseCode;

    @SerializedName("appIdentity")
    private String appIdentity;

    @SerializedName("appKey")
    private String appKey;
}
