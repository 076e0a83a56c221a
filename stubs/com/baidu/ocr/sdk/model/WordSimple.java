// Stand-in for Baidu OCR's SDK: one recognised text; toString() is the text.
package com.baidu.ocr.sdk.model;

public class WordSimple {
    private String words;

    public String getWords() { return words; }
    public void setWords(String words) { this.words = words; }

    @Override
    public String toString() {
        return words == null ? "" : words;
    }
}
