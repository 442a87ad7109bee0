// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.confinement.predicates;

import java.util.function.BooleanSupplier;

public class AnyThread implements BooleanSupplier {
    @Override
    public boolean getAsBoolean() {
        return true;
    }
}
