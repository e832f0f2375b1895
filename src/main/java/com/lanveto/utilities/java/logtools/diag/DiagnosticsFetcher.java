package com.lanveto.utilities.java.logtools.diag;

/**
 * Gives a section title and the text for one block of diagnostic output.
 */
public interface DiagnosticsFetcher
{
    String fetchDiagInformation();

    String getTitle();
}
