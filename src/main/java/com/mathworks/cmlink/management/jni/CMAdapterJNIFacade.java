/*
 * Exposes an adapter to native code through methods that return Java arrays and take files or
 * plain strings. The constructor wraps the adapter in CMAdapterQueued, so every call here goes
 * through that wrapper. File operations forward directly. State queries turn File-keyed maps into
 * arrays of path-to-state entries, revisions become CMRevisionJNIFacade objects, and the two
 * widget methods collect what the adapter builds through factory callbacks into Object arrays.
 */
package com.mathworks.cmlink.management.jni;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CMLabel;
import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.management.jni.widget.CMLabelDefinition;
import com.mathworks.cmlink.management.jni.widget.CMWidgetDefinition;
import com.mathworks.cmlink.management.queue.CMAdapterQueued;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCoreFileAction;
import com.mathworks.cmlink.util.internalapi.InternalCustomizationFileActionFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Icon;

public class CMAdapterJNIFacade {
    private final InternalCMAdapter cmAdapter;

    /**
     * Every method below uses this queued wrapper, never the passed adapter directly.
     */
    public CMAdapterJNIFacade(final InternalCMAdapter cmAdapter) {
        this.cmAdapter = new CMAdapterQueued(cmAdapter);
    }

    /**
     * Disposal only disconnects the adapter; the facade keeps its reference and does no other
     * cleanup.
     */
    public void dispose() throws ConfigurationManagementException {
        cmAdapter.disconnect();
    }

    public void add(final Collection<File> filesToAdd) throws ConfigurationManagementException {
        cmAdapter.add(filesToAdd);
    }

    public void remove(final Collection<File> filesToRemove) throws ConfigurationManagementException {
        cmAdapter.remove(filesToRemove);
    }

    public void moveFile(final File from, final File to) throws ConfigurationManagementException {
        cmAdapter.moveFile(from, to);
    }

    public void checkin(final File file, final String comment) throws ConfigurationManagementException {
        cmAdapter.checkin(file, comment);
    }

    public void checkin(final Collection<File> filesToCheckin, final String comment) throws ConfigurationManagementException {
        cmAdapter.checkin(filesToCheckin, comment);
    }

    public void update(final File update) throws ConfigurationManagementException {
        cmAdapter.update(update);
    }

    public void checkout(final Collection<File> filesToCheckout) throws ConfigurationManagementException {
        cmAdapter.checkout(filesToCheckout);
    }

    public void uncheckout(final Collection<File> filesToUncheckout) throws ConfigurationManagementException {
        cmAdapter.uncheckout(filesToUncheckout);
    }

    /**
     * valueOf throws IllegalArgumentException when the name matches no AdapterSupportedFeature
     * constant, and NullPointerException on null.
     */
    boolean isFeatureFileSupported(final String featureName) {
        final AdapterSupportedFeature feature = AdapterSupportedFeature.valueOf(featureName);
        return cmAdapter.isFeatureSupported(feature);
    }

    /**
     * Re-keys the map by absolute path and returns its Map.Entry objects, each holding a String
     * key and the adapter's state value. Collectors.toMap throws IllegalStateException if two
     * files resolve to one absolute path, and NullPointerException on a null state value.
     */
    public Object[] getFileState(final Collection<File> filesToGetState) throws ConfigurationManagementException {
        final Map<File, ?> state = cmAdapter.getFileState(filesToGetState);

        final Map<String, ?> pathList =
                state.entrySet().stream()
                        .collect(Collectors.toMap(
                                fileFileStateEntry -> fileFileStateEntry.getKey().getAbsolutePath(),
                                Map.Entry::getValue)
                        );

        // The array size is taken from the original map; with unique paths it equals the entry
        // count, and toArray still returns the entries when the sizes differ.
        return pathList.entrySet().toArray(new Object[state.size()]);
    }

    /**
     * Builds two single-entry maps keyed by the same remote File: one gives the revision to
     * export, the other the local destination.
     */
    public void export(final File remoteLocation, final CMRevisionJNIFacade revision, final File localLocation) throws ConfigurationManagementException {
        final Map<File, Revision> remoteMap = new HashMap<>();
        remoteMap.put(remoteLocation, revision.getRevision());

        final Map<File, File> localMap = new HashMap<>();
        localMap.put(remoteLocation, localLocation);

        cmAdapter.export(remoteMap, localMap);
    }

    /**
     * Same path re-keying as getFileState, applied to every file the adapter knows under the given
     * file.
     */
    public Object[] getStateForAllKnownFilesRecursively(final File file) throws ConfigurationManagementException {
        final Map<File, ?> localState = cmAdapter.getStateForAllKnownFilesRecursively(file);

        final Map<String, ?> pathList =
                localState.entrySet().stream().
                        collect(Collectors.toMap(
                                fileFileStateEntry -> fileFileStateEntry.getKey().getAbsolutePath(),
                                Map.Entry::getValue)
                        );

        return pathList.entrySet().toArray(new Object[localState.size()]);
    }

    /**
     * Each revision is wrapped in the order the collection's stream yields it; an empty collection
     * gives an empty array.
     */
    public CMRevisionJNIFacade[] listRevisions(final File file) throws ConfigurationManagementException {
        final Collection<Revision> revisionList = cmAdapter.listRevisions(file);

        return revisionList.stream()
                .map(CMRevisionJNIFacade::new)
                .toArray(CMRevisionJNIFacade[]::new);
    }

    public void resolveConflict(final File file) throws ConfigurationManagementException {
        cmAdapter.resolveConflict(file);
    }

    public String[] getForbiddenFileNames() {
        final Collection<String> forbiddenFileNames = cmAdapter.getForbiddenFileNames();
        return forbiddenFileNames.toArray(new String[forbiddenFileNames.size()]);
    }

    public String getRepositorySpecifier(final File workingDir) throws ConfigurationManagementException {
        return cmAdapter.getRepositorySpecifier(workingDir);
    }

    /**
     * The adapter builds its custom actions by calling this anonymous factory. Each label or
     * action widget it creates is recorded in creation order and also returned to the adapter.
     * Line breaks are ignored, so they leave no trace in the result.
     */
    public Object[] generateWidgets() {
        final Collection<Object> widgets = new ArrayList<>();

        final CustomizationWidgetFactory widgetFactory = new CustomizationWidgetFactory() {            
            @Override
            public CMLabel createLabelWidget(final String text) {
                final CMLabelDefinition widget = new CMLabelDefinition(text);
                widgets.add(widget);
                return widget;
            }

            @Override
            public CMWidget createActionWidget(final String name, final Icon icon, final CoreAction action) {
                final CMWidgetDefinition widget = new CMWidgetDefinition(name, icon, action);
                widgets.add(widget);
                return widget;
            }

            @Override
            public void createLineBreak() {
            }
        };
        
        // Only widgets created before this call returns end up in the array built next.
        cmAdapter.buildCustomActions(widgetFactory);

        return widgets.toArray(new Object[widgets.size()]);
    }

    /**
     * Records each file action the adapter passes to the callback, in order, and returns them as
     * an Object array.
     */
    public Object[] generateFileWidgets() {
        final Collection<InternalCoreFileAction> coreFileActions = new ArrayList<>();
        cmAdapter.buildCustomFileActions(new InternalCustomizationFileActionFactory() {
            @Override
            public void createFileAction(final InternalCoreFileAction action) {
                coreFileActions.add(action);
            }
        });
        return coreFileActions.toArray(new Object[coreFileActions.size()]);
    }
}
