/*
 * Defines the command-line options of the Linux installer as an enum. Each constant holds a title,
 * key, default, type, description and the flags that make it required. validateInput checks a
 * key-to-value map, fills in defaults and strips trailing slashes in place, then logs in to the
 * server and stores the downloaded token under -server_token. setContextFromUserOptions copies
 * that completed map into the installation context and reads the token validateInput stored there,
 * so validation must come first. getHelpMessage renders every constant, in declaration order, as
 * wrapped help text.
 */
package com.lanveto.bootstrap.installation.linux.context.options;

import com.lanveto.bootstrap.installation.common.AppType;
import com.lanveto.bootstrap.installation.common.InstallLocation;
import com.lanveto.bootstrap.installation.common.context.model.AppInstallerModel;
import com.lanveto.bootstrap.installation.common.context.model.RealtimeInstallerModel;
import com.lanveto.bootstrap.installation.common.context.model.RecordingInstallerModel;
import com.lanveto.bootstrap.installation.common.tools.ChronicallRequestHandler;
import com.lanveto.bootstrap.installation.common.tools.ServiceTools;
import com.lanveto.bootstrap.installation.linux.context.LinuxBootstrapInstallationContext;
import com.lanveto.chronicall.brand.BootstrapBrandingManager;
import com.lanveto.jinstallation.tools.linux.LinuxTools;

import java.io.File;
import java.util.Map;

public enum Option {
    /**
     * The product name comes from the branding manager when the enum class initialises, so titles
     * and descriptions are fixed from then on.
     */
    CHRONICALL_DOCBASE(BootstrapBrandingManager.strings().productName() + " Address",
            "-chron_docbase",
            "",
            OptionType.REQUIRED,
            "The URL where " + BootstrapBrandingManager.strings().productName() + " Server is located."),

    /**
     * REQUIRED options are only checked for presence. validateInput applies no format check to
     * their values.
     */
    CHRONICALL_USER(BootstrapBrandingManager.strings().productName() + " Admin User Login",
            "-admin_user",
            "",
            OptionType.REQUIRED,
            "An admin user login."),

    CHRONICALL_PASSWORD(BootstrapBrandingManager.strings().productName() + " Admin User Password",
            "-admin_password",
            "",
            OptionType.REQUIRED,
            "An admin user password."),

    /**
     * This is the only constant with a non-empty default that applies unconditionally. An absent
     * -inst_dir is filled with this path.
     */
    INSTALL_DIR("App Install Location",
            "-inst_dir",
            InstallLocation.defaultLinuxPath(),
            OptionType.DIRECTORY_PATH,
            "The directory that " + BootstrapBrandingManager.strings().productName() + " apps should be installed in"),

    /**
     * For FLAG options only the key's presence matters. Any value given with the flag is ignored.
     */
    INCLUDE_DATAGRID_NODE("Install Datagrid Node",
            "-datagrid_node",
            "",
            OptionType.FLAG,
            "Include if you wish to install Datagrid Node"),

    INCLUDE_RECORDING_LIBRARY("Install Recording Library Server",
            "-recording_library",
            "",
            OptionType.FLAG,
            "Include if you wish to install Recording Library Server"),


    INCLUDE_REALTIME_NODE("Install Realtime Node",
            "-realtime_node",
            "",
            OptionType.FLAG,
            "Include if you wish to install Realtime Node"),

    INCLUDE_MULTIMEDIA("Install Multimedia Server",
            "-multimedia_server",
            "",
            OptionType.FLAG,
            "Include if you wish to install Multimedia Server"),

    /**
     * The trailing INCLUDE_RECORDING_LIBRARY makes -rec_sys_id required when that flag is present.
     * The default "1" is filled in only when the flag is absent.
     */
    RECORDING_SYSTEM_ID("Recording System Id",
            "-rec_sys_id",
            "1", OptionType.INTEGER,
            "The unique id assigned to this Recording Library Server in " + BootstrapBrandingManager.strings().productName(),
            INCLUDE_RECORDING_LIBRARY),

    /**
     * The realtime IP and port options default to empty strings. They become required as soon as
     * -realtime_node is given.
     */
    REALTIME_NODE_IP("Realtime Node IP Address",
            "-realtime_ip",
            "",
            OptionType.IP_ADDRESS,
            "The network reachable IP Address of the Realtime Node (This Server)",
            INCLUDE_REALTIME_NODE),

    REALTIME_NODE_PORT("Realtime Node Port",
            "-realtime_port",
            "",
            OptionType.PORT,
            "The port you would like the Realtime Node to run on.",
            INCLUDE_REALTIME_NODE),

    REALTIME_CLUSTER_REG_PORT("Realtime Cluster Registration Port",
            "-realtime_reg_port",
            "",
            OptionType.PORT,
            "The port you would like to use in order to allow the Realtime Node to connect to the Realtime cluster.",
            INCLUDE_REALTIME_NODE),

    HELP("Help",
            "-help",
            "",
            OptionType.FLAG,
            "Displays the help menu");

    /**
     * The token key is not an enum constant, so it never appears in help or in the validation
     * loop. Only validateInput puts a value under it.
     */
    private final static String SERVER_TOKEN_KEY = "-server_token";

    private String title;
    private String key;
    private String defaultValue;
    private OptionType optionType;
    private String description;

    /**
     * The list of flags which the user selected for installation which makes this option required if they selected any of these flags.
     */
    private Option[] flagsWhichMakeRequired;

    /**
     * Constants declared without trailing flags get an empty varargs array, not null.
     */
    Option(String title, String key, String defaultValue, OptionType optionType, String description, Option...flagsWhichMakeRequired) {
        this.title = title;
        this.key = key;
        this.defaultValue = defaultValue;
        this.optionType = optionType;
        this.description = description;
        this.flagsWhichMakeRequired = flagsWhichMakeRequired;
    }


    /**
     * Copies the user options into the installation context.
     */
    public static void setContextFromUserOptions(LinuxBootstrapInstallationContext context, Map<String, String> parameters) {

        // A missing docbase becomes "". Otherwise the value is normalised with a scheme and a
        // trailing slash, as validateInput did before logging in.
        String docBase = blessDocumentBase(parameters.get(CHRONICALL_DOCBASE.getKey()));
        context.setChronicallDocBase(docBase);
        context.setServerToken(parameters.get(SERVER_TOKEN_KEY));


        String defaultInstallPath = parameters.get(INSTALL_DIR.getKey());
        // A blank or whitespace-only install dir falls back to the default path, even if
        // validateInput was skipped.
        if (defaultInstallPath == null || defaultInstallPath.trim().isEmpty()) {
            defaultInstallPath = INSTALL_DIR.getDefaultValue();
        }


        // ServiceTools derives the product path from the install directory, and that result, not
        // the raw directory, is stored in the context.
        final String chronicallPath = ServiceTools.getLinuxChronicallPath(defaultInstallPath);
        context.setChronicallPath(chronicallPath);

        //Set app to be included or not.
        AppInstallerModel datagridModel = context.getAppModel(AppType.DATAGRID_NODE);
        // Each app's inclusion is decided only by whether its flag key is present in the map.
        datagridModel.setIncluded(parameters.containsKey(Option.INCLUDE_DATAGRID_NODE.getKey()));

        // The casts require the context to return these specific model subclasses for these app
        // types. Otherwise a ClassCastException is thrown.
        RecordingInstallerModel recordingLibraryModel = (RecordingInstallerModel)context.getAppModel(AppType.RECORDING_LIBRARY_SERVER);
        recordingLibraryModel.setIncluded(parameters.containsKey(Option.INCLUDE_RECORDING_LIBRARY.getKey()));
        // The value is passed as a string. After validateInput it is either the user's
        // parsed-as-int value or the default "1".
        recordingLibraryModel.setRecordingSystemId(parameters.get(Option.RECORDING_SYSTEM_ID.getKey()));

        RealtimeInstallerModel realtimeModel = (RealtimeInstallerModel)context.getAppModel(AppType.REALTIME_NODE);
        realtimeModel.setIncluded(parameters.containsKey(Option.INCLUDE_REALTIME_NODE.getKey()));
        realtimeModel.setNodeIpAddress(parameters.get(Option.REALTIME_NODE_IP.getKey()));
        realtimeModel.setNodePort(parameters.get(Option.REALTIME_NODE_PORT.getKey()));
        realtimeModel.setClusterRegistrationPort(parameters.get(Option.REALTIME_CLUSTER_REG_PORT.getKey()));

        AppInstallerModel multimediaModel = context.getAppModel(AppType.MULTIMEDIA_SERVER);
        multimediaModel.setIncluded(parameters.containsKey(Option.INCLUDE_MULTIMEDIA.getKey()));
    }

    public static String getHelpMessage() {
        StringBuilder sb = new StringBuilder();
        for (Option option : Option.values()) {
            buildHelpForOption(sb, option);
        }
        return sb.toString();
    }

    private static void buildHelpForOption(StringBuilder sb, Option option) {
        // The key is left-aligned in a 20-character column after one leading space. For example: "
        // -inst_dir" plus padding, then "App Install Location".
        String firstLine = String.format(" %-20s %s", option.getKey(), option.getTitle());
        // Defaults are shown only for non-flag options with a non-empty default. The
        // hidden-password branch is reached only when the default is empty or the option is a
        // flag.
        if (!option.getDefaultValue().isEmpty() && option.getOptionType() != OptionType.FLAG) {
            firstLine += " - Default: " + option.getDefaultValue();
        }
        else if (option.getOptionType() == OptionType.PASSWORD_HIDDEN) {
            firstLine += " - Default: (Hidden)";
        }
        // The prefix is 22 spaces (1 + 20 + 1), so wrapped text lines up under the title column.
        final String prefix = String.format(" %-20s ", "");

        // The first line and the description are each passed to LinuxTools.lineWrap with width 80
        // and the column prefix.
        sb.append(LinuxTools.lineWrap(80, false, firstLine, prefix)).append("\n");
        if (option.getDescription() != null && !option.getDescription().isEmpty())
            sb.append(LinuxTools.lineWrap(80, false, prefix + option.getDescription(), prefix)).append("\n");
        // A blank line separates consecutive options in the help text.
        sb.append("\n");
    }

    //Validates the options, fills in defaults for missing non-flag options and verifies the credentials with the server.
    public static String validateInput(Map<String, String> input) {

        // Errors accumulate as CRLF-terminated lines. An empty result means the input passed every
        // check and the login succeeded.
        StringBuilder error = new StringBuilder();

        //If the user did not select an app to install, tell them they must select one.
        if (userDidNotSelectAnyAppsToInstall(input)) {
            error.append(String.format("You must select at least one app to install by using one of the following flags: %s, %s, %s, or %s\r\n", INCLUDE_DATAGRID_NODE.getKey(), INCLUDE_RECORDING_LIBRARY.getKey(), INCLUDE_REALTIME_NODE.getKey(), INCLUDE_MULTIMEDIA.getKey()));
        }

        // The loop runs over enum constants, not map entries, so it is not disturbed by input.put.
        // The map must be mutable.
        for (Option option : Option.values()) {

            if (input.containsKey(option.getKey())) {
                String value = input.get(option.getKey());
                // A key present with a null value is reported and skips the type checks.
                if (value == null) {
                    error.append("ERROR: Option " + option.getKey() + " is null!\r\n");
                    continue;
                }
                switch (option.getOptionType()) {

                    case PORT:
                        try {
                            int intValue = Integer.parseInt(value);
                            // Ports up to 1024 are rejected. For example, "1024" is an error and
                            // "1025" passes. Values over 65535 are rejected, and non-numeric text
                            // such as "abc" is reported as not an int.
                            if (intValue <= 1024) {
                                error.append("ERROR: Value " + value + " for Option " + option.getKey() + " is invalid. Ports 0-1024 are reserved.\r\n");
                            } else if (intValue > 65535) {
                                error.append("ERROR: Value " + value + " for Option " + option.getKey() + " is invalid. The maximum port is 65535.\r\n");
                            }
                        } catch (NumberFormatException e) {
                            error.append("ERROR: Value " + value + " for Option " + option.getKey() + " cannot be converted to an int.\r\n");
                        }
                        break;

                    case INTEGER:
                        try {
                            Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            error.append("ERROR: Value " + value + " for Option " + option.getKey() + " cannot be converted to an int.\r\n");
                        }
                        break;

                    case DIRECTORY_PATH:
                        // Only one trailing slash is removed. For example, "/opt/apps/" becomes
                        // "/opt/apps", and "/opt//" becomes "/opt/".
                        if (value.endsWith("/")) {
                            input.put(option.getKey(), value.substring(0, value.length() - 1));
                        }
                        break;
                    case SRC_FILE_PATH:
                        // The path must name an existing file. A directory or a missing path is an
                        // error.
                        File file = new File(value);
                        if (!file.exists() || file.isDirectory()) {
                            error.append("Could not find the " + option.getKey() + " file at the path " + file.getAbsolutePath());
                        }
                        break;
                }

            }
            else if (option.getOptionType() == OptionType.REQUIRED) {
                error.append("ERROR: Option: " + option.getKey() + " is a required parameter." + "\r\n");
            }
            else if (isRequiredForIncludedApps(input, option.flagsWhichMakeRequired)) {
                error.append("ERROR: Option: " + option.getKey() + " is a required parameter." + "\r\n");
            }
            //Add default value if not present and not a flag:
            else if(option.getOptionType() != OptionType.FLAG) {
                input.put(option.getKey(), option.getDefaultValue());
            }

        }

        //If everything looks okay about the inputs, try to log in to the server to verify the provided credentials.
        if(error.length() == 0) {
            String docBase = blessDocumentBase(input.get(CHRONICALL_DOCBASE.getKey()));
            String user = input.get(CHRONICALL_USER.getKey());
            String password = input.get(CHRONICALL_PASSWORD.getKey());
            final ChronicallRequestHandler requestHandler = new ChronicallRequestHandler(docBase);
            try {
                // doLogin throws a RuntimeException on connection or encoding failures. The
                // Throwable catch below turns these into an authentication error.
                final boolean success = requestHandler.doLogin(user, password);
                if(success) {
                    final String serverToken = requestHandler.getServerToken();
                    if(serverToken != null) {
                        // The token is stored in the same map so that setContextFromUserOptions
                        // can later copy it into the context.
                        input.put(SERVER_TOKEN_KEY, serverToken);
                    }
                    else {
                        error.append("ERROR: Failed to download the " +  BootstrapBrandingManager.strings().productName() + " token file which is needed to authenticate with Chronicall in the future.\r\n");
                    }
                }
                else {
                    error.append("ERROR: Failed to authenticate with the "+  BootstrapBrandingManager.strings().productName() + " server. Verify it is running and that document base and admin credentials are correct.\r\n");
                }
            }
            catch(Throwable t) {
                t.printStackTrace();
                error.append("ERROR: Failed to authenticate with the "+  BootstrapBrandingManager.strings().productName() + " server. Verify it is running and that your document base and admin credentials are correct.\r\n");
            }
        }

        return error.toString();
    }

    /**
     * Returns true if none of the app installation flags (Ex: datagrid_node) are present in the user options.
     */
    private static boolean userDidNotSelectAnyAppsToInstall(Map<String, String> input) {

        // Only the four install flags count. -help alone still produces the "select at least one
        // app" error.
        if (    !input.containsKey(INCLUDE_DATAGRID_NODE.getKey())
             && !input.containsKey(INCLUDE_RECORDING_LIBRARY.getKey())
             && !input.containsKey(INCLUDE_REALTIME_NODE.getKey())
             && !input.containsKey(INCLUDE_MULTIMEDIA.getKey()) ) {
            return true;
        }
        else {
            return false;
        }
    }

    private static boolean isRequiredForIncludedApps(Map<String, String> input, Option[] flagsWhichMakeRequired) {
        // A flag present in the input makes the option required, whatever value the flag carries.
        // The first matching flag ends the search.
        if (flagsWhichMakeRequired != null && flagsWhichMakeRequired.length > 0) {
            for(Option flag : flagsWhichMakeRequired) {
                if (input.containsKey(flag.getKey())) {
                    return true;
                }
            }
        }

        return false;
    }

    private static String blessDocumentBase(String docBase) {
        if (docBase == null || docBase.isEmpty())
            return "";

        if (!docBase.contains("://"))
            docBase = "http://" + docBase;

        if (!docBase.endsWith("/"))
            docBase += "/";

        return docBase;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * The title, not the constant name, is what prints wherever an Option is converted to a
     * string.
     */
    @Override
    public String toString() {
        return this.title;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public OptionType getOptionType() {
        return optionType;
    }

    /**
     * Prints the help text for every option to standard output.
     */
    public static void main(String[] args) {
        System.out.println(getHelpMessage());
    }
}
