/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.zalmemex.airptt;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = ".map.permission.MAPS_RECEIVE";
    }
}
