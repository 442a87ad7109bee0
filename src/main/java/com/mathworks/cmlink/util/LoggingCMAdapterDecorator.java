/*
 * Decorates an InternalCMAdapter through CMAdapterDecorator; each override here only calls the
 * superclass version with the same arguments and returns its result, so calls behave exactly as
 * they do on the base decorator. Code added around any one super call changes that operation only
 * for adapters wrapped in this class. The two getter overrides keep the delegate reachable through
 * the same accessors.
 */
package com.mathworks.cmlink.util;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.events.CMAdapterDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class LoggingCMAdapterDecorator extends CMAdapterDecorator {

    public LoggingCMAdapterDecorator(
            InternalCMAdapter cmAdapter) {
        super(cmAdapter);
    }

    /**
     * getDelegate stays protected, so only subclasses and code in the same package can reach it,
     * while getDelegateAdapter is public.
     */
    @Override
    protected InternalCMAdapter getDelegate() {
        return super.getDelegate();
    }

    @Override
    public InternalCMAdapter getDelegateAdapter() {
        return super.getDelegateAdapter();
    }

    @Override
    public void buildCustomActions(CustomizationWidgetFactory pCustomizationWidgetFactory) {
        super.buildCustomActions(pCustomizationWidgetFactory);
    }

    /**
     * There are two isFeatureSupported overloads, and the argument's static type,
     * InteractorSupportedFeature here or AdapterSupportedFeature below, picks which one runs at
     * compile time.
     */
    @Override
    public boolean isFeatureSupported(InteractorSupportedFeature pFeature) {
        return super.isFeatureSupported(pFeature);
    }

    /**
     * connect and disconnect keep no state in this class, so the superclass rules alone govern
     * calling order and repeated calls.
     */
    @Override
    public void connect() throws ConfigurationManagementException {
        super.connect();
    }

    @Override
    public boolean isFeatureSupported(AdapterSupportedFeature pFeature) {
        return super.isFeatureSupported(pFeature);
    }

    @Override
    public String getSystemName() {
        return super.getSystemName();
    }

    @Override
    public String getShortSystemName() {
        return super.getShortSystemName();
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {
        super.disconnect();
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    /**
     * Source and destination reach the superclass in the same order; swapping them would reverse
     * the move.
     */
    @Override
    public void moveFile(File pSourceFile, File pDestinationFile)
            throws ConfigurationManagementException {
        super.moveFile(pSourceFile, pDestinationFile);
    }

    @Override
    public void add(Collection<File> files) throws ConfigurationManagementException {
        super.add(files);
    }

    @Override
    public void remove(Collection<File> files) throws ConfigurationManagementException {
        super.remove(files);
    }

    @Override
    public void checkout(Collection<File> files) throws ConfigurationManagementException {
        super.checkout(files);
    }

    /**
     * The varargs attributes are passed on as one array, so a call that names no attributes
     * forwards an empty array.
     */
    @Override
    public void uncheckout(Collection<File> pLocalFiles, InternalCMAdapter.Attribute... pAttributes)
            throws ConfigurationManagementException {
        super.uncheckout(pLocalFiles, pAttributes);
    }

    /**
     * Each checkin overload forwards separately and neither calls the other here, so changing one
     * leaves the other unaffected.
     */
    @Override
    public void checkin(Collection<File> files, String commitMessage)
            throws ConfigurationManagementException {
        super.checkin(files, commitMessage);
    }

    @Override
    public void checkin(File file, String commitMessage) throws ConfigurationManagementException {
        super.checkin(file, commitMessage);
    }

    @Override
    public void getLatest(Collection<File> pLocalFiles) throws ConfigurationManagementException {
        super.getLatest(pLocalFiles);
    }

    /**
     * The returned map comes straight from the superclass; this class does not copy or filter it.
     */
    @Override
    public Map<File, Boolean> isLatest(Collection<File> pLocalFiles)
            throws ConfigurationManagementException {
        return super.isLatest(pLocalFiles);
    }

    @Override
    public void update(File folder) throws ConfigurationManagementException {
        super.update(folder);
    }

    @Override
    public Map<File, InternalFileState> getFileState(Collection<File> localFiles)
            throws ConfigurationManagementException {
        return super.getFileState(localFiles);
    }

    @Override
    public Map<File, InternalFileState> getStateForAllKnownFilesRecursively(File topLevelDir)
            throws ConfigurationManagementException {
        return super.getStateForAllKnownFilesRecursively(topLevelDir);
    }

    /**
     * The revisions map is handed over as is, so whatever the superclass writes into it is visible
     * to the caller.
     */
    @Override
    public void getRevision(Map<File, Revision> revisions)
            throws ConfigurationManagementException {
        super.getRevision(revisions);
    }

    /**
     * Both maps pass through in their declared order, revisions first and targets second.
     */
    @Override
    public void export(Map<File, Revision> pSourceToRevisionMap, Map<File, File> pSourceToTargetMap)
            throws ConfigurationManagementException {
        super.export(pSourceToRevisionMap, pSourceToTargetMap);
    }

    @Override
    public String getRepositorySpecifier(File sandbox) throws ConfigurationManagementException {
        return super.getRepositorySpecifier(sandbox);
    }

    @Override
    public Collection<Revision> listRevisions(File pLocalFile)
            throws ConfigurationManagementException {
        return super.listRevisions(pLocalFile);
    }

    @Override
    public Map<File, Boolean> isStored(Collection<File> pFiles)
            throws ConfigurationManagementException {
        return super.isStored(pFiles);
    }

    /**
     * Returns the superclass collection itself, without making a copy.
     */
    @Override
    public Collection<String> getForbiddenFileNames() {
        return super.getForbiddenFileNames();
    }

    @Override
    public void resolveConflict(File pLocalFile) throws ConfigurationManagementException {
        super.resolveConflict(pLocalFile);
    }
}
