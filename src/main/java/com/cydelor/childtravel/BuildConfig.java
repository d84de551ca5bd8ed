package com.cydelor.childtravel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
