/*
 * Checks Option's static help text and its input validation. validateInput takes a mutable map
 * from option names to values and returns its errors as "ERROR: ..." lines, each ended by "\r\n";
 * the tests compare that text exactly or search within it. validateInput also changes the map it
 * is given: options left out can come back filled in, as the multimedia case shows.
 */
package com.lanveto.bootstrap.installation.linux.context.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OptionTest {

    /**
     * Realtime node options with -admin_user left out, so validation stops before the login.
     */
    private static Map<String, String> realtimeOptions(String nodePort, String registrationPort) {
        // Copied into a HashMap because Map.of is immutable, and both the tests and validateInput
        // add or remove entries.
        return new HashMap<>(Map.of("-chron_docbase", "localhost:1", "-admin_password", "x", "-realtime_node", "",
                "-realtime_ip", "127.0.0.1", "-realtime_port", nodePort, "-realtime_reg_port", registrationPort));
    }

    @Test
    void helpWrapsEachDescriptionWithin80ColumnsUnderItsTitle() {
        String help = Option.getHelpMessage();

        // Every line of the help text must fit in 80 columns, titles included, and a failing line
        // becomes the assertion message.
        for (String line : help.split("\n")) {
            assertTrue(line.length() <= 80, line);
        }
        // A title starts with one space and is padded to 22 characters. Each wrapped description
        // line is indented by the same 22 spaces, and a blank line ends the entry.
        assertTrue(help.contains(" -realtime_reg_port   Realtime Cluster Registration Port\n"
                + "                      The port you would like to use in order to allow the\n"
                + "                      Realtime Node to connect to the Realtime cluster.\n\n"), help);
    }

    @Test
    void portsMustLieBetween1025And65535() {
        // 1024 and 65536 lie just outside the allowed range, while 1025 and 65535 sit on its ends,
        // so both bounds are inclusive.
        String refused = Option.validateInput(realtimeOptions("1024", "65536"));
        String accepted = Option.validateInput(realtimeOptions("1025", "65535"));

        assertTrue(refused.contains("ERROR: Value 1024 for Option -realtime_port is invalid. Ports 0-1024 are reserved."), refused);
        assertTrue(refused.contains("ERROR: Value 65536 for Option -realtime_reg_port is invalid. The maximum port is 65535."), refused);
        // Once both ports are accepted, the only error left is the missing -admin_user.
        assertEquals("ERROR: Option: -admin_user is a required parameter.\r\n", accepted);
    }

    @Test
    void anOptionIsRequiredOnlyWhenAnAppThatNeedsItIsIncluded() {
        Map<String, String> realtime = realtimeOptions("2000", "2001");
        // -realtime_ip is required because -realtime_node is present. The multimedia map has no
        // -realtime_node, so -realtime_ip isn't asked for there.
        realtime.remove("-realtime_ip");
        realtime.put("-admin_user", "admin");
        Map<String, String> multimedia = new HashMap<>(Map.of("-multimedia_server", "", "-admin_user", "admin", "-admin_password", "x"));

        String realtimeErrors = Option.validateInput(realtime);
        String multimediaErrors = Option.validateInput(multimedia);

        assertEquals("ERROR: Option: -realtime_ip is a required parameter.\r\n", realtimeErrors);
        assertEquals("ERROR: Option: -chron_docbase is a required parameter.\r\n", multimediaErrors);
        // validateInput writes defaults into the map it was given: an empty -realtime_ip and a
        // -rec_sys_id of "1".
        assertEquals("", multimedia.get("-realtime_ip"));
        assertEquals("1", multimedia.get("-rec_sys_id"));
    }

    @Test
    void anOptionGivenLastWithoutAValueGivesTheNullErrorAlone() {
        Map<String, String> options = realtimeOptions("2000", "2001");
        options.put("-admin_user", "admin");
        // Once any value is null, only the null errors are returned, and no port range error is
        // reported for the null -realtime_port.
        options.put("-inst_dir", null);
        options.put("-realtime_port", null);

        assertEquals("ERROR: Option -inst_dir is null!\r\nERROR: Option -realtime_port is null!\r\n", Option.validateInput(options));
    }
}
