/*
 * Holds a repository path that starts empty, and notifies every registered listener, in
 * registration order, each time the path is set. Leading and trailing spaces are removed before
 * the path is stored.
 */
package com.mathworks.cmlink.util.path;

import java.util.ArrayList;
import java.util.Collection;

public class RepositoryPathModel
{
    protected String fPath;

    protected final Collection<PathChangeListener> fPathChangeListeners = new ArrayList<PathChangeListener>();

    public RepositoryPathModel()
    {
        fPath = "";
    }

    public String getPath()
    {
        return fPath;
    }

    public void setPath( String path )
    {
        setPath(path, null);
    }

    public void setPath( String path, Object source )
    {
        // Removes only space characters, not tabs or other whitespace; for example, "  a b "
        // becomes "a b". path must not be null, because endsWith is called on it.
        while( path.endsWith( " " ) )
        {
            path = path.substring( 0, path.length()-1 );
        }

        while( path.startsWith( " " ) )
        {
            path = path.substring( 1, path.length() );
        }

        fPath = path;
        // Broadcasts on every call, even when the trimmed path equals the previous one, and a
        // listener added twice is notified twice.
        broadcastPathChangeEvent( fPath, source );
    }

    public void addListener( PathChangeListener listener )
    {
        fPathChangeListeners.add( listener );
    }

    private void broadcastPathChangeEvent( String path, Object source )
    {
        for( PathChangeListener listener : fPathChangeListeners )
        {
            listener.pathChanged( path, source );
        }
    }

}
