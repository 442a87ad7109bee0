/*
 * Pixel dimensions used by the Git path selector dialog as both its starting size and its minimum
 * size.
 */
package com.mathworks.cmlink.implementations.git.ui.repository;

public class Sizing {
    public static final int DIALOG_WIDTH = 600;
    public static final int DIALOG_HEIGHT = 300;
}
