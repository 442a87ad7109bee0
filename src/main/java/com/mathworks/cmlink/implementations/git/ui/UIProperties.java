/*
 * Holds a shared gap size constant of 5 for UI layout.
 */
package com.mathworks.cmlink.implementations.git.ui;

public class UIProperties
{
    public static final int GAP_SIZE = 5;
}
