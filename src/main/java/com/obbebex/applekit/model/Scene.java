/*
 * Holds the single view controller model of one scene, with a plain getter and setter and no other
 * state.
 */
package com.obbebex.applekit.model;

public class Scene {

    private ViewControllerModel viewController;

    public ViewControllerModel getViewController() {
        return viewController;
    }

    public void setViewController(ViewControllerModel viewController) {
        this.viewController = viewController;
    }
}
