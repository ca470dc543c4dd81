/*
 * Records by two offsets where a text reference plays: which navigation element, and which node in
 * its media group; both offsets decide equality.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import java.io.Serializable;

/**
 * Where a text reference is played: the navigation element and the node within it.
 */
public class SmilLookup implements Serializable {
    int navigationElementOffset;
    int nodeOffset;

    public int getNavigationElementOffset() {
        return navigationElementOffset;
    }

    public int getNodeOffset() {
        return nodeOffset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SmilLookup lookup = (SmilLookup) o;
        return navigationElementOffset == lookup.navigationElementOffset && nodeOffset == lookup.nodeOffset;
    }

    @Override
    public int hashCode() {
        // Distinct pairs can share a hash, such as (1, 0) and (0, 31) both giving 31; equals still
        // tells them apart.
        return 31 * navigationElementOffset + nodeOffset;
    }
}
