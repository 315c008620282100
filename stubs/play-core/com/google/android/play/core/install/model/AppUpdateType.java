/*
 * Stand-in for the Play in-app update library, which is not served here.
 * It never has an update available.
 */
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
