/*
 * Sends one JSON POST over HttpURLConnection and returns the response body as a string. The
 * constructor opens and configures the connection, callers may then add headers or basic
 * authentication, and post writes the UTF-8 payload and reads the reply. Headers must be set
 * before post, since the connection is committed once its output stream is opened. Open and write
 * failures become IOExceptions with a resource message, and an HTTP error reply becomes an
 * HttpPostException carrying the status code and error body.
 */
package com.mathworks.cmlink.creation.api.http;

import com.mathworks.cmlink.creation.api.resources.RepositoryCreationResources;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.IOUtils;

public class HttpPostRequest implements AutoCloseable
{
    private final HttpURLConnection fConnection;

    public HttpPostRequest(String url) throws IOException
    {
        try
        {
            fConnection = (HttpURLConnection) createUrl(url).openConnection();
            fConnection.setRequestMethod("POST");
            fConnection.setDoOutput(true);
            fConnection.setDoInput(true);
            fConnection.setInstanceFollowRedirects(true);
            fConnection.setUseCaches(false);

            setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        }
        catch (IOException e)
        {
            // Any failure while opening or configuring is wrapped with the generic request
            // message, keeping the original as the cause.
            throw createRequestException(e);
        }
    }

    public HttpPostRequest setRequestProperty(String key, String value)
    {
        fConnection.setRequestProperty(key, value);
        return this;
    }

    public HttpPostRequest setBasicAuthentication(String user, char[] password)
    {
        // Produces the Base64 credentials that follow the "Basic " prefix in the Authorization
        // header.
        String auth = getAuthentication(user, password);
        setRequestProperty("Authorization", "Basic " + auth);
        return this;
    }

    public String post(String content) throws IOException
    {
        byte[] payload = content.getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not characters, e.g. "é" is one character but two bytes.
        setRequestProperty("Content-Length", Integer.toString(payload.length));

        // Writing must come first: the body has to be sent before the response can be read.
        writeRequest(fConnection, payload);
        return readResponse(fConnection);
    }

    @Override
    public void close() throws Exception
    {
        if (fConnection != null)
            fConnection.disconnect();
    }

    private static void writeRequest(HttpURLConnection connection, byte[] data) throws IOException
    {
        try
        {
            connection.getOutputStream().write(data);
        }
        catch (IOException e)
        {
            throw createRequestException(e);
        }
    }

    private static String readResponse(HttpURLConnection connection) throws IOException
    {
        try
        {
            return IOUtils.toString(connection.getInputStream());
        }
        catch (IOException err)
        {
            // The input stream failed, as HttpURLConnection does on an error status, so the status
            // code and reason phrase are fetched to describe the failure.
            int responseCode;
            String responseMessage;
            try
            {
                responseCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();
            }
            catch (Exception e)
            {
                // If the status itself cannot be read, the original read error is reported instead
                // of this secondary one.
                throw createRequestException(err);
            }

            String errorStream;
            try
            {
                // The error body is only extra detail; getErrorStream may return null, so any
                // failure here leaves it null rather than masking the HTTP error.
                errorStream = IOUtils.toString(connection.getErrorStream());
            }
            catch (Exception ignored)
            {
                errorStream = null;
            }

            throw new HttpPostException(errorStream, responseCode, responseMessage, err);
        }
    }

    private static String getAuthentication(String user, char[] password)
    {
        // Builds user:password as characters, e.g. user "u" and password "pw" give "u:pw", without
        // turning the password into a String.
        char[] authUser = (user + ":").toCharArray();
        CharBuffer chars = CharBuffer.allocate(authUser.length + password.length).put(authUser).put(password);
        // After the puts the position sits at the end; rewinding to zero lets encode read the
        // whole buffer.
        chars.rewind();

        return DatatypeConverter.printBase64Binary(StandardCharsets.US_ASCII.encode(chars).array());
    }

    private static URL createUrl(String url) throws MalformedURLException
    {
        // Selects the JDK's own http or https handler; if that class cannot be loaded or created,
        // the Throwable is swallowed and the handler stays null.
        URLStreamHandler handler = null;
        try
        {
            if (url.startsWith("http:"))
            {
                handler = new sun.net.www.protocol.http.Handler();
            }
            else if (url.startsWith("https:"))
            {
                handler = new sun.net.www.protocol.https.Handler();
            }
        }
        catch (Throwable ignored) {}

        // A null handler, as for other schemes, lets URL pick its default handler for the
        // protocol.
        return new URL(null, url, handler);
    }

    private static IOException createRequestException(Exception e)
    {
        // Every wrapped failure gets the same resource message, with the cause keeping the detail.
        return new IOException(RepositoryCreationResources.getString("exception.request"), e);
    }

    /**
     * Raised when the server answers with an error; keeps the raw error body, which may be null,
     * and the status code for callers to inspect.
     */
    public static class HttpPostException extends IOException
    {
        private final String fResponse;
        private final int fResponseCode;

        public HttpPostException(String response, int responseCode, String message, Throwable cause)
        {
            // The message is filled from resources with the status code and the server's reason
            // phrase.
            super(RepositoryCreationResources.getString("exception.default", responseCode, message), cause);
            fResponse = response;
            fResponseCode = responseCode;
        }

        public String getResponse()
        {
            return fResponse;
        }

        public int getResponseCode()
        {
            return fResponseCode;
        }
    }
}
