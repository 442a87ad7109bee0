/*
 * Answers whether repository location creator factories are hidden and hides or unhides them,
 * naming each factory by its fully qualified class name. It passes KEY and a default name list to
 * the inherited preference manager, and every method turns its argument into that name before
 * delegating.
 */
package com.mathworks.cmlink.creation.registration;

import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.implementations.github.GitHubSVNRepositoryLocationCreatorFactory;
import com.mathworks.cmlink.management.preferences.HiddenFactoryPreferenceManager;

public class HiddenRepositoryCreatorFactories extends HiddenFactoryPreferenceManager
{
    public static final String KEY = "CmlinkHRCF";

    public HiddenRepositoryCreatorFactories()
    {
        // The default list holds the GitHub SVN factory's class name followed by an "end" entry.
        super(KEY,
                new String[]{stringify(GitHubSVNRepositoryLocationCreatorFactory.class), "end"});
    }

    public boolean isFactoryHidden(RepositoryLocationCreatorFactory factory)
    {
        // Uses the runtime class, so a subclass instance is checked under its own name, not its
        // parent's.
        return isFactoryHidden(factory.getClass());
    }

    public boolean isFactoryHidden(Class<? extends RepositoryLocationCreatorFactory> clazz)
    {
        return isFactoryHidden(stringify(clazz));
    }

    public void hideFactory(Class<? extends RepositoryLocationCreatorFactory> clazz)
    {
        hide(stringify(clazz));
    }

    public boolean unHideFactory(Class<? extends RepositoryLocationCreatorFactory> clazz)
    {
        // Reads the state before unhiding, so the caller learns whether the factory was hidden
        // before this call.
        boolean oldIsHidden = isFactoryHidden(clazz);
        unHide(stringify(clazz));
        return oldIsHidden;
    }

    private static String stringify(Class<? extends RepositoryLocationCreatorFactory> clazz)
    {
        return clazz.getName();
    }
}
