/*
 * One goods line for Gson mapping, with its item number, name, unit and the ordered, received,
 * damaged and lost counts.
 */
package com.beltara.mdp.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Goods {

    @SerializedName("itemNo")
    private int itemNo;

    @SerializedName("goodsName")
    private String goodsName;

    @SerializedName("quantity")
    private int quantity;

    /**
     * Counts are primitive ints, so a field missing from the JSON stays 0 rather than null.
     */
    @SerializedName("receivedQuantity")
    private int receivedQuantity;

    @SerializedName("damageQuantity")
    private int damageQuantity;

    @SerializedName("lostQuantity")
    private int lostQuantity;

    @SerializedName("unit")
    private String unit;
}
