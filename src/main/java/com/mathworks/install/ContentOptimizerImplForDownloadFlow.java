/*
 * A file-name filter for the download flow: it accepts names starting with any given architecture
 * string, with "common", with the doc_ folder of the default locale when that locale is China,
 * Korea or Japan, or with doc_ plus any requested language.
 */
package com.mathworks.install;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class ContentOptimizerImplForDownloadFlow implements ContentOptimizer {

    private final String[] archStrings;
    private final String[] languageStrings;
    private final List<Locale> allowedLocales = new ArrayList<Locale>();

    public ContentOptimizerImplForDownloadFlow(final String[] archStrings, final String[] languageStrings) {
        this.archStrings = archStrings;
        this.languageStrings = languageStrings;
        allowedLocales.add(Locale.CHINA);
        allowedLocales.add(Locale.KOREA);
        allowedLocales.add(Locale.JAPAN);
    }

    @Override
    public boolean accept(String fileName) {
        for (String allowedSubDir : getAllowedSubDirs()) {
            if (fileName.startsWith(allowedSubDir)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The prefix list is rebuilt on every accept call. Duplicate entries do no harm, because
     * matching only checks prefixes.
     */
    private List<String> getAllowedSubDirs() {
        final List<String> subDirs = new ArrayList<String>();
        subDirs.addAll(Arrays.asList(archStrings));
        subDirs.add("common");
        if (allowedLocales.contains(Locale.getDefault())) {
            subDirs.add("doc_" + Locale.getDefault().getLanguage());
        }

        addLanguageStrings(subDirs);

        return subDirs;
    }

    private void addLanguageStrings(final List<String> subDirs) {
        if (languageStrings.length > 0) {
            for (final String language : languageStrings) {
                // Languages are lowercased, so JA gives doc_ja; an empty array adds nothing.
                subDirs.add("doc_" + language.toLowerCase());
            }
        }
    }
}
