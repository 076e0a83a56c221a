// Stand-in for Baidu OCR's SDK: a recognised text field of a card.
package com.baidu.ocr.sdk.model;

public class Word extends WordSimple {
}
