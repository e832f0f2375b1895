/*
 * Checks that ChangeDescriptionTestTools' assertions accept the descriptions that
 * ChangeDescriptionTools writes and reject ones that do not match. It does this by overriding fail
 * so that each failure message is recorded in a list instead of ending the test. The constructor
 * builds one description of each kind under the "Ext" prefix. Each test runs its assertions
 * against that shared list and then compares the collected messages in order.
 */
package com.lanveto.utilities.java.logtools.testtools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanveto.utilities.java.logtools.audit.ChangeDescriptionTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ChangeDescriptionTestToolsTest {

	private final List<String> failures = new ArrayList<>();

	/**
	 * Overriding fail turns each failed assertion into an entry in failures, so several assertions
	 * can run in one test and their messages can be checked together.
	 */
	private final ChangeDescriptionTestTools tools = new ChangeDescriptionTestTools() {
		@Override
		public void fail(String message) {
			failures.add(message);
		}
	};

	private final List<String> descriptions = new ArrayList<>();

	ChangeDescriptionTestToolsTest() {
		descriptions.add(ChangeDescriptionTools.getChangeDescription("Ext", "number", "100", "200"));
		descriptions.add(ChangeDescriptionTools.getChangeDescriptionWithoutValues("Ext", "pin"));
		descriptions.add(ChangeDescriptionTools.getAddedChangeDescription("Ext", "phone", "555"));
		descriptions.add(ChangeDescriptionTools.getRemovedChangeDescription("Ext", "phone", "444"));
		// With "bob 202" as the first set and "ann 201" as the second, the later assertions expect
		// ann to be reported as added and bob as removed.
		descriptions.addAll(ChangeDescriptionTools.getChangeDescriptionForLicensedUsers("Ext", Set.of("bob 202"), Set.of("ann 201")));
	}

	@Test
	void assertionsPassOnTheDescriptionsTheToolsWrite() {
		tools.assertChangeDescriptionPresent(descriptions, "number", "100", "200");
		// Neither "1234" nor "5678" appears in any description; the assertion still passes because
		// the pin description was written without values.
		tools.assertChangeDescriptionPresentWithoutData(descriptions, "pin", "1234", "5678");
		tools.assertAddedDescriptionPresent(descriptions, "phone", "555");
		tools.assertRemovedDescriptionPresent(descriptions, "phone", "444");
		tools.assertUserAddedDescriptionPresent(descriptions, "ann 201");
		tools.assertUserRemovedDescriptionPresent(descriptions, "bob 202");
		tools.assertDescriptionsStartsWithProperPrefix(descriptions, "Ext - ");

		assertEquals(List.of(), failures);
	}

	@Test
	void assertionsFailWhenTheDescriptionIsMissingOrWrong() {
		// Each of the next five calls is expected to fail once, in this order: 300 is not the new
		// value, number's description includes its values, 444 was removed rather than added, bob
		// was removed rather than added, and "Site" does not begin the first description.
		tools.assertChangeDescriptionPresent(descriptions, "number", "100", "300");
		tools.assertChangeDescriptionPresentWithoutData(descriptions, "number", "100", "200");
		tools.assertAddedDescriptionPresent(descriptions, "phone", "444");
		tools.assertUserAddedDescriptionPresent(descriptions, "bob 202");
		// subList(0, 1) limits the prefix check to the first description, which is why the
		// expected message quotes only that one.
		tools.assertDescriptionsStartsWithProperPrefix(descriptions.subList(0, 1), "Site");

		assertEquals(List.of("No change description found stating number changed from 100 to 300",
				"Change description found for number but values were included",
				"No added description found stating phone 444 added.",
				"No user added description found stating bob 202 added.",
				"Description does not start with prefix [Site][Ext - number changed from 100 to 200]"), failures);
	}
}
