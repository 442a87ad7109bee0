/*
 * Shared width and height for SVN dialogs, in pixels.
 */
package com.mathworks.cmlink.implementations.svncore.ui;

public class Sizing
{
    public static final int DIALOG_WIDTH = 600;
    public static final int DIALOG_HEIGHT = 300;
}
