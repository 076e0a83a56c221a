// Stand-in for Baidu OCR's SDK: a licence recognition answered as the service's raw JSON.
package com.baidu.ocr.sdk.model;

public class OcrResponseResult {
    private String jsonRes;

    public String getJsonRes() { return jsonRes; }
    public void setJsonRes(String jsonRes) { this.jsonRes = jsonRes; }
}
