package com.lanveto.utilities.java.logtools.testtools;

import java.util.List;

/**
 * Provides several methods to assert particular user added and change descriptions are present
 * in a list of change descriptions.
 * 
 */
public abstract class ChangeDescriptionTestTools {
	
	/**
	 * Fail the test.
	 * 
	 * @param message Detailed error message.
	 */
	public abstract void fail (String message);
	/**
	 * Method provided to test whether a change description is present.
	 * 
	 * @param changeDescriptions A list of change descriptions to be tested.
	 * @param variableName The data field being tested.
	 * @param previousValue The the value of the variable before the change.
	 * @param currentValue The value of the variable after the change.
	 */
	public void assertChangeDescriptionPresent(List<String> changeDescriptions, String variableName, String previousValue, String currentValue) {
		for (String desc: changeDescriptions) {
			// The name follows "- ", so the name "Name" does not match "UserName changed from".
			if (desc.contains(String.format("- %s changed from", variableName))){
				// All three parts must be in one description, and the current value ends it. For
				// example, "Ext changed from 100 to 200" passes for ("Ext","100","200"), but not for
				// currentValue "2".
				if (desc.contains(String.format("from %s to",previousValue)) && desc.endsWith(String.format("to %s",currentValue)) ) {
					return;
				}
			}
		}
		fail(String.format("No change description found stating %s changed from %s to %s", variableName, previousValue, currentValue));		
	}

	/**
	 * Method provided to test whether a change description is present without the changed values in it.
	 * 
	 * @param changeDescriptions A list of change descriptions to be tested.
	 * @param variableName The data field being tested.
	 * @param previousValue Data that the data is changed from.
	 * @param currentValue Data that the data is changed to.
	 */
	public void assertChangeDescriptionPresentWithoutData(List<String> changeDescriptions, String variableName, String previousValue, String currentValue) {
		for (String desc: changeDescriptions) {
			// Only the first description that mentions the name is checked. Later ones are
			// ignored.
			if (desc.contains(String.format("- %s changed", variableName))){
				// The values are compared as they are, so a '%' in them is plain text.
				if (desc.contains(previousValue) || desc.contains(currentValue)) {
					fail(String.format("Change description found for %s but values were included", variableName));
				}
				// If fail returns instead of throwing, the method still returns here.
				return;
			}
		}
		fail(String.format("No change description found stating %s changed", variableName));		
	}

	/**
	 * Method provided to test whether a user added description is present
	 * 
	 * @param changeDescriptions A list of change descriptions to be tested.
	 * @param userNameAndExtension A concatenated string which consists of the user name and extension. 
	 */
	public void assertUserAddedDescriptionPresent(List<String> changeDescriptions, String userNameAndExtension) {
		for (String desc: changeDescriptions) {
			// The spelling "licensed" must match getChangeDescriptionForLicensedUsers exactly.
			if (desc.contains(String.format("added licensed user %s", userNameAndExtension)) ) {
				return;
			}
		}

		fail(String.format("No user added description found stating %s added.", userNameAndExtension));
	}
	
	/**
	 * Method provided to test whether an added description is present
	 * 
	 * @param changeDescriptions A list of change descriptions to be tested
	 * @param variableName The data field being tested.
	 * @param value The value of the logged change description. 
	 */
	public void assertAddedDescriptionPresent(List<String> changeDescriptions, String variableName, String value) {
		for (String desc: changeDescriptions) {
			// The name and value must be separated by exactly one space.
			if (desc.contains(String.format("added %s %s", variableName, value)) ) {
				return;
			}
		}
		fail(String.format("No added description found stating %s %s added.",variableName, value));
	}
	
	/**
	 * Method provided to test that the description starts with a particular string which should be a consistent prefix.
	 * 
	 * @param changeDescriptions A list of change descriptions to be tested.
	 * @param auditPrefix The prefix that should exist at the start of the description.
	 */
	public void assertDescriptionsStartsWithProperPrefix(List<String> changeDescriptions, String auditPrefix) {
		for (String desc: changeDescriptions) {
			// Every description is checked, and an empty list passes. If fail does not throw, it
			// is called once per mismatch.
			if(!desc.startsWith(auditPrefix)) {
				fail(String.format("Description does not start with prefix [%s][%s]", auditPrefix, desc));
			}
		}
	}
	
	/**
	 * Method provided to test whether a user removed message is present
	 * 
	 * @param changeDescriptions A list of change descriptions to be tested.
	 * @param userNameAndExtension A concatenated string which consists of the user name and extension.
	 */
	public void assertUserRemovedDescriptionPresent(List<String> changeDescriptions, String userNameAndExtension) {
		for (String desc: changeDescriptions) {
			// The spelling "licensed" must match getChangeDescriptionForLicensedUsers exactly.
			if (desc.contains(String.format("removed licensed user %s", userNameAndExtension)) ) {
				return;
			}
		}

		fail(String.format("No user added description found stating %s removed.", userNameAndExtension));
	}
	
	/**
	 * Method provided to test whether an removed description is present
	 * 
	 * @param changeDescriptions A listing of the change description strings to be tested
	 * @param variableName The name of the variable that changed value
	 * @param value The value of the logged change description
	 */
	public void assertRemovedDescriptionPresent(List<String> changeDescriptions, String variableName, String value) {
		for (String desc: changeDescriptions) {
			if (desc.contains(String.format("removed %s %s", variableName, value)) ) {
				return;
			}
		}
		fail(String.format("No removed description found stating %s %s removed.",variableName, value));
	}
}
