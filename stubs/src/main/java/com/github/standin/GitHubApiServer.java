// Stand-in for the GitHub REST API (repository creation only): a small HTTP server on 127.0.0.1
// that creates bare Git repositories under a folder it is given, and answers as GitHub does.
// It also serves those repositories over Git's smart HTTP protocol (clone, fetch, push at /NAME.git)
// behind the same Basic authentication, running Debian git's `git http-backend` as a CGI per request.
package com.github.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

public class GitHubApiServer {
    private final HttpServer fServer;
    private final File fRoot;

    private GitHubApiServer(File root, int port) throws IOException {
        fRoot = root;
        fServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        fServer.createContext("/user/repos", this::handle);
        fServer.createContext("/", this::serveGit);
    }

    public static GitHubApiServer start(File root, int port) throws IOException {
        GitHubApiServer server = new GitHubApiServer(root, port);
        server.fServer.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + fServer.getAddress().getPort() + "/user/repos";
    }

    // Where Git clones, fetches and pushes the repository of that name.
    public String getGitUrl(String name) {
        return "http://127.0.0.1:" + fServer.getAddress().getPort() + "/" + name + ".git";
    }

    public void stop() {
        fServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Only POST is answered on /user/repos, and anything else gets 404; GitHub also
            // answers GET there, with the user's repositories.
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 404, message("Not Found"));
            } else if (!hasUserAndToken(authorization)) {
                answer(exchange, 401, message("Requires authentication"));
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                String name = request.has("name") && !request.get("name").isJsonNull() ? request.get("name").getAsString() : "";
                File repository = new File(fRoot, name + ".git");
                if (name.isEmpty()) {
                    refuse(exchange, "name is too short (minimum is 1 character)");
                } else if (!name.matches("[A-Za-z0-9_.-]+") || name.equals(".") || name.equals("..")) {
                    refuse(exchange, "name may only contain letters, digits, '-', '_' and '.'");
                } else if (repository.exists()) {
                    refuse(exchange, "name already exists on this account");
                } else {
                    create(repository, request.has("auto_init") && request.get("auto_init").getAsBoolean());
                    // The answer holds only name, html_url and clone_url, and both URLs are file:
                    // URIs of the bare folder. GitHub returns many more fields, such as id,
                    // full_name and owner, and gives https URLs.
                    JsonObject answer = new JsonObject();
                    answer.addProperty("name", name);
                    String url = repository.toURI().toString().replaceAll("/$", "");
                    answer.addProperty("html_url", url);
                    answer.addProperty("clone_url", url);
                    answer(exchange, 201, answer);
                }
            }
        } catch (RuntimeException | InterruptedException exception) {
            answer(exchange, 500, message(String.valueOf(exception.getMessage())));
        }
    }

    // One request of Git's smart HTTP protocol, through `git http-backend` with the CGI environment (RFC 3875).
    private void serveGit(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (!hasUserAndToken(authorization)) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"GitHub\"");
            answer(exchange, 401, message("Requires authentication"));
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        ProcessBuilder builder = new ProcessBuilder("git", "http-backend").redirectError(ProcessBuilder.Redirect.DISCARD);
        Map<String, String> environment = builder.environment();
        environment.put("GIT_PROJECT_ROOT", fRoot.getAbsolutePath());
        environment.put("GIT_HTTP_EXPORT_ALL", "1");
        environment.put("REMOTE_USER", user(authorization));
        environment.put("REMOTE_ADDR", "127.0.0.1");
        environment.put("REQUEST_METHOD", exchange.getRequestMethod());
        environment.put("PATH_INFO", exchange.getRequestURI().getPath());
        String query = exchange.getRequestURI().getRawQuery();
        environment.put("QUERY_STRING", query == null ? "" : query);
        environment.put("CONTENT_LENGTH", Integer.toString(body.length));
        putHeader(environment, "CONTENT_TYPE", exchange.getRequestHeaders().getFirst("Content-Type"));
        putHeader(environment, "HTTP_CONTENT_ENCODING", exchange.getRequestHeaders().getFirst("Content-Encoding"));
        putHeader(environment, "GIT_PROTOCOL", exchange.getRequestHeaders().getFirst("Git-Protocol"));
        Process process = builder.start();
        try (OutputStream input = process.getOutputStream()) {
            input.write(body);
        }
        byte[] output;
        try (InputStream stream = process.getInputStream()) {
            output = stream.readAllBytes();
        }
        // The CGI answer: header lines, an empty line, the body.
        int end = indexOf(output, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        int status = 200;
        for (String line : new String(output, 0, Math.max(end, 0), StandardCharsets.ISO_8859_1).split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).equalsIgnoreCase("Status")) {
                status = Integer.parseInt(line.substring(colon + 1).trim().split(" ")[0]);
            } else if (colon > 0) {
                exchange.getResponseHeaders().add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        int start = end < 0 ? output.length : end + 4;
        exchange.sendResponseHeaders(status, output.length == start ? -1 : output.length - start);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(output, start, output.length - start);
        }
    }

    private static void putHeader(Map<String, String> environment, String name, String value) {
        if (value != null) {
            environment.put(name, value);
        }
    }

    private static int indexOf(byte[] bytes, byte[] part) {
        for (int i = 0; i + part.length <= bytes.length; i++) {
            if (Arrays.equals(bytes, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }

    private static String user(String authorization) {
        return new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2)[0];
    }

    // Basic credentials that name a user and a token.
    private static boolean hasUserAndToken(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 && !credentials[0].isEmpty() && !credentials[1].isEmpty();
    }

    // GitHub's answer to a repository name it does not take: 422 with the reason in errors[0].message.
    private static void refuse(HttpExchange exchange, String reason) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("resource", "Repository");
        error.addProperty("code", "custom");
        error.addProperty("field", "name");
        error.addProperty("message", reason);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = message("Repository creation failed.");
        answer.add("errors", errors);
        answer(exchange, 422, answer);
    }

    private static void create(File repository, boolean autoInit) throws IOException, InterruptedException {
        git(null, "init", "--quiet", "--bare", repository.getAbsolutePath());
        if (autoInit) {
            File work = Files.createTempDirectory("github-standin").toFile();
            git(work, "init", "--quiet");
            Files.write(new File(work, "README.md").toPath(),
                    ("# " + repository.getName().replaceAll("\\.git$", "") + "\n").getBytes(StandardCharsets.UTF_8));
            git(work, "add", "README.md");
            // The first commit always has this fixed author, whereas GitHub records the account
            // that created the repository.
            git(work, "-c", "user.name=GitHub", "-c", "user.email=noreply@github.invalid",
                    "commit", "--quiet", "-m", "Initial commit");
            git(work, "push", "--quiet", repository.getAbsolutePath(), "HEAD");
            deleteRecursively(work);
        }
    }

    private static void git(File directory, String... arguments) throws IOException, InterruptedException {
        String[] command = new String[arguments.length + 1];
        command[0] = "git";
        System.arraycopy(arguments, 0, command, 1, arguments.length);
        Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
        String output;
        try (InputStream stream = process.getInputStream()) {
            output = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (process.waitFor() != 0) {
            throw new IllegalStateException(Arrays.toString(command) + " failed: " + output);
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return object;
    }

    private static void answer(HttpExchange exchange, int code, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }
}
