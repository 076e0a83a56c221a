// Stand-in for the ALCT SDK: its string helper.
package com.beltara.mdp.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
