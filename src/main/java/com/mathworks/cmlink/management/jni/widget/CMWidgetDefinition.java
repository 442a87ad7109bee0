/*
 * Describes a widget by its name, icon, enabled flag and a fixed action, and exposes them through
 * the CMWidget getters. The icon is turned into text only when it is read: getIcon paints it to an
 * image, writes that as PNG and returns the bytes as Base64. The name, icon and flag can be
 * changed after construction through volatile fields. The action stays fixed, and run just
 * delegates to it.
 */
package com.mathworks.cmlink.management.jni.widget;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.toolbox.cmlinkutils.icon.IconUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.xml.bind.DatatypeConverter;

public class CMWidgetDefinition implements CMWidget {
    private volatile String fName;
    private volatile Icon fIcon;
    private final CoreAction fAction;
    private volatile boolean fEnabled;

    public CMWidgetDefinition(final String name, final Icon icon, final CoreAction action) {
        fName = name;
        fIcon = icon;
        fAction = action;
        // New widgets start enabled until setEnabled(false) is called.
        fEnabled = true;
    }

    @Override
    public void run() throws ConfigurationManagementException {
        fAction.execute();
    }

    private static String encode(final Icon icon) {
        if (icon == null) {
            // With no icon the result is an empty string, so callers get no image data.
            return "";
        }

        final BufferedImage image = IconUtil.paintIcon(icon);
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            ImageIO.write(image, "png", stream);
            stream.flush();

            return DatatypeConverter.printBase64Binary(stream.toByteArray());
        } catch (IOException exception) {
            exception.printStackTrace();
            // If writing the PNG fails, the stack trace is printed and null is returned, so
            // getIcon can yield null as well as empty text.
            return null;
        }
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public boolean isEnabled() {
        return fEnabled;
    }

    @Override
    public String getIcon() {
        return encode(fIcon);
    }

    @Override
    public String getActionId() {
        // The id is the runtime class name of the action, so two actions of the same class share
        // an id.
        return fAction.getClass().getName();
    }

    public void changeText(final String text) {
        fName = text;
    }

    public void changeIcon(final Icon icon) {
        fIcon = icon;
    }

    public void setEnabled(final boolean value) {
        fEnabled = value;
    }
}
