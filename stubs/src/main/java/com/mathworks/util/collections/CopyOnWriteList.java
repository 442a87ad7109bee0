// Stand-in for MATLAB's com.mathworks.util library: a list that copies itself on every change,
// so listener lists can be walked while listeners come and go.
package com.mathworks.util.collections;

import java.util.concurrent.CopyOnWriteArrayList;

public class CopyOnWriteList<E> extends CopyOnWriteArrayList<E> {
    public CopyOnWriteList() {
        super();
    }
}
