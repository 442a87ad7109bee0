/*
 * Adds the SVNKit customization controls through the supplied widget factory. The repository
 * variant requests a version label, a line break and a clear-login action bound to that
 * repository. The adapter variant requests a line break and then clear-login, cleanup and
 * lock-management actions, all bound to that adapter. Widgets are requested in the order the
 * private helpers are called, and each call builds new action instances.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.actions;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.implementations.svncore.resources.SVNIcons;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.ConnectingSVNKitAdapter;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.ConnectingSVNKitRepository;
import com.mathworks.cmlink.util.ui.icon.CmlinkIcons;

public class CustomizedControls {

    /**
     * Only static helpers; no instances.
     */
    private CustomizedControls() {}

    /**
     * The label text is the localized svnkitLabel string with the given version inserted.
     */
    private static void createLabelWidget(final String version, final CustomizationWidgetFactory widgetFactory) {
        widgetFactory.createLabelWidget(getDelegateAdapterDescription(version));
    }

    /**
     * The caller chooses which ClearLoginAction to pass, so this helper serves both the repository
     * and the adapter variants.
     */
    private static void createClearLoginWidget(final CustomizationWidgetFactory widgetFactory,
                                               final ClearLoginAction clearLoginAction) {
        widgetFactory.createActionWidget(SVNResources.getString("svn.clearLogin"), SVNIcons.getClearLoginIcon(),
                                         clearLoginAction);
    }

    private static void createSVNCleanupCommand(final CustomizationWidgetFactory widgetFactory,
                                                final ConnectingSVNKitAdapter svnKitAdapter) {
        widgetFactory.createActionWidget(SVNResources.getString("svn.cleanUp"), SVNIcons.getCleanUpIcon(),
                                         new SVNCleanUpAction(svnKitAdapter));
    }

    /**
     * The interactor is handed on to SVNLockAction, which passes it to both the lock manager and
     * the dialog.
     */
    private static void createManageSVNLocksCommand(final CustomizationWidgetFactory widgetFactory,
                                                    final ConnectingSVNKitAdapter svnKitAdapter,
                                                    final ApplicationInteractor interactor) {
        widgetFactory.createActionWidget(SVNResources.getString("svn.lock"), CmlinkIcons.getCheckedOutIcon(),
                                         new SVNLockAction(svnKitAdapter, interactor));
    }

    /**
     * Order of requests: version label, line break, then a clear-login action that clears the
     * repository's cache.
     */
    public static void create(final ConnectingSVNKitRepository delegateRepository,
                              final CustomizationWidgetFactory widgetFactory) {
        createLabelWidget(delegateRepository.getVersion(), widgetFactory);
        widgetFactory.createLineBreak();
        createClearLoginWidget(widgetFactory, new ClearLoginAction(delegateRepository));
    }

    /**
     * Unlike the repository variant there is no version label. The clear-login action is built
     * from the adapter, so it clears that adapter's container.
     */
    public static void create(final ConnectingSVNKitAdapter delegateAdapter,
                              final CustomizationWidgetFactory widgetFactory,
                              final ApplicationInteractor interactor) {
        widgetFactory.createLineBreak();
        createClearLoginWidget(widgetFactory, new ClearLoginAction(delegateAdapter));
        createSVNCleanupCommand(widgetFactory, delegateAdapter);
        createManageSVNLocksCommand(widgetFactory, delegateAdapter, interactor);
    }

    /**
     * The version is passed as the argument of the svn.svnkitLabel resource string.
     */
    private static String getDelegateAdapterDescription(final String version) {
        return SVNResources.getString("svn.svnkitLabel", version);
    }
}
