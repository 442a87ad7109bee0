// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.confinement.predicates;

import java.awt.EventQueue;
import java.util.function.BooleanSupplier;

public class OnlyEDT implements BooleanSupplier {
    @Override
    public boolean getAsBoolean() {
        return EventQueue.isDispatchThread();
    }
}
