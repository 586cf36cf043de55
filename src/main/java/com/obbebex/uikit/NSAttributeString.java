package com.obbebex.uikit;

/**
 * Keys of text attribute dictionaries.
 */
public class NSAttributeString {
    /**
     * The key's string is the constant's own name.
     */
    public static final String NSForegroundColorAttributeName = "NSForegroundColorAttributeName";
}
