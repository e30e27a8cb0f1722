package com.zalmemex.airptt;

public final class Manifest$permission {
    /**
     * The value begins with a dot, and nothing in this class prefixes it with a package.
     */
    public static final String MAPS_RECEIVE = ".map.permission.MAPS_RECEIVE";
}
