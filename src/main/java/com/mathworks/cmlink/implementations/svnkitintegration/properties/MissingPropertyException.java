/*
 * Signals that a requested SVN property is absent by passing a resource key and the property name
 * to the base SVNKit exception.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties;

import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitException;

public class MissingPropertyException extends SVNKitException {
    public MissingPropertyException(String propertyName) {
        super("excpetion.svnprop.notFound", propertyName);
    }
}
