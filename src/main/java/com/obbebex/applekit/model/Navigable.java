/*
 * Lets a connection reader hand segues and actions to any model that collects them.
 */
package com.obbebex.applekit.model;

public interface Navigable {
	void addSegue(SegueModel segue);
	void addAction(ActionModel action);
}
