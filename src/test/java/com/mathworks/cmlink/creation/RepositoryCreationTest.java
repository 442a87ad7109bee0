/*
 * Tests the repository-location creators and how they are listed. The GitHub creators are pointed
 * at a local GitHub API server that keeps its repositories in a temporary folder. One test checks
 * the created bare repository, its specifier, the refusal of a taken name, the SVN variant's trunk
 * suffix and the creation form's empty-input check. The other checks the per-tool listing against
 * the hidden-factory preference.
 */
package com.mathworks.cmlink.creation;

import com.mathworks.cmlink.Sandboxes;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.creation.api.CommonInputData;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.implementations.github.GitHubRepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.implementations.github.GitHubSVNRepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.registration.HiddenRepositoryCreatorFactories;
import com.mathworks.cmlink.creation.registration.OsgiRepositoryLocationCreationFactoryProvider;
import com.mathworks.cmlink.creation.ui.data.InputDataModelUtil;
import com.mathworks.cmlink.creation.ui.data.LocationCreatorInputDataModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RepositoryCreationTest {
    /**
     * Collects each factory's runtime class in order, so membership checks compare by class rather
     * than by instance.
     */
    private static List<Class<?>> classes(Collection<RepositoryLocationCreatorFactory> factories) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (RepositoryLocationCreatorFactory factory : factories) {
            classes.add(factory.getClass());
        }
        return classes;
    }

    /**
     * Returns the first factory of exactly this class (a subclass does not match) listed for the
     * tool; when none is listed, the test fails instead of getting null.
     */
    private static RepositoryLocationCreatorFactory registered(String tool, Class<?> clazz) {
        for (RepositoryLocationCreatorFactory factory : OsgiRepositoryLocationCreationFactoryProvider.getInstance().listProviders(tool)) {
            if (factory.getClass() == clazz) {
                return factory;
            }
        }
        throw new AssertionError(clazz + " is not listed for " + tool);
    }

    @Test
    public void gitHubCreatorMakesABareRepositoryAndReportsATakenName() throws Exception {
        File root = Files.createTempDirectory("github").toFile();
        // Closing the handle stops the server and clears the creators' URL even when an assertion
        // inside fails.
        try (AutoCloseable gitHub = Sandboxes.gitHub(root)) {
            RepositoryLocationCreatorFactory factory = registered("Git", GitHubRepositoryLocationCreatorFactory.class);
            RepositoryLocation location = newCreator(factory, "demo").create();

            File repository = new File(root, "demo.git");
            // A file URI for an existing folder ends in a slash, which the specifier lacks: a
            // folder URI ending "demo.git/" is expected as one ending "demo.git".
            assertEquals(repository.toURI().toString().replaceAll("/$", ""), location.getSourceControlSpecifier());
            // A HEAD file plus at least one ref under refs/heads shows a bare repository with a
            // branch.
            assertTrue(new File(repository, "HEAD").isFile());
            assertTrue(new File(repository, "refs/heads").list().length > 0);

            try {
                // The same name a second time must fail with the server's 422 message.
                newCreator(factory, "demo").create();
                fail("a taken name must be refused");
            } catch (ConfigurationManagementException exception) {
                assertEquals("The server answered 422: name already exists on this account", exception.getMessage());
            }

            // This factory is built directly rather than looked up, since the other test shows it
            // is hidden from the per-tool lists by default.
            RepositoryLocationCreator svn = newCreator(new GitHubSVNRepositoryLocationCreatorFactory(), "svndemo");
            assertEquals(new File(root, "svndemo.git").toURI().toString().replaceAll("/$", "") + "/trunk",
                    svn.create().getSourceControlSpecifier());

            // The creation form's check: Create stays disabled while a required input is empty.
            RepositoryLocationCreator incomplete = factory.produce(null)
                    .setInformation(CommonInputData.USER_NAME, "alice")
                    .setInformation(CommonInputData.REPOSITORY_NAME, "");
            // A creator with an empty repository name and no token counts as having empty data; a
            // fully filled one does not.
            assertTrue(InputDataModelUtil.hasEmptyData(new LocationCreatorInputDataModel(incomplete)));
            assertFalse(InputDataModelUtil.hasEmptyData(new LocationCreatorInputDataModel(newCreator(factory, "x"))));
        }
    }

    /**
     * Each call yields a fresh creator with the same user name and token and the given repository
     * name.
     */
    private static RepositoryLocationCreator newCreator(RepositoryLocationCreatorFactory factory, String name) {
        return factory.produce(null)
                .setInformation(CommonInputData.USER_NAME, "alice")
                .setInformation(CommonInputData.PERSONAL_ACCESS_TOKEN, "token".toCharArray())
                .setInformation(CommonInputData.REPOSITORY_NAME, name);
    }

    @Test
    public void creatorsAreListedPerToolAndHiddenByPreference() {
        OsgiRepositoryLocationCreationFactoryProvider provider = OsgiRepositoryLocationCreationFactoryProvider.getInstance();
        HiddenRepositoryCreatorFactories hidden = new HiddenRepositoryCreatorFactories();

        // The SVN variant is registered but hidden by default, so it is absent from the SVN list.
        assertTrue(classes(provider.listProviders()).contains(GitHubSVNRepositoryLocationCreatorFactory.class));
        assertTrue(hidden.isFactoryHidden(GitHubSVNRepositoryLocationCreatorFactory.class));
        assertFalse(classes(provider.listProviders("SVN")).contains(GitHubSVNRepositoryLocationCreatorFactory.class));
        assertTrue(classes(provider.listProviders("Git")).contains(GitHubRepositoryLocationCreatorFactory.class));

        // The unhide in finally returns true only if the factory was hidden, and it restores the
        // preference even when the check fails.
        hidden.hideFactory(GitHubRepositoryLocationCreatorFactory.class);
        try {
            assertFalse(classes(provider.listProviders("Git")).contains(GitHubRepositoryLocationCreatorFactory.class));
        } finally {
            assertTrue(hidden.unHideFactory(GitHubRepositoryLocationCreatorFactory.class));
        }
        assertTrue(classes(provider.listProviders("Git")).contains(GitHubRepositoryLocationCreatorFactory.class));

        // True here confirms the SVN variant started hidden. Once shown, it is listed under SVN
        // only, not Git. The finally block hides it again to leave the preference as found.
        assertTrue(hidden.unHideFactory(GitHubSVNRepositoryLocationCreatorFactory.class));
        try {
            assertTrue(classes(provider.listProviders("SVN")).contains(GitHubSVNRepositoryLocationCreatorFactory.class));
            assertFalse(classes(provider.listProviders("Git")).contains(GitHubSVNRepositoryLocationCreatorFactory.class));
        } finally {
            hidden.hideFactory(GitHubSVNRepositoryLocationCreatorFactory.class);
        }
    }
}
