/*
 * Holds the root view controller given at construction and exposes it through a getter.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;

public class UIWindow extends NSObject {
    private UIViewController _rootViewController;

    UIWindow(UIViewController rvc) {
        _rootViewController = rvc;
    }

    public UIViewController rootViewController() {
        return _rootViewController;
    }
}
