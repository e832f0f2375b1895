package com.lanveto.jinstallation.graphicalinstall;

import com.lanveto.jinstallation.InstallationContext;
import com.lanveto.jinstallation.InstallationTaskFailedException;
import com.lanveto.jinstallation.JInstallationTask;

import java.io.IOException;

/**
 * A piece of work the user may retry when it fails. This installer runs on the console, so the
 * question is asked there.
 */
public abstract class AbortRetryFailTask {

    /**
     * Returns null on success, otherwise what to show the user.
     */
    protected abstract AbortRetryFailResult execute();

    /**
     * Runs execute until it succeeds or the user answers anything but "r"; no input at all counts
     * as such an answer.
     */
    public void tryTaskOnProperPlatform(JInstallationTask task, InstallationContext context) throws InstallationTaskFailedException {
        AbortRetryFailResult result;
        while ((result = execute()) != null) {
            System.out.println(result.title());
            System.out.println(result.message());
            System.out.print("Abort, Retry or Fail? [a/r/f] ");
            System.out.flush();
            if (!"r".equalsIgnoreCase(readAnswer())) {
                throw new InstallationTaskFailedException(task, result.message());
            }
        }
    }

    /**
     * Reads one line byte by byte, so no input past it is taken from System.in.
     */
    private static String readAnswer() {
        StringBuilder answer = new StringBuilder();
        try {
            int c;
            while ((c = System.in.read()) != -1 && c != '\n') {
                answer.append((char) c);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return answer.toString().trim();
    }
}
