/*
 * Holds the app's custom permission name as a string constant.
 */
package com.tormevia.koo;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.tormevia.koo.permission.C2D_MESSAGE";
    }
}
