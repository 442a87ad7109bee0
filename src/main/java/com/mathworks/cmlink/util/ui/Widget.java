package com.mathworks.cmlink.util.ui;

import java.awt.Component;

/**
 * A small piece of user interface, which may contain several swing components (such as a combo box and
 * a button), and may have some inter-component logic.
 */
public interface Widget
{
    /**
     * Get the "root" component of this widget.  This will normally be of type JPanel, but alternatives
     * such as JMenu are also possible.
     *
     * @return Root component of widget.
     */
    public Component getComponent();
}
