// Stand-in for the GitHub REST API (repository creation only): a small HTTP server on 127.0.0.1
// that creates bare Git repositories under a folder it is given, and answers as GitHub does.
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

public class GitHubApiServer {
    private final HttpServer fServer;
    private final File fRoot;

    private GitHubApiServer(File root, int port) throws IOException {
        fRoot = root;
        fServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        fServer.createContext("/user/repos", this::handle);
    }

    public static GitHubApiServer start(File root, int port) throws IOException {
        GitHubApiServer server = new GitHubApiServer(root, port);
        server.fServer.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + fServer.getAddress().getPort() + "/user/repos";
    }

    public void stop() {
        fServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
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
