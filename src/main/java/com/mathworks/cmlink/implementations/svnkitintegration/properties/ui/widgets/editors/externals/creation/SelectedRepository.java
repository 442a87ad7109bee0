/*
 * Holds the state of a repository being set up as an external: the raw URL the user chose, the
 * output URL derived from it by the current specification strategy, and the target revision.
 * Registered listeners hear about changes: urlUpdated for URL or strategy changes, revisionUpdated
 * for revision changes. Setting a new URL resets the revision to HEAD and the strategy to the
 * absolute one, so choices made for the previous URL do not carry over.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers.AbsoluteRepositorySpecifier;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers.CommonRepositoryRootSpecifier;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers.CommonSchemeRepositorySpecifier;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers.CommonServerRepresentation;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers.DisplayableSpecificationStrategy;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers.RelativeRepositorySpecifier;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers.RepositorySpecificationStrategy;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SelectedRepository
{
    /**
     * Raw URL; it stays non-null because it starts empty and setURL maps null to an empty string.
     */
    private volatile String fUrl = "";
    /**
     * Transformed form returned by getURL; updateOutputURL recomputes it whenever the URL or the
     * strategy changes.
     */
    private volatile String fOutputUrl;
    private final Collection<Listener> fListeners = new CopyOnWriteList<Listener>();
    private final RepositorySpecificationStrategy fAbsoluteStrategy;
    private volatile RepositorySpecificationStrategy fRepositorySpecificationStrategy;
    /**
     * Fixed list of every strategy, absolute first; getSupportedSpecificationStrategies filters it
     * and keeps this order.
     */
    private final Collection<RepositorySpecificationStrategy> fAllSpecificationStrategies;

    private volatile SelectedTargetRevision fSelectedRevision;

    public SelectedRepository(RemoteInfo remoteInfo)
    {
        fAbsoluteStrategy = new DisplayableSpecificationStrategy(new AbsoluteRepositorySpecifier());
        fRepositorySpecificationStrategy = fAbsoluteStrategy;

        fAllSpecificationStrategies = Arrays.asList(fAbsoluteStrategy,
            new DisplayableSpecificationStrategy(new RelativeRepositorySpecifier(remoteInfo)),
            new DisplayableSpecificationStrategy(new CommonRepositoryRootSpecifier(remoteInfo)),
            new DisplayableSpecificationStrategy(new CommonServerRepresentation(remoteInfo)),
            new DisplayableSpecificationStrategy(new CommonSchemeRepositorySpecifier(remoteInfo))
        );
        fSelectedRevision = SelectedTargetRevision.headRevision();
    }

    public void setURL(String newURL)
    {
        fUrl = newURL == null ? "" : newURL;
        fSelectedRevision = SelectedTargetRevision.headRevision();
        fRepositorySpecificationStrategy = fAbsoluteStrategy;
        updateOutputURL();
        broadcastUrlChangeEvent();
    }

    public String getURL()
    {
        return fOutputUrl;
    }

    public void setSelectedRevision(SelectedTargetRevision selectedRevision)
    {
        fSelectedRevision = selectedRevision;
        broadcastRevisionChangeEvent();
    }

    public SelectedTargetRevision getSelectedRevision()
    {
        return fSelectedRevision;
    }

    public void broadcastRevisionChangeEvent()
    {
        for(Listener listener : fListeners)
        {
            listener.revisionUpdated();
        }
    }

    public void broadcastUrlChangeEvent()
    {
        for(Listener listener : fListeners)
        {
            listener.urlUpdated();
        }
    }

    /**
     * The same-instance check skips recomputing and broadcasting when the strategy is already
     * applied; strategies are compared by identity, not by equals.
     */
    public void applyRepositorySpecificationStrategy(RepositorySpecificationStrategy strategy)
    {
        if(fRepositorySpecificationStrategy == strategy)
        {
            return;
        }
        fRepositorySpecificationStrategy = strategy;
        updateOutputURL();
        broadcastUrlChangeEvent();
    }

    public RepositorySpecificationStrategy getCurrentRepositorySpecificationStrategy()
    {
        return fRepositorySpecificationStrategy;
    }

    /**
     * With an empty URL only the absolute strategy is offered. Otherwise every strategy whose
     * canTransform accepts the raw URL is returned, in the order of fAllSpecificationStrategies.
     */
    public Collection<RepositorySpecificationStrategy> getSupportedSpecificationStrategies()
    {
        final String url = fUrl;
        if (url == null || url.isEmpty())
        {
            return Arrays.asList(fAbsoluteStrategy);
        }

        Collection<RepositorySpecificationStrategy> supportedSpecificationStategies = new ArrayList<RepositorySpecificationStrategy>();
        for(RepositorySpecificationStrategy strategy : fAllSpecificationStrategies)
        {
            if(strategy.canTransform(url))
            {
                supportedSpecificationStategies.add(strategy);
            }
        }
        return supportedSpecificationStategies;
    }

    private void updateOutputURL()
    {
        try
        {
            RepositorySpecificationStrategy strategy = fRepositorySpecificationStrategy;
            if(strategy == null)
            {
                strategy = fAbsoluteStrategy;
            }
            fOutputUrl = strategy.transform(fUrl);
        }
        catch(ConfigurationManagementException e)
        {
            fOutputUrl = fUrl;
        }

        // Spaces are encoded so the output is usable as a URL
        fOutputUrl = fOutputUrl.replace(" ", "%20");
    }

    public interface Listener
    {
        void revisionUpdated();

        void urlUpdated();
    }

    public String getRawURL()
    {
        return fUrl;
    }

    /**
     * There is no removal method, so a registered listener stays for the lifetime of the model.
     */
    public void add(Listener listener)
    {
        fListeners.add(listener);
    }
}
