/*
 * An enum with no constants, used only as the launch-options key type.
 */
package com.obbebex.uikit;

public enum UIApplicationLaunchOptionsKey {

}
