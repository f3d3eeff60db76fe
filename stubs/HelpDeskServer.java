// A stand-in for the help desk server, which can't be had here; used by the tests and for manual runs.
// Serves a small JSON API on 127.0.0.1 from stubs/data.json; new comments and uploads live in memory.
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.time.Instant;
import java.util.*;
import java.util.function.*;
import java.util.stream.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class HelpDeskServer {
  private record Att(String id, String name, String type, byte[] bytes) {}
  private static class Fail extends RuntimeException {
    final int code;
    Fail(int c, String m) { super(m); code = c; }
  }

  private final JsonObject data;
  private final Map<String, Att> atts = new HashMap<>(), uploads = new HashMap<>();
  private final HttpServer http;
  private long nextId = 1000;

  private HelpDeskServer(int port) throws IOException {
    data = JsonParser.parseString(Files.readString(Path.of("stubs/data.json"))).getAsJsonObject();
    all("attachments").forEach(a -> atts.put(s(a, "id"), new Att(s(a, "id"), s(a, "file_name"),
        s(a, "content_type"), Base64.getDecoder().decode(s(a, "data")))));
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  public static HelpDeskServer start(int port) throws IOException { return new HelpDeskServer(port); }
  public int getPort() { return http.getAddress().getPort(); }
  public void stop() { http.stop(0); }
  public boolean hasUpload(String token) { return uploads.containsKey(token); }

  public static void main(String[] args) throws IOException {
    int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getPort();
    System.out.println("Help desk server listening on http://127.0.0.1:" + port);
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    int code = ex.getRequestMethod().equals("POST") ? 201 : 200;
    Object out;
    try {
      out = route(ex, ex.getRequestBody().readAllBytes());
      if (out == null) code = 204;
    } catch (RuntimeException e) {
      code = e instanceof Fail f ? f.code : 400;
      out = obj("error", e instanceof Fail ? e.getMessage() : "bad request");
    }
    byte[] b = out == null ? new byte[0] : out instanceof Att a ? a.bytes() : new Gson().toJson(out).getBytes(UTF_8);
    ex.getResponseHeaders().set("Content-Type", out instanceof Att a ? a.type() : "application/json");
    ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
    if (b.length > 0) ex.getResponseBody().write(b);
    ex.close();
  }

  private Object route(HttpExchange ex, byte[] body) {
    Headers h = ex.getRequestHeaders();
    var uid = all("users").filter(u -> u.has("token") && h.getOrDefault("Authorization", List.of())
        .contains("Bearer " + s(u, "token"))).findFirst().orElseThrow(() -> new Fail(401, "bad token")).get("id");
    var q = query(ex.getRequestURI().getRawQuery());
    String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
    String path = ex.getRequestMethod() + " " + String.join("/", p)
        .replaceAll("^(requests|help/sections|uploads|attachments)/[^/]+", "$1/*").replaceAll("^(attachments/\\*)/.+", "$1/*");
    switch (path) {
      case "GET requests": {
        var st = list(q.get("status"));
        return obj("requests", all("requests").filter(r -> uid.equals(r.get("user_id")) && (st.isEmpty() || st.contains(r.get("status"))))
            .map(r -> obj("id", r.get("id"), "subject", r.get("subject"), "description", r.get("description"), "status", r.get("status")))
            .toList());
      }
      case "GET requests/*/comments": {
        String rid = ownRequest(p[1], uid);
        var cs = all("comments").filter(c -> rid.equals(s(c, "request_id"))).toList();
        return obj("comments", cs.stream().map(this::comment).toList(), "users", all("users")
            .filter(u -> cs.stream().anyMatch(c -> u.get("id").equals(c.get("author_id"))))
            .map(u -> obj("id", u.get("id"), "name", u.get("name"))).toList());
      }
      case "POST requests/*/comments": {
        String rid = ownRequest(p[1], uid);
        var in = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
        String value = s(in, "value");
        if (value == null || value.isEmpty()) throw new Fail(422, "value required");
        var toks = new ArrayList<String>();
        if (in.get("attachments") instanceof JsonArray ts) ts.forEach(t -> toks.add(t.getAsString()));
        if (!uploads.keySet().containsAll(toks)) throw new Fail(422, "unknown upload");
        var ids = new JsonArray();
        toks.forEach(t -> ids.add(uploads.remove(t).id()));
        var c = obj("id", nextId++, "request_id", rid, "author_id", uid, "body", value,
            "created_at", Instant.ofEpochSecond(Instant.now().getEpochSecond()).toString(), "attachment_ids", ids);
        data.getAsJsonArray("comments").add(c);
        return obj("comment", comment(c));
      }
      case "POST uploads": {
        String name = q.get("filename"), type = h.getFirst("Content-Type"), token = UUID.randomUUID().toString();
        if (name == null || name.isEmpty()) throw new Fail(422, "filename required");
        Att a = new Att(String.valueOf(nextId++), name, type == null ? "application/octet-stream" : type, body);
        atts.put(a.id(), a);
        uploads.put(token, a);
        return obj("upload", obj("token", token, "attachment", att(a)));
      }
      case "DELETE uploads/*": {
        Att a = uploads.remove(p[1]);
        if (a == null) throw new Fail(404, "no such upload");
        atts.remove(a.id());
        return null;
      }
      case "GET attachments/*/*": {
        Att a = atts.get(p[1]);
        if (a == null || !a.name().equals(p[2])) throw new Fail(404, "no such attachment");
        return a;
      }
      case "GET help/categories":
        return obj("categories", data.get("categories"));
      case "GET help/sections/*/articles": {
        var sid = find("sections", p[2]).get("id");
        return obj("articles", all("articles").filter(a -> sid.equals(a.get("section_id"))).toList());
      }
      case "GET help/articles/search": {
        // Search here is a plain case-insensitive substring test on the article name and body,
        // with results in data-file order and no paging, unlike a hosted help center search, which
        // ranks its results by relevance and returns them in pages.
        String text = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        return results(q, a -> (s(a, "name") + "\n" + s(a, "body")).toLowerCase(Locale.ROOT).contains(text));
      }
      case "GET help/articles":
        return results(q, a -> true);
      default:
        throw new Fail(404, "no such endpoint");
    }
  }

  private String ownRequest(String id, JsonElement uid) {
    if (uid.equals(find("requests", id).get("user_id"))) return id;
    throw new Fail(404, "no such request");
  }

  private JsonObject results(Map<String, String> q, Predicate<JsonObject> match) {
    var labels = list(q.get("label_names"));
    return obj("results", all("articles").filter(match).filter(a -> a.getAsJsonArray("label_names").asList().containsAll(labels))
        .map(a -> {
          var sec = find("sections", s(a, "section_id"));
          return obj("article", a, "section", sec, "category", find("categories", s(sec, "category_id")));
        }).toList());
  }

  private JsonObject comment(JsonObject c) {
    return obj("id", c.get("id"), "body", c.get("body"), "author_id", c.get("author_id"), "created_at", c.get("created_at"),
        "attachments", c.getAsJsonArray("attachment_ids").asList().stream().map(id -> att(atts.get(id.getAsString()))).toList());
  }

  private JsonObject att(Att a) {
    return obj("id", Long.parseLong(a.id()), "file_name", a.name(), "content_url", "http://127.0.0.1:" + getPort()
        + "/attachments/" + a.id() + "/" + URLEncoder.encode(a.name(), UTF_8).replace("+", "%20"),
        "content_type", a.type(), "size", a.bytes().length);
  }

  private JsonObject find(String kind, String id) {
    return all(kind).filter(o -> id.equals(s(o, "id"))).findFirst().orElseThrow(() -> new Fail(404, "no such " + kind));
  }

  private Stream<JsonObject> all(String k) {
    return data.getAsJsonArray(k).asList().stream().map(JsonElement::getAsJsonObject);
  }

  private static String s(JsonObject o, String k) {
    return o.get(k) instanceof JsonPrimitive e ? e.getAsString() : null;
  }

  private static JsonObject obj(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
    return o;
  }

  private static List<JsonPrimitive> list(String csv) {
    return csv == null ? List.of() : Arrays.stream(csv.split(",")).map(String::trim).filter(x -> !x.isEmpty()).map(JsonPrimitive::new).toList();
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> m = new HashMap<>();
    if (raw != null) for (String kv : raw.split("&")) {
      String[] x = kv.split("=", 2);
      m.put(URLDecoder.decode(x[0], UTF_8), x.length > 1 ? URLDecoder.decode(x[1], UTF_8) : "");
    }
    return m;
  }
}
