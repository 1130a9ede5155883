/*
 * Holds this package's custom permission name as a string constant.
 */
package com.linecorp.LGBB3;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.linecorp.LGBB3.permission.C2D_MESSAGE";
    }
}
