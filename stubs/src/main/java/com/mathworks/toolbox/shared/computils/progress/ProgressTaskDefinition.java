// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// What a task is called, whether it runs in the background, and whether its progress can be measured.
package com.mathworks.toolbox.shared.computils.progress;

public final class ProgressTaskDefinition {
    private final String fName;
    private final boolean fBackground;
    private final boolean fIndefinite;

    ProgressTaskDefinition(String name, boolean background, boolean indefinite) {
        fName = name;
        fBackground = background;
        fIndefinite = indefinite;
    }

    public String getName() {
        return fName;
    }

    public boolean isBackground() {
        return fBackground;
    }

    public boolean isIndefinite() {
        return fIndefinite;
    }
}
