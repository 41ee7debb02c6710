/*
 * Declares a filter that accepts or rejects a file by its name.
 */
package com.mathworks.install;

public interface ContentOptimizer {
    boolean accept(String fileName);
}
