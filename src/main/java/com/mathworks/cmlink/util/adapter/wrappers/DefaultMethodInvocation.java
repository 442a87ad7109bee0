/*
 * Supplies the fallback result when a delegate lacks the method being called reflectively.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

public interface DefaultMethodInvocation {

    Object call();
}
