// Stands in for com.huawei.hms.common.util.Objects of the vendor ML SDK the kit was written against (not served here): null-safe equality and hashing.
package com.huawei.hms.common.util;

import java.util.Arrays;

public final class Objects {
    private Objects() {
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hashCode(Object... values) {
        return Arrays.hashCode(values);
    }
}
