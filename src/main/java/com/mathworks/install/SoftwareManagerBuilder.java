/*
 * Declares how archive data is fed into a builder: reading starts with history archives,
 * installed-component archives and release data are added, and finishing may report
 * CorruptedArchivesException.
 */
package com.mathworks.install;

import com.mathworks.install.input.ComponentURLProvider;

import java.io.File;

public interface SoftwareManagerBuilder
{
    void startReadingArchives(File[] historyArchive);

    void addArchives(File[] installedComponentArchives,
                     Installer productInstaller,
                     ValidatedFik validatedFik);

    void finishReadingArchives() throws CorruptedArchivesException;

    boolean isFinishedReadingArchives();

    void addReleaseData(File releaseDataZipFile, ComponentURLProvider provider);
}
