// Stand-in for the app's backend server (ServerAPI.BASE_URL names a host that does not exist), and a plain stand-in
// for the WeChat and Weibo sign-in web APIs (strings api_weixin_sns, api_weibo_users): the JDK's HttpServer on
// 127.0.0.1:18080, computing its answers from the form (posted, or a GET's query) and the data file (system property
// "backend.data", default stubs/backend/backend.json, read on each request), and serving the files its answers point
// at from stubs/backend/files. Paths are relative to the working directory (the project folder).
//   POST /update  appid, version, mainurl -> {"code","msg","datas":{"v_no","force","path","title","site","sign"}}
//                 version < oldest: code "-1" (too old); < newest v_no: code "200"; otherwise code "0" (up to date)
//   POST /adve    appid, type ("ad" splash, "sidead" drawer) -> {"code":"200","datas":{"ad_pic","ad_url","ad_name",
//                 "ad_delay_time"}}, or code "404" for a type it has no ad for
//   GET  /files/<name>
//   GET  /sns/oauth2/access_token  appid, secret, code, grant_type -> {"access_token","openid"} of the wechat_users
//                 entry with that code; else {"errcode":40029,"errmsg"}
//   GET  /sns/userinfo  access_token, openid -> {"openid","nickname","sex","headimgurl","city","unionid"} when the
//                 token is the one given for that openid; else {"errcode":40001,"errmsg"}
//   GET  /2/users/show.json  uid, access_token -> {"idstr","screen_name","gender","avatar_large","location"} of the
//                 weibo_users entry with that idstr and access_token; else {"error","error_code":21332}
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class StubBackend {
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;
    public static final String TOO_OLD_CODE = "-1";
    private static final File FILES_DIR = new File("stubs/backend/files");

    private static StubBackend instance;
    private final HttpServer server;

    private StubBackend(HttpServer server) {
        this.server = server;
    }

    /**
     * 启动（已启动则直接返回）。端口已被同一 JVM 中另一个 Robolectric 沙箱的 StubBackend 占用时，沿用那一个。
     */
    public static synchronized StubBackend start() {
        if (instance == null) {
            HttpServer server = null;
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.createContext("/update", new FormHandler() {
                    @Override
                    JsonObject answer(Map<String, String> form) throws IOException {
                        return update(loadData().getAsJsonObject("update"), Integer.parseInt(form.get("version")));
                    }
                });
                server.createContext("/adve", new FormHandler() {
                    @Override
                    JsonObject answer(Map<String, String> form) throws IOException {
                        return adve(loadData().getAsJsonObject("adve").getAsJsonObject(form.get("type")));
                    }
                });
                server.createContext("/sns/oauth2/access_token", new FormHandler() {
                    @Override
                    JsonObject answer(Map<String, String> form) throws IOException {
                        // Any code found in wechat_users is accepted again and again, and appid
                        // and secret are never read; WeChat checks the app's id and secret, takes
                        // each code once, and also answers with expires_in, refresh_token and
                        // scope.
                        JsonObject user = find(loadData().getAsJsonArray("wechat_users"), "code", form.get("code"));
                        if (user == null || !"authorization_code".equals(form.get("grant_type"))) {
                            return error("errcode", 40029, "errmsg", "invalid code");
                        }
                        JsonObject answer = new JsonObject();
                        answer.addProperty("access_token", wechatToken(user));
                        answer.add("openid", user.get("openid"));
                        return answer;
                    }
                });
                server.createContext("/sns/userinfo", new FormHandler() {
                    @Override
                    JsonObject answer(Map<String, String> form) throws IOException {
                        JsonObject user = find(loadData().getAsJsonArray("wechat_users"), "openid", form.get("openid"));
                        if (user == null || !wechatToken(user).equals(form.get("access_token"))) {
                            return error("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
                        }
                        // WeChat's userinfo also carries fields such as province, country and
                        // privilege, which this answer leaves out.
                        return fields(user, "openid", "nickname", "sex", "headimgurl", "city", "unionid");
                    }
                });
                server.createContext("/2/users/show.json", new FormHandler() {
                    @Override
                    JsonObject answer(Map<String, String> form) throws IOException {
                        // Only uid is looked up; Weibo's users/show also takes screen_name in its
                        // place and answers with a much larger user object.
                        JsonObject user = find(loadData().getAsJsonArray("weibo_users"), "idstr", form.get("uid"));
                        if (user == null || !user.get("access_token").getAsString().equals(form.get("access_token"))) {
                            return error("error_code", 21332, "error", "invalid_access_token");
                        }
                        return fields(user, "idstr", "screen_name", "gender", "avatar_large", "location");
                    }
                });
                server.createContext("/files/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        String name = new File(exchange.getRequestURI().getPath()).getName();
                        File file = new File(FILES_DIR, name);
                        if (!file.isFile()) {
                            exchange.sendResponseHeaders(404, -1);
                            exchange.close();
                            return;
                        }
                        String type = URLConnection.guessContentTypeFromName(name);
                        send(exchange, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                    }
                });
                server.start();
            } catch (BindException e) {
                server = null;
            } catch (IOException e) {
                throw new IllegalStateException("StubBackend 启动失败", e);
            }
            instance = new StubBackend(server);
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null && instance.server != null) {
            instance.server.stop(0);
        }
        instance = null;
    }

    private static JsonObject update(JsonObject data, int version) {
        JsonObject newest = data.getAsJsonObject("newest");
        JsonObject datas = new JsonObject();
        datas.addProperty("v_no", newest.get("v_no").getAsInt());
        for (String key : new String[]{"force", "title", "site", "sign"}) {
            datas.addProperty(key, newest.get(key).getAsString());
        }
        datas.addProperty("path", BASE_URL + "/files/" + newest.get("file").getAsString());
        JsonObject answer = new JsonObject();
        if (version < data.get("oldest").getAsInt()) {
            answer.addProperty("code", TOO_OLD_CODE);
            answer.addProperty("msg", data.get("too_old_msg").getAsString());
        } else if (version < newest.get("v_no").getAsInt()) {
            answer.addProperty("code", "200");
            answer.addProperty("msg", newest.get("msg").getAsString());
        } else {
            answer.addProperty("code", "0");
            answer.addProperty("msg", data.get("latest_msg").getAsString());
        }
        answer.add("datas", datas);
        return answer;
    }

    private static JsonObject adve(JsonObject ad) {
        JsonObject answer = new JsonObject();
        if (ad == null) {
            answer.addProperty("code", "404");
            answer.addProperty("msg", "没有该类型的广告");
            return answer;
        }
        JsonObject datas = new JsonObject();
        datas.addProperty("ad_pic", BASE_URL + "/files/" + ad.get("file").getAsString());
        datas.addProperty("ad_url", ad.get("ad_url").getAsString());
        datas.addProperty("ad_name", ad.get("ad_name").getAsString());
        datas.addProperty("ad_delay_time", ad.get("ad_delay_time").getAsLong());
        answer.addProperty("code", "200");
        answer.addProperty("msg", "ok");
        answer.add("datas", datas);
        return answer;
    }

    private static JsonObject find(JsonArray users, String key, String value) {
        for (JsonElement user : users) {
            if (user.getAsJsonObject().get(key).getAsString().equals(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** 微信 access_token：由签发它的 code 算出，userinfo 据此核对。 */
    private static String wechatToken(JsonObject user) {
        // The token follows from the code, so it is the same on every exchange and never expires,
        // unlike WeChat's tokens, which expire after a time.
        return "wx_token_" + user.get("code").getAsString();
    }

    private static JsonObject fields(JsonObject user, String... keys) {
        JsonObject answer = new JsonObject();
        for (String key : keys) {
            answer.add(key, user.get(key));
        }
        return answer;
    }

    private static JsonObject error(String codeKey, int code, String messageKey, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty(codeKey, code);
        answer.addProperty(messageKey, message);
        return answer;
    }

    private static JsonObject loadData() throws IOException {
        File file = new File(System.getProperty("backend.data", "stubs/backend/backend.json"));
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private abstract static class FormHandler implements HttpHandler {
        abstract JsonObject answer(Map<String, String> form) throws IOException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String query = exchange.getRequestURI().getRawQuery();
            String body = query != null ? query : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            send(exchange, "application/json; charset=utf-8", answer(form).toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
