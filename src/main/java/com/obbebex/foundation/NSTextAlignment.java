/*
 * The five text alignments, named only, with no raw values.
 */
package com.obbebex.foundation;

public enum NSTextAlignment {
    left, center, right, justified, natural
}
