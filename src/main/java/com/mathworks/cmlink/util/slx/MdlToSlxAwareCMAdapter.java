/*
 * Decorates an adapter so a model's history also includes the revisions stored under its other
 * extension (.mdl or .slx). listRevisions wraps those extra revisions in MdlRevision. Later,
 * export and getRevision recognise that wrapper, move the entry to the other-extension file,
 * unwrap the revision and pass the maps on to the delegate. Both methods change the maps passed
 * in.
 */
package com.mathworks.cmlink.util.slx;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.events.CMAdapterDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MdlToSlxAwareCMAdapter extends CMAdapterDecorator {
    public MdlToSlxAwareCMAdapter(InternalCMAdapter delegate) {
        super(delegate);
    }

    @Override
    public Collection<Revision> listRevisions(File file) throws ConfigurationManagementException {
        final Collection<Revision> revisions = super.listRevisions(file);
        
        // Non-model files get the delegate's list unchanged.
        if (!SlxUtil.isModel(file)) {
            return revisions;
        }

        File resavedFile = SlxUtil.getResavedFile(file);
        Collection<Revision> resavedFileRevisions;
        try {
            resavedFileRevisions = MdlRevision.wrapAll(super.listRevisions(resavedFile), resavedFile);
        } catch (ConfigurationManagementException e) {
            resavedFileRevisions = new ArrayList<Revision>();
        }

        final Collection<Revision> allRevisions = new ArrayList<Revision>();

        // The other file's revisions come first and no sorting is done, so for model.slx the
        // result is the wrapped model.mdl revisions followed by model.slx's own.
        allRevisions.addAll(resavedFileRevisions);
        allRevisions.addAll(revisions);

        return allRevisions;
    }
    
    @Override
    public void export(Map<File, Revision> rootFiles, Map<File, File> destinationFilePath) throws ConfigurationManagementException {
        // iterate over a copy, as the map is modified in the loop
        for (Map.Entry<File, Revision> rootFile : new HashMap<File, Revision>(rootFiles).entrySet()) {
            Revision fileRevision = rootFile.getValue();
            File file = rootFile.getKey();
            
            if (fileRevision instanceof MdlRevision) {
                Revision delegateRevision = ((MdlRevision)fileRevision).getDelegate();
                
                File resavedFile = SlxUtil.getResavedFile(file);
                // For example, model.slx paired with an MdlRevision becomes model.mdl paired with
                // the unwrapped revision, which is the file the repository holds at that revision.
                rootFiles.remove(file);
                rootFiles.put(resavedFile, delegateRevision);
                
                // Expects a destination entry for each such file. For example, out/model.slx is
                // renamed to out/model.mdl so the exported file keeps the extension it was stored
                // with.
                File destination = destinationFilePath.get(file);
                destinationFilePath.remove(file);
                destinationFilePath.put(resavedFile, SlxUtil.getResavedFile(destination));
            }
        }
        super.export(rootFiles, destinationFilePath);
    }
    
    @Override
    public void getRevision(Map<File, Revision> rootFiles) throws ConfigurationManagementException {
        // iterate over a copy, as the map is modified in the loop
        for (Map.Entry<File, Revision> rootFile : new HashMap<File, Revision>(rootFiles).entrySet()) {
            File file = rootFile.getKey();
            Revision fileRevision = rootFile.getValue();
            
            if (fileRevision instanceof MdlRevision) {
                Revision delegateRevision = ((MdlRevision)fileRevision).getDelegate();
                
                // This is the same re-keying as in export, but there are no destinations to
                // rename.
                File resavedFile = SlxUtil.getResavedFile(file);
                rootFiles.remove(file);
                rootFiles.put(resavedFile, delegateRevision);
            }
        }
        // Entries holding ordinary revisions reach the delegate untouched.
        super.getRevision(rootFiles);
    }
}
