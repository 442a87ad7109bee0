package com.mathworks.cmlink.util.icon;

/**
 * An interface for producing a FileIconFactory.
 */
public interface FileIconFactoryProducer {
    /**
     * Looked up as an implementor; only the first one found is used.
     */
    public FileIconFactory produce();
}
