/*
 * The three modes an image can be rendered with.
 */
package com.obbebex.uikit;

public enum UIImageRenderingMode {
	automatic,
	alwaysOriginal,
	alwaysTemplate;
}
