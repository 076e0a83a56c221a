/*
 * Carries the same three fields as EnterpriseIdentity plus driverIdentity, mapped by Gson with
 * Lombok-generated accessors.
 */
package com.beltara.mdp.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Identity {

    @SerializedName("enterpriseCode")
    private String enterpriseCode;

    @SerializedName("appIdentity")
    private String appIdentity;

    @SerializedName("appKey")
    private String appKey;

    @SerializedName("driverIdentity")
    private String driverIdentity;
}
