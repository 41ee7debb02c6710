/*
 * Guice module that binds ProductArchiveFactory to UnifiedProductArchiveFactory, in place of
 * InputModule's default binding.
 */
package com.mathworks.install.input;

import com.google.inject.AbstractModule;

public final class UnifiedProductArchiveInputModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ProductArchiveFactory.class).to(UnifiedProductArchiveFactory.class);
    }
}
