/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.garlaro.valentinesfeb14hdlwp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garlaro.valentinesfeb14hdlwp.permission.C2D_MESSAGE";
    }
}
