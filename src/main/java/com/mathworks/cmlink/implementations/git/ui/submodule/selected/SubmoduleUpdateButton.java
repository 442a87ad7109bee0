/*
 * Provides a Swing button that updates one submodule through a SubmoduleManager when clicked. The
 * click handler hands the work to the shared CM executor, so the update runs off the event thread.
 * Any ConfigurationManagementException is passed to the exception handler supplied by the
 * GitActionSet. The submodule, action set and manager are fixed at construction, and each click
 * starts a separate update run.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.selected;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.resources.GitIcons;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.cmlink.implementations.git.submodule.SubmoduleManager;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.mwswing.MJButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SubmoduleUpdateButton extends MJButton {
    private final SubmoduleManager fSubmoduleManager;

    public static final String NAME = "SUBMODULE UDATE";

    public SubmoduleUpdateButton(final Submodule submodule,
                                 final GitActionSet gitActionSet,
                                 final SubmoduleManager fSubmoduleManager) {
        super(GitResources.getString("ui.submodules.button.update"));
        // The fixed NAME lets callers locate this button by its component name.
        this.setName(NAME);
        setIcon(GitIcons.getPullIcon());
        this.fSubmoduleManager = fSubmoduleManager;
        addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                CMExecutorService.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The interactor is fetched from the action set on each click rather
                            // than cached at construction.
                            fSubmoduleManager.update(submodule, gitActionSet.getApplicationInteractor());
                        } catch (final ConfigurationManagementException ex) {
                            // Exceptions are caught inside the Runnable so they reach the
                            // user-facing handler instead of escaping on the executor thread.
                            gitActionSet.provideExceptionHandler().handle(ex);
                        }
                    }
                });

            }
        });
    }
}
