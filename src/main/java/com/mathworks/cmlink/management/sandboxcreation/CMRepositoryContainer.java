package com.mathworks.cmlink.management.sandboxcreation;

import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

/**
 * Simple container class for CMRepository. Its string form is the repository's system name.
 */
public class CMRepositoryContainer {

    private final InternalCMRepository fCMRepository;

    /**
     * A null repository is accepted here but makes toString and getDescription throw.
     */
    public CMRepositoryContainer(final InternalCMRepository cmRepository) {
        fCMRepository = cmRepository;
    }

    public InternalCMRepository getCMRepository() {
        return fCMRepository;
    }

    @Override public String toString() {
        return getDescription();
    }

    public String getDescription() {
        return fCMRepository.getSystemName();
    }
}
