/*
 * Holds one process-wide FileIconFactoryProducer, chosen once when the class loads. The eager
 * static instance runs the private constructor, which asks the implementors cache for registered
 * FileIconFactoryProducer implementations and keeps the first one the iterator returns. When none
 * is registered, it falls back to a producer whose factories give the generic file-type icon for
 * every file. Callers reach it through getInstance and then getFileIconFactory, and still need to
 * call produce to get a factory.
 */
package com.mathworks.cmlink.util.icon;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.util.ImplementorsCacheFactory;

import java.io.File;
import java.util.Iterator;

import javax.swing.Icon;

public class OsgiFileIconFactoryProvider {
    private static final OsgiFileIconFactoryProvider INSTANCE = new OsgiFileIconFactoryProvider ();

    private final FileIconFactoryProducer fFileIconFactory;

    private OsgiFileIconFactoryProvider() {
        // Only the first implementor found is used, and any others are ignored.
        final Iterator<FileIconFactoryProducer> fileIconFactoryIterator =
                ImplementorsCacheFactory.getInstance().getImplementors(FileIconFactoryProducer.class).iterator();

        // If there is no OSGi provider, then we use a FileIconFactory that always returns the
        // generic icons.
        fFileIconFactory = fileIconFactoryIterator.hasNext() ? fileIconFactoryIterator.next() :
                                                               new GenericFileIconFactoryProducer();
    }

    public FileIconFactoryProducer getFileIconFactory () {
        return fFileIconFactory;
    }

    private static class GenericFileIconFactoryProducer implements FileIconFactoryProducer {
        @Override
        public FileIconFactory produce () {
            return new FileIconFactory () {
                @Override public Icon getIcon(File _file) {
                    return FileTypeIcon.GENERIC.getIcon();
                }
            };
        }
    }

    public static OsgiFileIconFactoryProvider getInstance() {
        return INSTANCE;
    }

}
