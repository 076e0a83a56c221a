// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.contract;

/** An item that gives the text a wheel shows for it. */
public interface TextProvider {
    String provideText();
}
