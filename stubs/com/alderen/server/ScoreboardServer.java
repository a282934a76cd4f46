// Stand-in for the AldeRen scoreboard server, a game's server that can't be had here: a plain
// HTTP server on 127.0.0.1 that speaks what com.alderen.Connect sends (form POSTs, ISO-8859-1)
// and reads (4 digits and the data, or a 3-digit error code). It keeps what is posted to it in
// memory and prints each request it takes, one line each.
// Start: java stubs/com/alderen/server/ScoreboardServer.java PORT ACHIEVEMENTS_FILE AVATAR_IMAGE
package com.alderen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreboardServer {
    static final String OK = "0000";
    static final String ERROR_INVALID_GAME_ID = "100";
    static final String ERROR_INVALID_COMPANY_PWD = "101";
    static final String ERROR_BAD_REQUEST = "400";
    static final String ERROR_UNKNOWN_REQUEST = "404";
    private static final long DAY = 24L * 60 * 60 * 1000;
    // how far back each score view reaches: all time, today, week, month
    private static final long[] VIEW_REACH = {Long.MAX_VALUE, DAY, 7 * DAY, 30 * DAY};

    private final HttpServer server;
    private final List<String> achievements;
    private final byte[] avatar;
    private final List<Score> scores = new ArrayList<>();
    /** what was last asked of or posted to this server, by parameter name */
    public final Map<String, String> lastRequest = new HashMap<>();
    /** awarded achievement ids ("1;3;") by player */
    public final Map<String, String> awards = new HashMap<>();
    /** twitter name and password by player */
    public final Map<String, String[]> twitter = new HashMap<>();

    record Score(String name, int score, long time) {
    }

    /** port 0 takes a free port; achievementsFile holds a line "title;description;points" each */
    public ScoreboardServer(int port, Path achievementsFile, Path avatarFile) throws IOException {
        achievements = Files.readAllLines(achievementsFile, StandardCharsets.ISO_8859_1);
        avatar = Files.readAllBytes(avatarFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rxapi.php", exchange -> {
            final String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            reply(exchange, answer(parse(form)).getBytes(StandardCharsets.ISO_8859_1));
        });
        server.createContext("/avatar.png", exchange -> reply(exchange, avatar));
        server.start();
    }

    public String getUrl() {
        return address("/rxapi.php");
    }

    private String address(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        final Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
            }
        }
        return params;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    synchronized String answer(Map<String, String> p) {
        System.out.println("scoreboard: " + p);
        lastRequest.clear();
        lastRequest.putAll(p);
        if (number(p.get("gid")) <= 0) {
            return ERROR_INVALID_GAME_ID;
        }
        if (p.getOrDefault("cpw", "").isEmpty()) {
            return ERROR_INVALID_COMPANY_PWD;
        }
        final String pid = p.getOrDefault("pid", "");
        switch (p.getOrDefault("req", "")) {
            case "scoreadd":
                if (pid.isEmpty() || number(p.get("score")) < 0) {
                    return ERROR_BAD_REQUEST;
                }
                scores.add(new Score(pid, number(p.get("score")), System.currentTimeMillis()));
                return OK;
            case "scoreget":
                final int view = number(p.get("vw")), start = number(p.get("start")), end = number(p.get("end"));
                if (view < 0 || view >= VIEW_REACH.length || start < 0 || end < start) {
                    return ERROR_BAD_REQUEST;
                }
                final long now = System.currentTimeMillis();
                final StringBuilder table = new StringBuilder(OK);
                scores.stream().filter(s -> now - s.time() <= VIEW_REACH[view])
                        .sorted(Comparator.comparingInt(Score::score).reversed())
                        .skip(start).limit(end - start)
                        .forEach(s -> table.append(s.score()).append(';').append(s.name()).append(';'));
                return table.toString();
            case "ach":
                if (!pid.isEmpty() && p.containsKey("aid")) {
                    awards.put(pid, p.get("aid"));
                    return OK;
                }
                if (!"1".equals(p.get("fetch"))) {
                    return ERROR_BAD_REQUEST;
                }
                final StringBuilder list = new StringBuilder(OK).append(achievements.size()).append(';');
                achievements.forEach(line -> list.append(line).append(';'));
                return list.toString();
            case "pro":
                if (pid.isEmpty()) {
                    return ERROR_BAD_REQUEST;
                }
                if ("1".equals(p.get("avatar"))) {
                    return OK + address("/avatar.png");
                }
                if (!p.containsKey("twitname")) {
                    return ERROR_BAD_REQUEST;
                }
                twitter.put(pid, new String[] {p.get("twitname"), p.getOrDefault("twitpass", "")});
                return OK;
            default:
                return ERROR_UNKNOWN_REQUEST;
        }
    }

    public static void main(String[] args) throws IOException {
        final ScoreboardServer board = new ScoreboardServer(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("scoreboard stand-in at " + board.getUrl());
    }
}
