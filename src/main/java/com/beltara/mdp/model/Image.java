/*
 * Image file payload for Gson mapping that adds name, data, extension and taken date to the fields
 * inherited from Location.
 */
package com.beltara.mdp.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Image extends Location {

    @SerializedName("fileName")
    private String fileName;

    @SerializedName("fileData")
    private String fileData;

    @SerializedName("fileExt")
    private String fileExt;

    @SerializedName("imageTakenDate")
    private String imageTakenDate;
}
