// Stand-in for MATLAB's com.mathworks.util library: something that releases its resources.
package com.mathworks.util;

public interface Disposable {
    void dispose();
}
