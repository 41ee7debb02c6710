/*
 * Declares a key value with activation, per-product install and license-file checks.
 */
package com.mathworks.install;

public interface ValidatedFik
{
    String get();

    boolean canActivate();

    boolean canInstall(Product product, long fileSize);

    boolean requiresLicenseFile();
}
