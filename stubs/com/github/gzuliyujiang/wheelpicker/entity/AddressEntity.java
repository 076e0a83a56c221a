// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.entity;

import com.github.gzuliyujiang.wheelpicker.contract.TextProvider;

/** An area with a code and a name; a wheel shows its name. */
public class AddressEntity implements TextProvider {
    private String code;
    private String name;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** True when value is this area, its name or its code. */
    public boolean matches(Object value) {
        if (value == this) return true;
        if (value instanceof AddressEntity) {
            AddressEntity o = (AddressEntity) value;
            return eq(code, o.code) && eq(name, o.name);
        }
        return value != null && (value.toString().equals(name) || value.toString().equals(code));
    }

    private static boolean eq(String a, String b) { return a == null ? b == null : a.equals(b); }

    @Override public String provideText() { return name; }
    @Override public String toString() { return name; }
}
