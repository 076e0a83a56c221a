// Stand-in for the ALCT SDK: a driver registered with several enterprises.
package com.beltara.mdp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MultiIdentity {

    @SerializedName("enterpriseIdentities")
    private List<EnterpriseIdentity> enterpriseIdentities = new ArrayList<>();

    @SerializedName("driverIdentity")
    private String driverIdentity;

    public List<EnterpriseIdentity> getEnterpriseIdentities() { return enterpriseIdentities; }
    public void setEnterpriseIdentities(List<EnterpriseIdentity> list) { this.enterpriseIdentities = list; }
    public String getDriverIdentity() { return driverIdentity; }
    public void setDriverIdentity(String driverIdentity) { this.driverIdentity = driverIdentity; }
}
