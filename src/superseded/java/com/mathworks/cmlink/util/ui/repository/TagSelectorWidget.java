/*
 * Lists the tags of the repository held in a source path model and, when one is picked, writes a
 * tagged location into a separate target path model. Subclasses supply how tags are fetched and
 * how a location and a tag are combined. Each change to the source path calls updateEntries, and
 * the tag lookup runs through a thread pool.
 */
package com.mathworks.cmlink.util.ui.repository;

import com.mathworks.cmlink.util.path.PathChangeListener;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.queue.CMExecutorService;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.StringSelectorWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

public abstract class TagSelectorWidget extends StringSelectorWidget
{
    protected final RepositoryPathModel fValidatedRepositoryPath;
    protected final RepositoryPathModel fTargetRepositoryPath;

    public TagSelectorWidget(RepositoryPathModel sourceRepositoryPath,
                             RepositoryPathModel selectedRepositoryPath)
    {
        super(sourceRepositoryPath);
        fValidatedRepositoryPath = sourceRepositoryPath;
        fTargetRepositoryPath = selectedRepositoryPath;
        // Listening on the source model keeps the tag list in step with the repository, because
        // every path change, whatever its value, reloads the entries.
        fValidatedRepositoryPath.addListener(new PathChangeListener()
        {
            public void pathChanged(String path, Object existing)
            {
                updateEntries();
            }
        });

    }

    @Override
    protected String getNoItemsDetectedMessage()
    {
        return CMUtilResources.getString("ui.repoBrowser.tagSelection.Unavailable");
    }

    @Override
    protected String getNoItemSelectedMessage()
    {
        return CMUtilResources.getString("ui.repoBrowser.tagSelection.NotSelected");
    }

    protected abstract Collection<String> getTags(String repositoryPath);

    protected Collection<String> getEntries()
    {
        // The path is read once here, on the calling thread, so the pooled task queries the
        // repository that was current when loading began, even if the model changes meanwhile.
        final String repository = fValidatedRepositoryPath.getPath();
        return CMExecutorService.executeInThreadPoolReturningDefaultValueOnError(new Callable<Collection<String>>()
        {
            public Collection<String> call()
                throws Exception
            {
                return getTags(repository);
            }
        }, new ArrayList<String>());
    }

    protected abstract String makeTagString(final String repositoryLocation, String tag);

    protected void setSelectedEntry(String entry)
    {
        // The tag is combined with the source path rather than the target's current value, so each
        // pick is built from the source location and not from an earlier tagged result.
        String newPathWithTag = makeTagString(fValidatedRepositoryPath.getPath(), entry);
        fTargetRepositoryPath.setPath(newPathWithTag);
    }
}
