/*
 * Invoice amounts and status mapped by Gson, with Lombok accessors; implementing Serializable
 * allows standard Java serialization of whole instances.
 */
package com.beltara.mdp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class Invoice implements Serializable {

    @SerializedName("invoiceReceiverName")
    private String invoiceReceiverName;

    /**
     * Amounts are doubles, so decimal values carry binary floating-point rounding, and missing
     * JSON fields stay 0.0.
     */
    @SerializedName("taxRate")
    private double taxRate;

    @SerializedName("taxAmount")
    private double taxAmount;

    @SerializedName("totalAmount")
    private double totalAmount;

    @SerializedName("totalAmountIncludeTax")
    private double totalAmountIncludeTax;

    @SerializedName("driverInvoiceCode")
    private String driverInvoiceCode;

    @SerializedName("enterpriseCode")
    private String enterpriseCode;

    @SerializedName("statusCode")
    private int statusCode;
}
