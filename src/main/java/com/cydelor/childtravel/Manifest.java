/*
 * Declares the app's custom push-message permission name as a string constant.
 */
package com.cydelor.childtravel;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.cydelor.childtravel.permission.JPUSH_MESSAGE";
    }
}
