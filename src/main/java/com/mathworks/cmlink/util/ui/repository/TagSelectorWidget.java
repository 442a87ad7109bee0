/*
 * A string selector that lists the tags of a validated repository path and reloads them whenever
 * that path changes. Choosing a tag writes a combined path into a separate target model.
 * Subclasses supply how tags are fetched and how a repository path and a tag are joined.
 */
package com.mathworks.cmlink.util.ui.repository;

import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.path.PathChangeListener;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.StringSelectorWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

public abstract class TagSelectorWidget extends StringSelectorWidget {
    protected final RepositoryPathModel fValidatedRepositoryPath;
    protected final RepositoryPathModel fTargetRepositoryPath;

    public TagSelectorWidget(RepositoryPathModel repositoryPath, RepositoryPathModel targetRepositoryPath) {
        // The selector's base receives the validated model, not the target one.
        super(repositoryPath);

        fValidatedRepositoryPath = repositoryPath;
        fTargetRepositoryPath = targetRepositoryPath;

        // The listener lives as long as the model does, and each path change triggers a reload of
        // the entries.
        fValidatedRepositoryPath.addListener(new PathChangeListener() {
            @Override
            public void pathChanged(String newPath, Object context) {
                updateEntries();
            }
        });
    }

    @Override protected String getNoItemsDetectedMessage(){
        return CMUtilResources.getString("ui.repoBrowser.tagSelection.Unavailable");
    }

    @Override protected String getNoItemSelectedMessage() {
        return CMUtilResources.getString("ui.repoBrowser.tagSelection.NotSelected");
    }

    @Override protected Collection<String> getEntries() {
        // The path is read here, before the task is queued, so the worker uses the value from the
        // time of the call.
        final String repository = fValidatedRepositoryPath.getPath();

        // The call runs getTags in the CM thread pool. If it fails, an empty list is returned
        // instead of an exception.
        return CMExecutorService.executeInThreadPoolReturningDefaultValueOnError(
                new Callable<Collection<String>>() {
                    @Override public Collection<String> call() throws Exception {
                        return getTags(repository);
                    }
                },
                new ArrayList<String>()
        );
    }

    @Override protected void setSelectedEntry(String newTag) {
        // Only the target model changes here. For example, with the validated path "repo" and the
        // tag "v1", the target receives makeTagString("repo", "v1").
        String targetRepoPath = makeTagString(fValidatedRepositoryPath.getPath(), newTag);
        fTargetRepositoryPath.setPath(targetRepoPath);
    }

    protected abstract Collection<String> getTags(String selectedRepositoryStringPath);
    protected abstract String makeTagString(String repositoryPath, String selected);
}
