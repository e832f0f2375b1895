/*
 * Turns the command-line arguments into a key-to-value map, stops early for help or for validation
 * errors, and copies the options into a fresh Linux installation context. It then queues tasks on
 * one JInstaller: the delete task first, then a copy task and a document base task for each app,
 * in AppType order, so an app's files are copied before its document base file is written.
 */
package com.lanveto.bootstrap.installation.linux;

import com.lanveto.bootstrap.installation.common.AppType;
import com.lanveto.bootstrap.installation.common.tasks.CopyBinFilesTask;
import com.lanveto.bootstrap.installation.common.tasks.CreateDocumentBaseFileTask;
import com.lanveto.bootstrap.installation.common.tasks.DeleteFilesTask;
import com.lanveto.bootstrap.installation.linux.context.LinuxBootstrapInstallationContext;
import com.lanveto.bootstrap.installation.linux.context.options.Option;
import com.lanveto.bootstrap.installation.linux.context.options.OptionType;
import com.lanveto.jinstallation.JInstaller;

import java.util.HashMap;
import java.util.Map;

/**
 * The Linux installer's start, run from the unpacked setup directory. Exits 0 when everything was
 * installed or the help was shown, 1 otherwise.
 */
public class LinuxBootstrapInstaller {

    public static void main(String[] args) throws Exception {
        // A repeated key keeps its last value, and a trailing option with no value left, such as
        // -admin_password at the end, maps to null.
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            // A flag has no value; any other option takes the next argument, or null when none is left.
            if (isFlag(args[i])) {
                options.put(args[i], "");
            } else {
                options.put(args[i], i + 1 < args.length ? args[i + 1] : null);
                i++;
            }
        }

        // Checked before validation, so -help works even when required options are missing.
        if (options.containsKey(Option.HELP.getKey())) {
            System.out.println(Option.getHelpMessage());
            System.exit(0);
        }

        String errors = Option.validateInput(options);
        if (!errors.isEmpty()) {
            System.err.print(errors);
            System.exit(1);
        }

        LinuxBootstrapInstallationContext context = new LinuxBootstrapInstallationContext();
        Option.setContextFromUserOptions(context, options);

        JInstaller installer = new JInstaller(context);
        // Each task adds itself to the installer in its constructor, so the objects need not be
        // kept.
        new DeleteFilesTask(installer);
        for (AppType appType : AppType.values()) {
            new CopyBinFilesTask(installer, appType);
            new CreateDocumentBaseFileTask(installer, appType);
        }
        System.exit(installer.install() ? 0 : 1);
    }

    /**
     * Unknown keys count as taking a value, so each one consumes the argument after it.
     */
    private static boolean isFlag(String key) {
        for (Option option : Option.values()) {
            if (option.getKey().equals(key)) {
                return option.getOptionType() == OptionType.FLAG;
            }
        }
        return false;
    }
}
