/*
 * Kinds of command-line option; only FLAG options take no value argument.
 */
package com.lanveto.bootstrap.installation.linux.context.options;

public enum OptionType {
    REQUIRED,
    DIRECTORY_PATH,
    FLAG,
    INTEGER,
    IP_ADDRESS,
    PORT,
    PASSWORD_HIDDEN,
    SRC_FILE_PATH
}
