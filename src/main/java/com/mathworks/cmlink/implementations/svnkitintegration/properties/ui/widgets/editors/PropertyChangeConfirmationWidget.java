/*
 * Set and unset button pair, labelled from resource keys, for a property value edited through a
 * shared Mutable<String> model. The model is seeded with the stored value, and a listener enables
 * the pair whenever the edited text differs from the PropertyManager's entry. OK writes the edited
 * value on the CM executor thread and reports failures to the interactor's exception handler.
 * Cancel puts the stored value back into the model.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.toolbox.cmlinkutils.types.Mutable;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;

public class PropertyChangeConfirmationWidget implements ComponentBuilder {

    private final Mutable<String> fDataModel;
    private final PropertyManager fPropertyManager;
    private final ApplicationInteractor fApplicationInteractor;
    private final OkCancelPanel fOkCancelPanel;

    public PropertyChangeConfirmationWidget(PropertyManager propertyManager, Mutable<String> valueModel, ApplicationInteractor applicationInteractor) {
        fApplicationInteractor = applicationInteractor;
        fDataModel = valueModel;
        // The model is seeded before the listener is added, so this first set does not call
        // updateControls. The explicit call at the end of the constructor covers that.
        fDataModel.set(propertyManager.getEntry().getValue());
        fPropertyManager = propertyManager;
        fDataModel.add(new Mutable.Listener<String>() {
            public void valueChanged(String newValue) {
                updateControls();
            }
        });
        fOkCancelPanel = new OkCancelPanel(new OkAction(), new CancelAction(), SVNResources.getString("svnprop.ui.value.set"), SVNResources.getString("svnprop.ui.value.unSet"));
        updateControls();
    }

    private void updateControls() {
        // For example, stored "a" with edited "ab" enables the pair, and editing back to "a"
        // disables it. A null edited value also enables it, because equals is called on the stored
        // value.
        boolean enabled = !fPropertyManager.getEntry().getValue().equals(fDataModel.get());
        fOkCancelPanel.setEnabled(enabled);
    }

    public JComponent getComponent() {
        return fOkCancelPanel.getComponent();
    }

    private class OkAction implements Runnable {
        public void run() {
            // Read on the calling thread before the hand-off, so the background write uses the
            // value as it was when OK was pressed.
            final String valueToSet = fDataModel.get();
            CMExecutorService.getExecutor().execute(new Runnable() {
                public void run() {
                    try {
                        fPropertyManager.setSVNPropertyEntry(valueToSet);
                    } catch (ConfigurationManagementException e) {
                        fApplicationInteractor.getExceptionHandler().handle(e, "SVN");
                    }
                }
            });
        }
    }

    private class CancelAction implements Runnable {
        public void run() {
            // Reverting the model fires its listeners. Any editor listening then shows the stored
            // text again, and updateControls disables the pair.
            fDataModel.set(fPropertyManager.getEntry().getValue());
        }
    }
}
