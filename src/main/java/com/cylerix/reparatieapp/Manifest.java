/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.cylerix.reparatieapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cylerix.reparatieapp.permission.C2D_MESSAGE";
    }
}
