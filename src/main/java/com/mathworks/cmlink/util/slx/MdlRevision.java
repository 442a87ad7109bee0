package com.mathworks.cmlink.util.slx;

import com.mathworks.cmlink.api.Revision;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Wraps a revision of a model file that was saved under its other extension (.mdl or .slx), so that it can be
 * listed in the history of the current file. The string representation is suffixed with the wrapped file's name.
 */
public class MdlRevision implements Revision {
    private final Revision fRevision;
    private final File fMdlFile;

    public MdlRevision(Revision fRevision, File fMdlFile) {
        this.fRevision = fRevision;
        this.fMdlFile = fMdlFile;
    }

    @Override
    public String getStringRepresentation() {
        // The suffix keeps these revisions apart from the current file's own. For example,
        // revision "5" of model.mdl gives "5_model.mdl".
        return fRevision.getStringRepresentation() + "_" + fMdlFile.getName();
    }

    @Override
    public Map<String, String> getRevisionInfo() {
        return fRevision.getRevisionInfo();
    }

    @Override
    public int compareTo(Revision otherRevision) {
        // Ordering uses the wrapped revision only, and ignores the file suffix.
        return fRevision.compareTo(otherRevision);
    }

    /**
     * Lets the adapter ask for the revision of the file it actually belongs to.
     */
    public Revision getDelegate() {
        return fRevision;
    }

    /**
     * Every revision is wrapped with the same file. Empty input gives an empty list.
     */
    public static Collection<Revision> wrapAll(Collection<Revision> revisions, File file) {
        final Collection<Revision> mdlRevisions = new ArrayList<Revision>();
        for (Revision revision : revisions) {
            mdlRevisions.add(new MdlRevision(revision, file));
        }
        return mdlRevisions;
    }
}
