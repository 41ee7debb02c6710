/* Stand-in for the maker's instutil library: told how many bytes were just written; returning false asks to stop. */
package com.mathworks.instutil;

public interface IOObserver {
    boolean updateBytes(long numberOfBytes) throws InterruptedException;
}
