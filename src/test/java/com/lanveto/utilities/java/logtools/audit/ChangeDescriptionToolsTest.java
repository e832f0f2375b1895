/*
 * Checks how ChangeDescriptionTools turns old and new values into audit lines of the form "prefix
 * - identifier ...". It covers single values, sets, maps of ChangeDescriptor values and files.
 * Equal or absent values give no line, and lists put additions first, then removals, then changes.
 * The Value record implements ChangeDescriptor by calling the same tools on its text, so map
 * entries are described the way plain strings are.
 */
package com.lanveto.utilities.java.logtools.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ChangeDescriptionToolsTest {

    /**
     * A value that describes itself through ChangeDescriptionTools.
     */
    record Value(String text) implements ChangeDescriptor {
        @Override
        public List<String> getChangeDescriptions(String auditPrefix, String valueIdentifier, ChangeDescriptor oldValue) {
            // Casts the old side to Value, so both sides must be that type. The Optional's stream
            // yields a list of zero or one description.
            return ChangeDescriptionTools.getChangeDescriptionIfNeeded(auditPrefix, valueIdentifier, ((Value) oldValue).text, text).stream().toList();
        }

        @Override
        public List<String> getValueAddedDescription(String auditPrefix, String valueIdentifier) {
            return List.of(ChangeDescriptionTools.getAddedChangeDescription(auditPrefix, valueIdentifier, text));
        }

        @Override
        public List<String> getValueRemovedDescription(String auditPrefix, String valueIdentifier) {
            return List.of(ChangeDescriptionTools.getRemovedChangeDescription(auditPrefix, valueIdentifier, text));
        }
    }

    @Test
    void changedValuesAreDescribedWithOrWithoutTheirValues() {
        // Old and new values appear as given, and a null one appears as "null". When both are
        // null, or both equal as with 5L, nothing is described.
        assertEquals(Optional.of("Site - port changed from 80 to 8080"), ChangeDescriptionTools.getChangeDescriptionIfNeeded("Site", "port", "80", "8080"));
        assertEquals(Optional.of("Site - port changed from null to 80"), ChangeDescriptionTools.getChangeDescriptionIfNeeded("Site", "port", null, "80"));
        assertEquals(Optional.empty(), ChangeDescriptionTools.getChangeDescriptionIfNeeded("Site", "port", (String) null, null));
        assertEquals(Optional.of("Site - on changed from true to false"), ChangeDescriptionTools.getChangeDescriptionIfNeeded("Site", "on", true, false));
        assertEquals(Optional.empty(), ChangeDescriptionTools.getChangeDescriptionIfNeeded("Site", "size", 5L, 5L));
        // Differing values are reported as changed without showing either value, which suits
        // values such as this pin.
        assertEquals(Optional.of("Site - pin changed"), ChangeDescriptionTools.getChangeDescriptionWithoutValuesIfNeeded("Site", "pin", "1234", "5678"));
    }

    @Test
    void setsAndMapsAreDescribedAddedFirstThenRemovedThenChanged() {
        Map<String, ChangeDescriptor> oldMap = Map.of("a", new Value("1"), "b", new Value("2"), "same", new Value("3"));
        Map<String, ChangeDescriptor> newMap = Map.of("b", new Value("20"), "c", new Value("4"), "same", new Value("3"));

        // b is in both sets, so it is not described, and the added line comes before the removed
        // one.
        assertEquals(List.of("Site - added user c", "Site - removed user a"),
                ChangeDescriptionTools.getChangeDescriptionFromSets("Site", "user", Set.of("a", "b"), Set.of("b", "c")));
        // Licensed users are described with "licensed user" as the identifier.
        assertEquals(List.of("Site - added licensed user ann"),
                ChangeDescriptionTools.getChangeDescriptionForLicensedUsers("Site", Set.of(), Set.of("ann")));
        // Added and removed keys are described by key and value text. A key in both maps uses its
        // Value's own change line, and "same" gives nothing because its text matches.
        assertEquals(List.of("Site - added c 4", "Site - removed a 1", "Site - b changed from 2 to 20"),
                ChangeDescriptionTools.getChangeDescriptionsFromMaps("Site", oldMap, newMap));
        // A null side counts as empty.
        assertEquals(List.of("Site - added c 4"), ChangeDescriptionTools.getChangeDescriptionsFromMaps("Site", null, Map.of("c", new Value("4"))));
        assertEquals(List.of("Site - removed a 1"), ChangeDescriptionTools.getChangeDescriptionsFromMaps("Site", Map.of("a", new Value("1")), null));
        assertEquals(List.of("Site - removed user a"), ChangeDescriptionTools.getChangeDescriptionFromSets("Site", "user", Set.of("a"), null));
        // When one side is null, the other value describes itself as removed or added.
        assertEquals(List.of("Site - removed x 1"), ChangeDescriptionTools.getNullSafeChangeDescriptions("Site", "x", new Value("1"), null));
        assertEquals(List.of("Site - added x 2"), ChangeDescriptionTools.getNullSafeChangeDescriptions("Site", "x", null, new Value("2")));
    }

    @Test
    void filesAreDescribedByNameAndContent() {
        byte[] before = { 1 };
        byte[] after = { 2 };

        // A new file name gives a line showing both names, and different bytes give a second line
        // that shows no content.
        assertEquals(List.of("Site - Logo Filename changed from a.png to b.png", "Site - Logo File changed"),
                ChangeDescriptionTools.getFileChangedDescriptions("Site", "Logo", "a.png", "b.png", before, after));
        // With the same name, only the content line remains.
        assertEquals(List.of("Site - Logo File changed"), ChangeDescriptionTools.getFileChangedDescriptions("Site", "Logo", "a.png", "a.png", before, after));
    }

    @Test
    void nullAndEmptyValuesGiveNoDescriptions() {
        // A blank old name with a null new name, and content only on the old side, still produce
        // no line.
        assertEquals(List.of(), ChangeDescriptionTools.getFileChangedDescriptions("Site", "Logo", " ", null, new byte[] { 1 }, null));
        assertEquals(List.of(), ChangeDescriptionTools.getChangeDescriptionFromSets("Site", "user", null, null));
        assertEquals(List.of(), ChangeDescriptionTools.getChangeDescriptionsFromMaps("Site", null, null));
        assertEquals(List.of(), ChangeDescriptionTools.getNullSafeChangeDescriptions("Site", "x", null, null));
    }
}
