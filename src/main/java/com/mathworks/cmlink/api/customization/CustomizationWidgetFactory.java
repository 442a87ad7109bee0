/*
 * Builds labels, and action widgets from a name, a Swing icon and a CoreAction, and inserts line
 * breaks.
 */
package com.mathworks.cmlink.api.customization;

import javax.swing.Icon;

public interface CustomizationWidgetFactory {
    CMLabel createLabelWidget(String text);

    CMWidget createActionWidget(String name, Icon icon, CoreAction action);

    void createLineBreak();
}
