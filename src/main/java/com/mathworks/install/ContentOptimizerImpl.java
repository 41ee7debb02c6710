/*
 * Accepts a file name if it starts with "common" or the platform's architecture string. It also
 * accepts a doc_ prefix plus the language code, but only when the default locale equals one of the
 * three listed locales.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.instutil.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ContentOptimizerImpl implements ContentOptimizer {

    private final Platform platform;
    private final List<Locale> allowedLocales = new ArrayList<Locale>();

    @Inject
    ContentOptimizerImpl(Platform platform) {
        this.platform = platform;
        allowedLocales.add(Locale.CHINA);
        allowedLocales.add(Locale.KOREA);
        allowedLocales.add(Locale.JAPAN);
    }

    @Override
    public boolean accept(String fileName) {
        for(String allowedSubDir : getAllowedSubDirs()) {
            if (fileName.startsWith(allowedSubDir)) {
                return true;
            }
        }
        return false;
    }

    private String[] getAllowedSubDirs() {
        // The default locale is read on each call, and a match needs both language and country to
        // be equal, so plain Japanese with no country is not in the list.
        if (allowedLocales.contains(Locale.getDefault())) {
            return new String[] {"common", platform.getArchString(), "doc_" + Locale.getDefault().getLanguage()};
        }
        return new String[] {"common", platform.getArchString()};
    }
}
