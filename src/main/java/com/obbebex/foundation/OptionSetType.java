/*
 * Contract for option sets that merge in place by union or intersection.
 */
package com.obbebex.foundation;

public interface OptionSetType {
    void union(OptionSetType option);

    void intersect(OptionSetType option);
}
