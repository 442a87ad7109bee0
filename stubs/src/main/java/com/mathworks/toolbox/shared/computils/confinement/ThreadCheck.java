// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Marks which threads may run a type, constructor or method; the predicate tells whether the current thread may.
package com.mathworks.toolbox.shared.computils.confinement;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.BooleanSupplier;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface ThreadCheck {
    Class<? extends BooleanSupplier> access();
}
