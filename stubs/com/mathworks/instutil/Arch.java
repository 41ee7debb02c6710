/* Stand-in for the maker's instutil library: the architectures products are built for. */
package com.mathworks.instutil;

public enum Arch {
    GLNXA64("glnxa64"),
    MACI64("maci64"),
    WIN32("win32"),
    WIN64("win64");

    private final String string;

    Arch(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
