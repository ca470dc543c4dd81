package be.jalrato.daisyonlineandroid.daisyparser;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * What a full pass over the SMIL files of a book yields: the time span of each navigation
 * element and where each text reference is played. Stored with the content, serialized.
 */
public class ParseInfo implements Serializable {
    List<ParseTime> parseTimes;
    Map<String, SmilLookup> smilLookupMap;

    public List<ParseTime> getParseTimes() {
        return parseTimes;
    }

    public Map<String, SmilLookup> getSmilLookups() {
        return smilLookupMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParseInfo parseInfo = (ParseInfo) o;
        return Objects.equals(parseTimes, parseInfo.parseTimes)
                && Objects.equals(smilLookupMap, parseInfo.smilLookupMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parseTimes, smilLookupMap);
    }
}
