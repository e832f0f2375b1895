/*
 * Builds the text of a launcher configuration file for the bootstrap loader and returns it as a
 * string. createConfigFileAsString picks one of two layouts from the is32Bit flag. The 64-bit
 * layout uses sections: [Application], [JVMOptions], and empty [JVMUserOptions] and [ArgOptions]
 * sections. The 32-bit layout has no sections and numbers each JVM option as jvmarg.N. Both
 * layouts take the runtime path from baseDir and pass the app name, install path and document base
 * as -D system properties.
 */
package com.lanveto.bootstrap.installation.common.tools;

import com.lanveto.bootstrap.installation.common.AppType;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;

public class BootstrapAppConfig {
    public String createConfigFileAsString(final AppType app, final Path baseDir, final Path installPath, final String docBase, final boolean is32Bit) {
        final StringWriter writer = new StringWriter();

        // Closing the PrintWriter in try-with-resources flushes it, so writer.toString()
        // afterwards holds every line written.
        try (final PrintWriter printer = new PrintWriter(writer)) {
            if (is32Bit) {
                writeLines32Bit(printer, app, baseDir, installPath, docBase);
            } else {
                writeLines(printer, app, baseDir, installPath, docBase);
            }
        }

        return writer.toString();
    }

    private void writeLines(final PrintWriter printer, final AppType app, final Path baseDir, final Path installPath, final String docBase) {
        printer.println("[Application]");
        // The runtime directory is the "java" child of baseDir. For example, a baseDir of /opt/app
        // gives app.runtime=/opt/app/java.
        printer.println("app.runtime=" + baseDir.resolve("java"));
        printer.println("app.mainjar=bootstrap-loader.jar");
        printer.println("app.version=2.0");

        printer.println("app.id=com.lanveto.bootstrap");
        printer.println("app.preferences.id=com/lanveto/bootstrap");
        printer.println("app.mainclass=com/lanveto/bootstrap/BootstrapLoader");
        printer.println("app.classpath=");

        printer.println();
        printer.println("[JVMOptions]");
        printer.println("-Dapp=" + app.getAppName());
        // The desktop app gets no -Dpath property. Every other app type is told its install path.
        if (AppType.DESKTOP != app) {
            printer.println("-Dpath=" + installPath);
        }

        // The document base is written for every app type except DESKTOP, AGENT_DASHBOARD and
        // FULL_SCREEN.
        if (!app.equals(AppType.DESKTOP) && !app.equals(AppType.AGENT_DASHBOARD) && !app.equals(AppType.FULL_SCREEN)) {
            printer.println("-Ddocumentbase=" + docBase);
        }

        printer.println("-XX:+HeapDumpOnOutOfMemoryError");
        printer.println("-XX:-UseParNewGC");
        printer.println("-XX:-UseConcMarkSweepGC");
        printer.println("-XX:+UseG1GC");
        printer.println("-XX:+UseStringDeduplication");

        // The heap limit (-Xmx1g) is added last in the [JVMOptions] section.
        addDesktopJvmOptions(printer);

        printer.println();
        printer.println("[JVMUserOptions]");
        printer.println();

        printer.println("[ArgOptions]");
        printer.println();
    }

    private void writeLines32Bit(final PrintWriter printer, final AppType app, final Path baseDir, final Path installPath, final String docBase) {
        printer.println("app.runtime=" + baseDir.resolve("java"));
        printer.println("app.mainjar=bootstrap-loader.jar");

        printer.println("app.version=2.0");
        printer.println("app.id=com.lanveto.bootstrap");
        printer.println("app.preferences.id=com/lanveto/bootstrap");
        printer.println("app.mainclass=com/lanveto/bootstrap/BootstrapLoader");
        printer.println("app.classpath=");
        printer.println();

        // jvmarg entries are numbered from 1 by pre-incrementing this counter. A DESKTOP app gets
        // entries 1 to 4 (app, documentbase, heap dump, heap limit). Any other app gets 1 to 5
        // because -Dpath is inserted as entry 2.
        int jvmArgNumber = 0;
        printer.println("jvmarg." + (++jvmArgNumber) + "=-Dapp=" + app.getAppName());
        if (AppType.DESKTOP != app) {
            printer.println("jvmarg." + (++jvmArgNumber) + "=-Dpath=" + installPath);
        }
        // Unlike the 64-bit layout, the document base is written here for every app type.
        printer.println("jvmarg." + (++jvmArgNumber) + "=-Ddocumentbase=" + docBase);
        printer.println("jvmarg." + (++jvmArgNumber) + "=-XX:+HeapDumpOnOutOfMemoryError");
        addDesktopJvmOptions32Bit(printer, jvmArgNumber);
        printer.println();
    }

    private void addDesktopJvmOptions(final PrintWriter printer) {
        printer.println("-Xmx1g");
    }

    /**
     * The counter is received by value and incremented locally, so the heap limit takes the number
     * after the last one the caller wrote.
     */
    private void addDesktopJvmOptions32Bit(final PrintWriter printer, int jvmArgNumber) {
        printer.println("jvmarg." + (++jvmArgNumber) + "=-Xmx512m");
    }
}
