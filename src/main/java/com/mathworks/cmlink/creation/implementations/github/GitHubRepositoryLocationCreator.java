/*
 * Creates a repository on GitHub by posting a JSON body to the configured API URL, authenticating
 * with the user name and personal access token. It returns the reply's html_url as the new
 * location. The constructor lists the inputs the superclass collects, and getInformation reads
 * their values back. HTTP failures are converted into ConfigurationManagementException, with a
 * readable message for status 422.
 */
package com.mathworks.cmlink.creation.implementations.github;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.creation.api.CommonInputData;
import com.mathworks.cmlink.creation.api.ImmutableRepositoryLocation;
import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.http.HttpPostRequest;
import com.mathworks.cmlink.creation.api.http.JsonBuilder;
import com.mathworks.cmlink.creation.api.http.JsonQuery;
import com.mathworks.cmlink.creation.api.resources.RepositoryCreationResources;
import com.mathworks.cmlink.creation.api.resources.RepositoryResources;
import com.mathworks.cmlink.creation.api.util.AbstractRepositoryLocationCreator;

public class GitHubRepositoryLocationCreator extends AbstractRepositoryLocationCreator
{
    private final String fApiRoot;
    /**
     * Sent as the auto_init flag in every request body; defaults to true in the constructors that
     * omit it.
     */
    private final boolean fAutoInit;

    /**
     * Package-visible and not final; the SVN factory falls back to it when no URL override is set.
     */
    static String DEFAULT_URL = "https://api.github.com/user/repos";

    public GitHubRepositoryLocationCreator()
    {
        this(DEFAULT_URL, true);
    }

    public GitHubRepositoryLocationCreator(boolean autoInit)
    {
        this(DEFAULT_URL, autoInit);
    }

    public GitHubRepositoryLocationCreator(String apiRoot)
    {
        this(apiRoot, true);
    }

    public GitHubRepositoryLocationCreator(String apiRoot, boolean autoInit)
    {
        // These are the inputs this creator can read: create reads the credentials, and the
        // request body reads the name and description. SEPARATOR is listed but never read here.
        super(new InputData[]{
                CommonInputData.USER_NAME,
                CommonInputData.PERSONAL_ACCESS_TOKEN,
                CommonInputData.SEPARATOR,
                CommonInputData.REPOSITORY_NAME,
                CommonInputData.DESCRIPTION});

        fAutoInit = autoInit;
        fApiRoot = apiRoot;
    }

    @Override
    public String getName()
    {
        return "GitHub";
    }

    @Override
    public String getDescription()
    {
        return new RepositoryResources(GitHubRepositoryLocationCreator.class).getString("description", getName());
    }

    @Override
    public RepositoryLocation create() throws ConfigurationManagementException
    {
        // Try-with-resources closes the request whether the post returns or throws.
        try (final HttpPostRequest request = new HttpPostRequest(fApiRoot))
        {
            final String result = request
                    .setBasicAuthentication(getInformation(CommonInputData.USER_NAME),
                            getInformation(CommonInputData.PERSONAL_ACCESS_TOKEN))
                    .post(getRequestMessage());

            // Any reply without a readable html_url lands in the generic catch below and is
            // wrapped unchanged.
            return ImmutableRepositoryLocation.newJointLocation(new JsonQuery(result).getValue("html_url"));
        }
        catch (final HttpPostRequest.HttpPostException e)
        {
            // This catch must come before the Exception catch, so HTTP failures keep their status
            // code and body for convert.
            throw convert(e);
        }
        catch (final Exception e)
        {
            throw new ConfigurationManagementException(e);
        }
    }

    private String getRequestMessage()
    {
        final JsonBuilder builder = new JsonBuilder()
                .add("name", getInformation(CommonInputData.REPOSITORY_NAME))
                .add("auto_init", fAutoInit);

        String description = getInformation(CommonInputData.DESCRIPTION);
        // The description is optional; null leaves the key out. For example, name "demo" with
        // auto-init on and no description produces a body with only name and auto_init.
        if (description != null) builder.add("description", description);

        return builder.create();
    }

    private ConfigurationManagementException convert(HttpPostRequest.HttpPostException e)
    {
        final int responseCode = e.getResponseCode();
        final String response = e.getResponse();

        // 422 is HTTP Unprocessable Entity, the status GitHub uses to reject a request body. Only
        // that status, with a body present, gets a detailed message.
        if (response != null && responseCode == 422)
        {
            try
            {
                // Reads the message inside the errors entry and formats it with the status code
                // into the default exception text.
                final String message = new JsonQuery(response).getValue("errors", "message");
                return new ConfigurationManagementException(RepositoryCreationResources
                        .getString("exception.default", responseCode, message), e);
            }
            catch (ConfigurationManagementException e1)
            {
                // If the error body cannot be parsed, the parse failure is dropped and the
                // original HTTP exception is wrapped instead.
                return new ConfigurationManagementException(e);
            }
        }

        return new ConfigurationManagementException(e);
    }
}
