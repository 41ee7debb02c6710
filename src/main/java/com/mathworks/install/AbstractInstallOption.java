/*
 * Holds the state shared by install options: a type fixed at construction, plus a context string
 * and a selection flag that the setters can change at any time. Subclasses pass all three values
 * to the constructor, which validates nothing, so null values are kept as given.
 */
package com.mathworks.install;

abstract class AbstractInstallOption implements InstallOption {

    private final InstallOptionType type;
    private String context;
    private boolean selected;

    AbstractInstallOption(final String context, final boolean selected, final InstallOptionType type) {
        this.context = context;
        this.selected = selected;
        this.type = type;
    }

    @Override
    public String getContext() {
        return context;
    }

    @Override
    public void setContext(final String context) {
        this.context = context;
    }

    @Override
    public InstallOptionType getType() {
        return type;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }
}
