package com.aldatix.smartvm.license;

/** Application manifest constants. */
public final class Manifest {

    /** Application permission constants. */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.aldatix.smartvm.license.permission.C2D_MESSAGE";
    }
}
