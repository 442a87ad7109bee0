/*
 * Single Set button that writes the current value of a shared string model to the property through
 * PropertyManager. A model listener enables the button only while the model differs from the
 * stored entry value. A click hands the write to the CM executor and sends any
 * ConfigurationManagementException to the interactor's exception handler.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.cmlinkutils.types.Mutable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

public class SetValueButton implements ComponentBuilder {

    private final JButton fButton;
    private final Mutable<String> fValueModel;
    private final PropertyManager fPropertyManager;
    public static final String NAME = "SetExternal";

    public SetValueButton(final PropertyManager propertyManager, Mutable<String> valueModel, final ApplicationInteractor applicationInteractor) {
        fPropertyManager = propertyManager;
        fValueModel = valueModel;
        fButton = new MJButton(SVNResources.getString("svnprop.ui.value.set"));
        fButton.setName(NAME);
        fButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Captured on the event thread before the hand-off, so later edits do not change
                // what this click writes.
                final String valueToSet = fValueModel.get();
                CMExecutorService.getExecutor().execute(new Runnable() {
                    public void run() {
                        try {
                            fPropertyManager.setSVNPropertyEntry(valueToSet);
                        } catch (ConfigurationManagementException e1) {
                            applicationInteractor.getExceptionHandler().handle(e1, "SVN");
                        }
                    }
                });
            }
        });
        valueModel.add(new Mutable.Listener<String>() {
            public void valueChanged(String newValue) {
                updateControl();
            }
        });
        updateControl();
    }

    private void updateControl() {
        // The model value must be non-null, because equals is called on it. For example, model "x"
        // with stored "x" disables the button, and any edit enables it.
        fButton.setEnabled(!fValueModel.get().equals(fPropertyManager.getEntry().getValue()));
    }

    public JComponent getComponent() {
        return fButton;
    }
}
