/*
 * Builds readable audit lines of the form "prefix - ..." that describe how a setting changed
 * between an old and a new state. The simple overloads compare strings, booleans or longs and
 * format a from/to line, or a line without values. The map, set and nullable-pair helpers split
 * the input into added, removed and kept items. They pass those items to ChangeDescriptor
 * implementations, or format them directly. Null inputs are treated as empty collections or as
 * absent values rather than rejected.
 */
package com.lanveto.utilities.java.logtools.audit;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class ChangeDescriptionTools {

    /**
     * Gives only "prefix - name changed", with no values, and only when the strings differ. Null
     * equals null here.
     */
    public static Optional<String> getChangeDescriptionWithoutValuesIfNeeded(
            String auditPrefix, String variableName, String oldValue, String newValue) {

        if (notEquals(oldValue, newValue)) {
            return Optional.of(getChangeDescriptionWithoutValues(auditPrefix, variableName));
        }
        return Optional.empty();
    }

    /**
     * Keys are the identity of each item. The result lists every added entry first, then every
     * removed entry, then the change lines for keys present in both. Within each group, the order
     * follows the map's iteration order. A null map counts as empty.
     */
    public static List<String> getChangeDescriptionsFromMaps(
            String auditPrefix, Map<String, ChangeDescriptor> oldMap, Map<String, ChangeDescriptor> newMap) {

        List<String> res = new LinkedList<>();

        stream(newMap)
                .filter(entry -> oldMap == null || !oldMap.containsKey(entry.getKey()))
                .forEach(entry -> res.addAll(entry.getValue().getValueAddedDescription(auditPrefix, entry.getKey())));

        stream(oldMap)
                .filter(entry -> newMap == null || !newMap.containsKey(entry.getKey()))
                .forEach(entry -> res.addAll(entry.getValue().getValueRemovedDescription(auditPrefix, entry.getKey())));

        // The filter checks oldMap for null before the lambda calls oldMap.get, so a null old map
        // yields no change lines here.
        stream(newMap)
                .filter(entry -> oldMap != null && oldMap.containsKey(entry.getKey()))
                .forEach(entry -> res.addAll(entry.getValue().getChangeDescriptions(auditPrefix, entry.getKey(), oldMap.get(entry.getKey()))));

        return res;
    }

    public static String getChangeDescriptionWithoutValues(
            String auditPrefix, String variableName) {
        return String.format("%s - %s changed", auditPrefix, variableName);
    }

    /**
     * Example: ("Cfg", "port", "80", "81") gives "Cfg - port changed from 80 to 81". Equal
     * strings, including two nulls, give an empty Optional.
     */
    public static Optional<String> getChangeDescriptionIfNeeded(
            String auditPrefix, String variableName, String oldValue, String newValue) {

        if (notEquals(oldValue, newValue)) {
            return Optional.of(getChangeDescription(auditPrefix, variableName, oldValue, newValue));
        }
        return Optional.empty();
    }

    public static Optional<String> getChangeDescriptionIfNeeded(
            String auditPrefix, String variableName, boolean oldValue, boolean newValue) {

        if (oldValue != newValue) {
            return Optional.of(getChangeDescription(auditPrefix, variableName, String.valueOf(oldValue), String.valueOf(newValue)));
        }
        return Optional.empty();
    }

    public static Optional<String> getChangeDescriptionIfNeeded(
            String auditPrefix, String variableName, long oldValue, long newValue) {

        if (oldValue != newValue) {
            return Optional.of(getChangeDescription(auditPrefix, variableName, String.valueOf(oldValue), String.valueOf(newValue)));
        }
        return Optional.empty();
    }

    /**
     * Routes a single nullable pair: present only in old means removed, present only in new means
     * added, and present in both means the new value describes the change. Two nulls give an empty
     * list.
     */
    public static List<String> getNullSafeChangeDescriptions(
            String auditPrefix, String valueIdentifier, ChangeDescriptor oldValue, ChangeDescriptor newValue) {

        List<String> res = new LinkedList<>();
        if (newValue == null && oldValue != null) {
            res.addAll(oldValue.getValueRemovedDescription(auditPrefix, valueIdentifier));
        } else if (newValue != null && oldValue == null) {
            res.addAll(newValue.getValueAddedDescription(auditPrefix, valueIdentifier));
        } else if (newValue != null && oldValue != null) {
            res.addAll(newValue.getChangeDescriptions(auditPrefix, valueIdentifier, oldValue));
        }
        return res;
    }

    public static String getChangeDescription(
            String auditPrefix, String variableName, String oldValue, String newValue) {

        return String.format(
                "%s - %s changed from %s to %s", auditPrefix, variableName, oldValue, newValue);
    }

    /**
     * Example: old {a, b} and new {b, c} with identifier "licensed user" give "P - added licensed
     * user c", then "P - removed licensed user a". Added lines always come before removed lines.
     */
    public static List<String> getChangeDescriptionFromSets(
            String auditPrefix, String valueIdentifier, Set<String> oldValues, Set<String> newValues) {

        List<String> res = new LinkedList<>();
        stream(newValues).filter(u -> oldValues == null || !oldValues.contains(u)).forEach(u -> res.add(getAddedChangeDescription(auditPrefix, valueIdentifier, u)));
        stream(oldValues).filter(u -> newValues == null || !newValues.contains(u)).forEach(u -> res.add(getRemovedChangeDescription(auditPrefix, valueIdentifier, u)));
        return res;
    }

    public static List<String> getChangeDescriptionForLicensedUsers(
            String auditPrefix, Set<String> oldUsers, Set<String> newUsers)
    {
        return getChangeDescriptionFromSets(auditPrefix, "licensed user", oldUsers, newUsers);
    }

    public static String getAddedChangeDescription(
            String auditPrefix, String variableName, String newValue) {
        return String.format("%s - added %s %s", auditPrefix, variableName, newValue);
    }

    public static String getRemovedChangeDescription(
            String auditPrefix, String variableName, String oldValue) {
        return String.format("%s - removed %s %s", auditPrefix, variableName, oldValue);
    }

    /**
     * Both names blank, meaning null or whitespace only, gives an empty list even if the bytes
     * differ.
     */
    public static List<String> getFileChangedDescriptions(
            String header, String fileVariableName, String oldFilename, String newFilename,
            byte[] oldFileBytes, byte[] newFileBytes) {

        LinkedList<String> res = new LinkedList<>();
        if (isNotBlank(oldFilename) || isNotBlank(newFilename)) {

            // The label gets a " Filename" suffix, e.g. "Hdr - Logo Filename changed from a.png to
            // b.png".
            getChangeDescriptionIfNeeded(header, fileVariableName + " Filename", oldFilename, newFilename)
                    .ifPresent(res::add);

            // Arrays.equals treats two null arrays as equal. The file content is reported without
            // values, since the bytes are not printable.
            if (!Arrays.equals(oldFileBytes, newFileBytes))
                res.add(getChangeDescriptionWithoutValues(header, fileVariableName + " File"));
        }
        return res;
    }

    /**
     * Null-tolerant equality: two nulls are equal, and one null is never equal to a non-null.
     */
    private static boolean equals(String string1, String string2) {
        return (string1 == null && string2 == null)
                || (string1 != null && string1.equals(string2));
    }

    private static boolean notEquals(String string1, String string2) {
        return !equals(string1, string2);
    }

    /**
     * Maps a null collection to an empty stream, so callers can filter without null checks.
     */
    private static <T> Stream<T> stream(Collection<T> collection) {
        return collection == null ? Stream.empty() : collection.stream();
    }

    private static boolean isNotBlank(String string) {
        return string != null && !trim(string).isEmpty();
    }

    private static String trim(String string) {
        return string == null ? string : string.trim();
    }

    /**
     * Public overload for maps, built on the private collection version over entrySet.
     */
    public static <T1, T2> Stream<Map.Entry<T1, T2>> stream(Map<T1, T2> map) {
        return map == null ? Stream.empty() : stream(map.entrySet());
    }
}
