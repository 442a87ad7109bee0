/*
 * Decorates an adapter so that tag names given to addTag and addTagRecursively lose leading and
 * trailing whitespace before being passed on; all other calls keep the behaviour inherited from
 * CMAdapterInjectableDecorator.
 */
package com.mathworks.cmlink.util.decoration;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;

import java.io.File;
import java.util.Collection;

public class UserInputCorrectingAdapter extends CMAdapterInjectableDecorator {
    public UserInputCorrectingAdapter(InternalCMAdapter decoration) {
        super(decoration);
    }

    @Override
    public void addTagRecursively(File directory, String tag, String message) throws ConfigurationManagementException {
        super.addTagRecursively(directory, correctTag(tag), message);
    }

    @Override
    public void addTag(Collection<File> files, String tag, String message) throws ConfigurationManagementException {
        super.addTag(files, correctTag(tag), message);
    }

    /**
     * String.trim strips characters up to U+0020 from both ends, so "  v1 " becomes "v1"; a null
     * tag throws NullPointerException here, before the delegate is reached.
     */
    private static String correctTag(String tag) {
        return tag.trim();
    }
}
