/*
 * Holds the cloud-to-device message permission name for this package.
 */
package com.alralor.people.celebwatch;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.alralor.people.celebwatch.permission.C2D_MESSAGE";
    }
}
