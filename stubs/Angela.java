/*
 * Stand-in for Angela, the BI query service, which cannot be had here. A small HTTP server at the
 * address of client.conf's app.angelaAddr that answers POST /db/query (form fields sql, pageSize, pool,
 * groupId, storageId) by running sql for real on the MySQL database that client.conf names, and answers
 * {"status":0,"schema":[column names],"data":[[row values],...]} with at most pageSize rows,
 * or a non-zero status and the error's message when the SQL fails.
 * stubs/setup.sh starts it: java -cp <the project's runtime classpath> stubs/Angela.java src/main/resources/client.conf
 */

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class Angela {

    private static Config config;

    private static String url;

    public static void main(String[] args) throws IOException {
        config = ConfigFactory.parseFile(new File(args[0]));
        URI addr = URI.create(config.getString("app.angelaAddr"));
        url = String.format("jdbc:mysql://%s:%d/%s",
                config.getString("mysql.host"), config.getInt("mysql.port"), config.getString("mysql.db"));
        HttpServer server = HttpServer.create(new InetSocketAddress(addr.getHost(), addr.getPort()), 0);
        server.createContext("/db/query", Angela::dbQuery);
        server.start();
        System.out.println(String.format("Angela stand-in listening on %s", addr));
    }

    private static void dbQuery(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JSONObject answer = new JSONObject();
        try (Connection conn = DriverManager.getConnection(url, config.getString("mysql.user"), config.getString("mysql.password"));
             Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(form.get("sql"))) {
            ResultSetMetaData meta = rs.getMetaData();
            JSONArray schema = new JSONArray();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                schema.add(meta.getColumnLabel(i));
            }
            JSONArray data = new JSONArray();
            int pageSize = Integer.parseInt(form.get("pageSize"));
            while (data.size() < pageSize && rs.next()) {
                JSONArray row = new JSONArray();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    row.add(value == null || value instanceof Number ? value : rs.getString(i));
                }
                data.add(row);
            }
            answer.put("status", 0);
            answer.put("schema", schema);
            answer.put("data", data);
        } catch (SQLException e) {
            answer.put("status", 1);
            answer.put("message", e.getMessage());
        }
        System.out.println(String.format("%s -> status %s", form, answer.get("status")));
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

}
