/*
 * Identity strategy that leaves an external's URL exactly as typed and accepts every input, so the
 * full absolute form is always one of the choices.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers;

public class AbsoluteRepositorySpecifier implements RepositorySpecificationStrategy {
    public static final String ID = "svnprop.ui.external.location.scheme.absolute";

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String transform(final String url) {
        return url;
    }

    @Override
    public boolean canTransform(final String url) {
        return true;
    }
}
