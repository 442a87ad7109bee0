/*
 * Builds the diff tree view for revisions that carry a change set. Callers must check canProvide
 * before calling provideFor, because provideFor casts the revision to ChangeSetRevision and would
 * throw ClassCastException for other revision types. provideFor turns the change set into a path
 * tree through DiffTreeFactory and wraps it in a DiffTreeWidget, together with the CM adapter and
 * the interactor.
 */
package com.mathworks.cmlink.util.ui.revision.diff;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSet;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSetRevision;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.widgets.ComponentBuilder;

public class DiffTreeViewProvider {

    /**
     * One factory is reused for every provideFor call. This works because its generate method
     * keeps no state between calls.
     */
    private DiffTreeFactory fDiffTreeFactory;

    public DiffTreeViewProvider() {
        fDiffTreeFactory = new DiffTreeFactory();
    }

    public boolean canProvide(Revision aRevision) {
        return aRevision instanceof ChangeSetRevision;
    }

    public ComponentBuilder provideFor(Revision aRevision,
                                       InternalCMAdapter aCmAdapter,
                                       ApplicationInteractor aInteractor)
        throws ConfigurationManagementException {
        final ChangeSet changeSet = ((ChangeSetRevision) aRevision).getChangeset();
        final PathEntryTree pathEntryTree = fDiffTreeFactory.generate(changeSet);

        return new DiffTreeWidget(pathEntryTree,
                                  aRevision,
                                  changeSet,
                                  aCmAdapter,
                                  aInteractor);
    }
}
