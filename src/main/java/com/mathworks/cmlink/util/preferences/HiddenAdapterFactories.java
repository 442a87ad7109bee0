/*
 * Keeps a global preference, stored under KEY and empty by default, that holds the class names of
 * hidden adapter factories. A factory is looked up by the name of the class that
 * CMAdapterFactoryDecorator.getBaseClass returns for it. hide and unHide write the whole
 * collection back on each call.
 */
package com.mathworks.cmlink.util.preferences;

import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.toolbox.shared.computils.preferences.GlobalPreferenceManager;

import java.util.Collection;
import java.util.HashSet;

public class HiddenAdapterFactories extends GlobalPreferenceManager
{
    public static final String KEY = "CmlinkHAF";

    public HiddenAdapterFactories()
    {
        super( KEY, getDefaultEntries() );
    }

    private static String[] getDefaultEntries()
    {
        return new String[0];
    }

    /**
     * Uses the fully qualified name of the class from getBaseClass, which is the form that hide
     * and unHide must be given for a match.
     */
    public boolean isFactoryHidden(InternalCMAdapterFactory adapterFactory)
    {
        String stringifiedClass = stringify(CMAdapterFactoryDecorator.getBaseClass(adapterFactory));
        return isFactoryHidden( stringifiedClass );
    }

    public boolean isFactoryHidden( String factoryClass )
    {
        Collection<String> collection = getStringCollection( );

        return collection.contains(factoryClass);
    }

    public void unHide( String factoryClass )
    {
        // Works on a new HashSet copy and then writes it back; removing a name that is not present
        // leaves the set unchanged, but it is still written.
        Collection<String> collection = new HashSet<String>(getStringCollection());

        collection.remove( factoryClass );

        setStringCollection( collection );
    }

    public void hide( String factoryClass )
    {
        // Because a HashSet is used, hiding the same name twice stores it only once.
        Collection<String> collection = new HashSet<String>(getStringCollection());

        collection.add( factoryClass );

        setStringCollection( collection );
    }

    private static String stringify( Class<?> clazz )
    {
        return clazz.getName();
    }

}
