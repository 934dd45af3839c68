/*
 * Holds the custom Getui service permission name as a compile-time constant.
 */
package com.prisatix.prisatix_dance;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String prisatix_dance = "getui.permission.GetuiService.com.prisatix.prisatix_dance";
    }
}
