/*
 * Shows a modal dialog for composing one externals entry from a local location, a repository path,
 * a choice of how the repository URL is written, and a target revision. The widgets write into two
 * pieces of shared state, the fLocation value model and a SelectedRepository, and an
 * ExternalEntryCreator reads both to validate and format the entry. A caller constructs the dialog
 * and then calls getEntry, which shows the dialog and blocks until OK or Cancel hides it. OK
 * closes the dialog only after validation passes. The repository widgets use a built-in SVN
 * repository found among the registered adapter factories, with frame requests redirected to this
 * dialog.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.BuiltInSVNAdapterFactory;
import com.mathworks.cmlink.implementations.svnkitintegration.BuiltInSVNRepository;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.SVNLabeledComponentLayoutBuilder;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.MutableString;
import com.mathworks.cmlink.management.registration.CMAdapterFactoryList;
import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.util.adapter.ApplicationInteractorDecorator;
import com.mathworks.cmlink.util.events.CMRepositoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.types.Mutable;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AddExternalDialog extends MJDialog
{
    /**
     * Sizes are scaled for the screen resolution, so the dialog keeps its proportions on
     * high-density displays.
     */
    private static final int WIDTH = ResolutionUtils.scaleSize(800);
    private static final int HEIGHT = ResolutionUtils.scaleSize(250);

    private final Mutable<String> fLocation = new MutableString();
    private final SelectedRepository fSelectedRepository;
    private final ApplicationInteractor fApplicationInteractor;
    private final ExternalEntryCreator fExternalEntryCreator;
    /**
     * Starts as true, so any way of closing other than a validated OK counts as a cancel. It is
     * volatile so that the write made by OKAction is visible to getEntry.
     */
    private volatile boolean fCancelled = true;
    public static final String NAME = "ADD EXTERNAL ENTRY DIALOG";

    public AddExternalDialog(final RemoteInfo info, final Component component, final ApplicationInteractor applicationInteractor)
    {
        // The owner is the window that contains the given component, and that window must be a
        // Dialog for this cast to succeed.
        super((Dialog) SwingUtilities.getWindowAncestor(component));

        setName(NAME);

        fApplicationInteractor = applicationInteractor;

        setTitle(SVNResources.getString("svnprop.ui.external.dialog.title"));
        // Modality is what lets getEntry block inside setVisible until the dialog is hidden.
        setModal(true);

        fSelectedRepository = new SelectedRepository(info);

        fExternalEntryCreator = new ExternalEntryCreator(fLocation, fSelectedRepository);

        final MJPanel mainPanel = new MJPanel();

        setLayout(new BorderLayout());

        add(mainPanel, BorderLayout.CENTER);

        // The repository widgets get an interactor whose parent-frame requests resolve from this
        // dialog's own panel rather than from the wrapped interactor.
        ApplicationInteractor decoratedApplicationInteractor = forwardFrameRequestsToThisDialog(fApplicationInteractor, mainPanel);

        BuiltInSVNRepository builtInSVNRepository = provideSVNRepository(decoratedApplicationInteractor);

        final SVNKitRepositoryLocationSpecifierWidget fRepositoryLocation =
                new SVNKitRepositoryLocationSpecifierWidget(fSelectedRepository,
                                                            builtInSVNRepository,
                                                            decoratedApplicationInteractor.getExceptionHandler());


        final RepositoryFormSwitchingWidget repositoryFormatChooser = new RepositoryFormSwitchingWidget(fSelectedRepository);

        final LocationSpecifierWidget fFullURLLabel = new LocationSpecifierWidget(fLocation);

        final SVNLabeledComponentLayoutBuilder fLayout = new SVNLabeledComponentLayoutBuilder();


        final SelectedRevisionWidget selectedRevisionWidget = SelectedRevisionWidget.newInstance(fSelectedRepository,
                                                                                                 builtInSVNRepository,
                                                                                                 fApplicationInteractor,
                                                                                                 null);

        // The rows appear in this order: location, repository path, URL scheme chooser, revision.
        fLayout.add("svnprop.ui.external.location.label", fFullURLLabel)
               .add("ui.repoBrowser.path", fRepositoryLocation)
               .add("svnprop.ui.external.location.scheme", repositoryFormatChooser)
               .add("svnprop.ui.external.repository.selectRevision.label", selectedRevisionWidget);

        fLayout.setPanelLayout(mainPanel);

        add(new OkCancelPanel(new OKAction(), new CancelAction()).getComponent(), BorderLayout.SOUTH);

        this.setSize(WIDTH, HEIGHT);
        this.setLocationRelativeTo(SwingUtilities.getRoot(component));
    }

    /**
     * Only getParentFrame is overridden; every other call is left to
     * ApplicationInteractorDecorator.
     */
    private static ApplicationInteractor forwardFrameRequestsToThisDialog(final ApplicationInteractor applicationInteractor,
                                                                          final JComponent mainPanel)
    {
        return new ApplicationInteractorDecorator(applicationInteractor)
        {
            @Override
            public Frame getParentFrame()
            {
                Frame parentFrame = JOptionPane.getFrameForComponent(mainPanel);
                Frame trueParentFrame = JOptionPane.getFrameForComponent(parentFrame);
                return trueParentFrame;
            }
        };
    }

    private static BuiltInSVNRepository provideSVNRepository(ApplicationInteractor decoratedApplicationInteractor)
    {
        BuiltInSVNAdapterFactory adapterFactory= locateSVNRepository();
        // The factory's repository is expected to be a CMRepositoryDecorator wrapping a
        // BuiltInSVNRepository. The wrapper is removed so the widgets work on the built-in
        // repository directly.
        return (BuiltInSVNRepository) ((CMRepositoryDecorator) adapterFactory.getRepository(decoratedApplicationInteractor)).getDelegate();
    }

    private static BuiltInSVNAdapterFactory locateSVNRepository()
    {
        CMAdapterFactoryList factories = SingletonCMAdapterFactoryList.getInstance();
        // Returns the first registered BuiltInSVNAdapterFactory. The double cast views the raw
        // factory collection as InternalCMAdapterFactory elements.
        for(InternalCMAdapterFactory factory : (Collection<InternalCMAdapterFactory>) (Collection) factories.getFactories())
        {
            if(factory instanceof BuiltInSVNAdapterFactory)
            {
                return (BuiltInSVNAdapterFactory) factory;
            }
        }

        // When no such factory is registered, a new, unregistered one is created instead.
        return new BuiltInSVNAdapterFactory();
    }

    private class OKAction implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                // A validation failure is reported through the exception handler, and the dialog
                // stays open so the user can correct the input.
                fExternalEntryCreator.validate();
            }
            catch(ConfigurationManagementException ex)
            {
                fApplicationInteractor.getExceptionHandler().handle(ex, "SVN");
                return;
            }

            // The flag is cleared before hiding, because hiding is what releases the blocked
            // getEntry call.
            fCancelled = false;
            setVisible(false);
        }
    }

    private class CancelAction implements Runnable
    {
        @Override
        public void run()
        {
            setVisible(false);
        }
    }

    /**
     * Blocks while the modal dialog is shown. It then returns null if the dialog was cancelled or
     * fails a second validation, and otherwise returns the formatted entry.
     */
    public String getEntry()
    {
        setVisible(true);

        if (fCancelled)
        {
            return null;
        }

        try
        {
            // Repeating validation here means generateEntry, which needs a non-null location and
            // URL, is reached only once both are set.
            fExternalEntryCreator.validate();
        }
        catch(ConfigurationManagementException ex)
        {
            fApplicationInteractor.getExceptionHandler().handle(ex, "SVN");
            return null;
        }

        return fExternalEntryCreator.generateEntry();
    }
}
