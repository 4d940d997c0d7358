/*
 * Exposes the app-specific permission name as a compile-time string constant.
 */
package com.dorritia.www.yuntongzhi;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dorritia.www.yuntongzhi.permission.JPUSH_MESSAGE";
    }
}
