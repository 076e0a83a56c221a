// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.contract;

import java.util.List;

/** Items of three linked wheels: the second depends on the first, the third on both. */
public interface LinkageProvider {
    boolean thirdLevelVisible();
    List<?> provideFirstData();
    List<?> linkageSecondData(int firstIndex);
    List<?> linkageThirdData(int firstIndex, int secondIndex);
    /** Index of the item matching value (an item or its name/code), or 0. */
    int findFirstIndex(Object value);
    int findSecondIndex(int firstIndex, Object value);
    int findThirdIndex(int firstIndex, int secondIndex, Object value);
}
