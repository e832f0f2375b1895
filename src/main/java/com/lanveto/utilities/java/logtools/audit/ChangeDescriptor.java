package com.lanveto.utilities.java.logtools.audit;

import java.util.List;

/**
 * Each value describes its own addition, removal, or change against an older value, as a list of
 * lines.
 */
public interface ChangeDescriptor {
    List<String> getChangeDescriptions(
            String auditPrefix, String valueIdentifier, ChangeDescriptor oldValue);

    List<String> getValueAddedDescription(
            String auditPrefix, String valueIdentifier);

    List<String> getValueRemovedDescription(
            String auditPrefix, String valueIdentifier);
}
