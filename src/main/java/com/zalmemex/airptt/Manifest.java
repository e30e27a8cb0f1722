package com.zalmemex.airptt;

/**
 * Empty holder class; the permission name lives in the nested permission class.
 */
public final class Manifest {
}
