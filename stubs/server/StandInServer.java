/*
 * Answers JSON calls on a local JDK HTTP server that starts in the constructor, routing each call
 * by its URL path to answer(), which rereads files from the folder on every call. Each request is
 * stored in received under its call name before it is answered, so a caller can inspect the last
 * one that arrived. The HTTP status is always 200. The outcome is the reply's "response", and an
 * unparsable body or any exception becomes 400 with the exception message. EULA acceptances live
 * only in memory, so "update" asks for acceptance until "eula" has been called for that user.
 * "notify" and "export" always look modules up in template 10.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stand-in for the app's server, which cannot be had here: a JDK HTTP server on this machine that
 * computes each reply from the request and from a data folder (the app's data files, and
 * server.json with what only the server knows). Every call takes and answers JSON; the reply's
 * "response" is the outcome.
 */
public class StandInServer
{
    final File folder;
    final HttpServer http;
    final Set<String> eulaAccepted = new HashSet<>();

    // the last request of each call, as it arrived
    public final Map<String, JSONObject> received = new HashMap<>();

    public StandInServer(File folder, int port) throws IOException
    {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException
    {
        String call = exchange.getRequestURI().getPath().substring(1);
        JSONObject reply;
        try
        {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            synchronized (received)
            {
                received.put(call, request);
            }
            reply = answer(call, request);
        }
        catch (Exception e)
        {
            reply = new JSONObject(Map.of("response", 400, "message", String.valueOf(e.getMessage())));
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream stream = exchange.getResponseBody())
        {
            stream.write(body);
        }
    }

    JSONObject answer(String call, JSONObject request) throws Exception
    {
        JSONObject server = read("server.json");
        String user = request.optString("userId");
        switch (call)
        {
            case "file":
            {
                // a project picked on the device has its own copy of a file, where the folder holds one
                String name = new File(request.getString("name")).getName();
                JSONObject data = read(request.optString("project") + "/" + name);
                if (data == null) data = read(name);
                return data == null ? result(404, "No file " + name) : result(200, name).put("data", data);
            }

            case "update":
            {
                JSONObject session = read("session.elf");
                JSONObject reply = result(200, "")
                        .put("forceUpdate", request.optInt("appVersion") < server.optInt("minAppVersion"))
                        .put("updatesAvailable", request.optInt("dataVersion") <
                                session.getJSONArray("versions").getInt(0))
                        .put("newNotifications", server.optString("latestNotificationTime")
                                .compareTo(request.optString("latestNotificationTime")) > 0)
                        .put("newMessages", server.optInt("latestAlertId") > request.optInt("latestAlertId",
                                server.optInt("latestAlertId")))
                        .put("requireEulaAcceptance", !eulaAccepted.contains(user))
                        .put("projectReference", server.optString("projectReference") + request.optString("project"))
                        .put("badgeRegexRules", server.optString("badgeRegexRules"));
                JSONObject profile = server.getJSONObject("profiles").optJSONObject(user);
                reply.put("profileObject", profile == null ? JSONObject.NULL : profile);
                if (profile != null && profile.has("points"))
                    reply.put("profilePoints", profile.getJSONObject("points").toString());
                return reply;
            }

            case "eula":
                eulaAccepted.add(user);
                return result(200, "Accepted by " + user);

            case "sync":
                return result(200, "Synced " + user);

            case "action":
            {
                JSONObject module = module(request.getInt("templateId"), request.getInt("moduleId"));
                String action = request.getString("action");
                if (module == null || !("," + module.optString("150") + ",").contains("," + action + ","))
                    return result(404, "Unknown action " + action);
                return result(200, action + ": " + module.optString("1"));
            }

            case "notify":
            {
                String email = request.optString("email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    return result(400, "Invalid email address");
                JSONObject module = module(10, request.getInt("moduleId"));
                return module == null ? result(404, "Unknown module")
                        : result(200, module.optString("1") + " sent to " + email);
            }

            case "export":
            {
                int moduleId = request.getInt("moduleId");
                JSONObject module = module(10, moduleId);
                if (module == null) return result(404, "Unknown module");
                return result(200, "").put("fileName", "module-" + moduleId + ".txt")
                        .put("document", module.optString("1") + "\n\n" + module.optString("43"));
            }
        }
        return result(404, "Unknown call " + call);
    }

    JSONObject module(int templateId, int moduleId) throws Exception
    {
        JSONObject template = read(templateId + ".elf");
        return template == null ? null : template.getJSONObject("modules").optJSONObject("" + moduleId);
    }

    JSONObject read(String name) throws Exception
    {
        File file = new File(folder, name);
        return file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")) : null;
    }

    static JSONObject result(int response, String message) throws Exception
    {
        return new JSONObject().put("response", response).put("message", message);
    }
}
