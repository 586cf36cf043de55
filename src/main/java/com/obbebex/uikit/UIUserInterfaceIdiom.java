/*
 * Device interface kinds as plain constants that carry no data.
 */
package com.obbebex.uikit;

public enum UIUserInterfaceIdiom {

    unspecified,
    phone,
    pad,
    tV,
    carPlay
}
