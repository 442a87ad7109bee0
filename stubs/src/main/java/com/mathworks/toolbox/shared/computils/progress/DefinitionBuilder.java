// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Builds a task definition; a task is by default in the foreground with measurable progress.
package com.mathworks.toolbox.shared.computils.progress;

public class DefinitionBuilder {
    private final String fName;
    private boolean fBackground = false;
    private boolean fIndefinite = false;

    public DefinitionBuilder(String name) {
        fName = name;
    }

    public DefinitionBuilder setBackground(boolean background) {
        fBackground = background;
        return this;
    }

    public DefinitionBuilder setIndefinite(boolean indefinite) {
        fIndefinite = indefinite;
        return this;
    }

    public ProgressTaskDefinition create() {
        return new ProgressTaskDefinition(fName, fBackground, fIndefinite);
    }
}
