/*
 * Stand-in for the claims API server and the statistics server, which can't be had here. It
 * answers every call the app makes, on this machine, at the address of the app's default_uri
 * string, and takes the consumer key and secret from the same string file, so the two never
 * differ. It does the work for real: accounts, OAuth-style signatures checked with HMAC-SHA1,
 * the encrypted login, tokens, and the claims it is sent. Mail it would send (passwords) goes to
 * its outbox and, when run on its own, to the console.
 *
 * Run from the project folder:  java stubs/apiserver/ApiServer.java
 * Stored claims then go to target/stub-server/ as JSON files.
 */
package apiserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ApiServer {

    /** The app's string resources, relative to the project folder. */
    public static final String STRINGS = "src/main/res/values/strings.xml";
    /** Requests signed more than five minutes from this server's clock are refused with 410. */
    static final long MAX_CLOCK_SKEW_MS = 5 * 60 * 1000;

    private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";

    public static class Account {
        public String firstName;
        public String lastName;
        public String vrn;
        public String carName;
        public String postcode;
        public String email;
        public String activationCode;
        public String password;
    }

    public static class Mail {
        public final String to;
        public final String text;

        Mail(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }

    private final HttpServer server;
    private final String consumerKey;
    private final String consumerSecret;
    private final String authority;
    private final String apiPath;
    private final String statisticsPath;
    private final File dataDir;
    private final boolean verbose;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new HashMap<>();
    /** token to {email, secret} */
    private final Map<String, String[]> tokens = new HashMap<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final List<String> claims = new ArrayList<>();
    private final List<String> statistics = new ArrayList<>();

    /**
     * Starts on the port of default_uri in the given string file; stored claims go to dataDir
     * when it is not null.
     */
    public static ApiServer start(File strings, File dataDir, boolean verbose) throws IOException {
        return new ApiServer(readStrings(strings), dataDir, verbose);
    }

    /** In-process, for tests: the project's own string file, nothing written to disk. */
    public static ApiServer start() throws IOException {
        return start(new File(STRINGS), null, false);
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(new File(STRINGS), new File("target/stub-server"), true);
        System.out.println("API stand-in listening at http://" + server.authority
                + server.apiPath + " (statistics at " + server.statisticsPath + ")");
    }

    private ApiServer(Map<String, String> strings, File dataDir, boolean verbose) throws IOException {
        consumerKey = strings.get("consumer_key");
        consumerSecret = strings.get("consumer_secret");
        URI api = URI.create(strings.get("default_uri"));
        authority = api.getRawAuthority();
        apiPath = api.getRawPath().replaceAll("/$", "");
        statisticsPath = URI.create(strings.get("url_test")).getRawPath().replaceAll("/$", "");
        this.dataDir = dataDir;
        this.verbose = verbose;
        if (dataDir != null) {
            dataDir.mkdirs();
        }
        server = HttpServer.create(new InetSocketAddress("localhost", api.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account account(String email) {
        return accounts.get(email.toLowerCase());
    }

    /** An account made outside the app (one without a vehicle, say). */
    public synchronized void addAccount(String email, String password, String vrn) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.vrn = vrn;
        accounts.put(email.toLowerCase(), account);
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Claims posted to api/journey/claim, as JSON text. */
    public synchronized List<String> claims() {
        return new ArrayList<>(claims);
    }

    /** Claims posted to the statistics address, as JSON text. */
    public synchronized List<String> statistics() {
        return new ArrayList<>(statistics);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (verbose) {
                System.out.println(exchange.getRequestMethod() + " " + path);
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, null);
            } else if (path.startsWith(statisticsPath + "/")) {
                store(statistics, "statistic", body);
                send(exchange, 204, null);
            } else if (path.startsWith(apiPath + "/api/")) {
                handleApi(exchange, path, path.substring(apiPath.length() + "/api/".length()), body);
            } else {
                send(exchange, 404, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null);
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange, String path, String call, String body) throws Exception {
        Map<String, String> auth = parseAuthorization(exchange.getRequestHeaders().getFirst("Authorization"));
        long timestamp = Long.parseLong(auth.getOrDefault("oauth_timestamp", "0"));
        if (Math.abs(timestamp * 1000 - System.currentTimeMillis()) > MAX_CLOCK_SKEW_MS) {
            exchange.getResponseHeaders().set("Date",
                    DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
            send(exchange, 410, null);
            return;
        }
        String tokenSecret = null;
        if (auth.containsKey("oauth_token")) {
            String[] token = tokenOf(auth.get("oauth_token"));
            if (token == null) {
                send(exchange, 401, result(false, 401, "Unknown token"));
                return;
            }
            tokenSecret = token[1];
        }
        if (!consumerKey.equals(auth.get("oauth_consumer_key")) || !signatureValid(exchange, path, auth, tokenSecret, body)) {
            send(exchange, 401, result(false, 401, "Bad signature"));
            return;
        }
        switch (call) {
            case "account/register":
                send(exchange, 200, register(body));
                break;
            case "authorize":
                send(exchange, 200, authorize(decrypt(auth.get("oauth_username")), decrypt(auth.get("oauth_password"))));
                break;
            case "account/forgotpassword":
                send(exchange, 200, forgotPassword(jsonString(body, "UserName")));
                break;
            case "journey/claim":
                if (tokenSecret == null) {
                    send(exchange, 401, result(false, 401, "A claim must be signed with a token"));
                } else {
                    store(claims, "claim", body);
                    send(exchange, 204, null);
                }
                break;
            default:
                send(exchange, 404, null);
        }
    }

    private synchronized String register(String json) {
        String email = jsonString(json, "email");
        if (email == null || email.isEmpty()) {
            return result(false, 2, "An email address is required");
        }
        if (accounts.containsKey(email.toLowerCase())) {
            return result(false, 1, "An account with this email address already exists");
        }
        Account account = new Account();
        account.firstName = jsonString(json, "firstName");
        account.lastName = jsonString(json, "lastName");
        account.vrn = jsonString(json, "VRN");
        account.carName = jsonString(json, "carName");
        account.postcode = jsonString(json, "postCode");
        account.email = email;
        account.activationCode = jsonString(json, "AutoConfirmationCode");
        account.password = newPassword();
        accounts.put(email.toLowerCase(), account);
        mail(email, "Your claims account is ready. Your password: " + account.password);
        return result(true, 0, "");
    }

    private synchronized String authorize(String email, String password) {
        Account account = accounts.get(email.toLowerCase());
        if (account == null || !account.password.equals(password)) {
            return "{\"Success\":false,\"ErrorCode\":3,\"ErrorMessage\":\"Wrong email or password\","
                    + "\"Token\":\"\",\"Secret\":\"\",\"HasCar\":false}";
        }
        String token = randomHex(16);
        String secret = randomHex(16);
        tokens.put(token, new String[] {account.email, secret});
        boolean hasCar = account.vrn != null && !account.vrn.trim().isEmpty();
        return "{\"Success\":true,\"ErrorCode\":0,\"ErrorMessage\":\"\",\"Token\":\"" + token
                + "\",\"Secret\":\"" + secret + "\",\"HasCar\":" + hasCar + "}";
    }

    private synchronized String forgotPassword(String email) {
        Account account = email == null ? null : accounts.get(email.toLowerCase());
        if (account == null) {
            return result(false, 4, "There is no account with this email address");
        }
        account.password = newPassword();
        mail(account.email, "Your new claims password: " + account.password);
        return result(true, 0, "");
    }

    private synchronized String[] tokenOf(String token) {
        return tokens.get(token);
    }

    /**
     * The signed text is the method, the host, the path, the header's oauth parameters but the
     * signature (values as sent, before URL-encoding), and the body, one a line.
     */
    private boolean signatureValid(HttpExchange exchange, String path, Map<String, String> auth,
            String tokenSecret, String body) throws Exception {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> param : auth.entrySet()) {
            if (!param.getKey().equals("oauth_signature")) {
                params.append(params.length() == 0 ? "" : ", ").append(param.getKey()).append("=\"")
                        .append(param.getValue()).append('"');
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        String base = exchange.getRequestMethod() + "\n" + authority + "\n" + path
                + (query == null ? "" : "?" + query) + "\n" + params + "\n" + body;
        String key = tokenSecret == null ? consumerSecret : consumerSecret + "&" + tokenSecret;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                String.valueOf(auth.get("oauth_signature")).getBytes(StandardCharsets.UTF_8));
    }

    /** Triple DES of the MD5 of the consumer secret (16 bytes, then 8 zero bytes), as the app encrypts. */
    private String decrypt(String base64) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(consumerSecret.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(md5, 24), "DESede"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** A string member of a flat JSON object, or null when it is missing or not a string. */
    static String jsonString(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(json);
        if (!matcher.find()) {
            return null;
        }
        String raw = matcher.group(1);
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c != '\\') {
                value.append(c);
                continue;
            }
            char escaped = raw.charAt(++i);
            switch (escaped) {
                case 'n': value.append('\n'); break;
                case 't': value.append('\t'); break;
                case 'r': value.append('\r'); break;
                case 'b': value.append('\b'); break;
                case 'f': value.append('\f'); break;
                case 'u': value.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16)); i += 4; break;
                default: value.append(escaped);
            }
        }
        return value.toString();
    }

    private static Map<String, String> parseAuthorization(String header) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        if (header != null) {
            Matcher matcher = HEADER_PARAM.matcher(header);
            while (matcher.find()) {
                params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
            }
        }
        return params;
    }

    private synchronized void store(List<String> list, String kind, String json) throws IOException {
        list.add(json);
        if (dataDir != null) {
            File file = new File(dataDir, kind + "-" + list.size() + ".json");
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
            System.out.println("Stored " + kind + " in " + file);
        }
    }

    private void mail(String to, String text) {
        outbox.add(new Mail(to, text));
        if (verbose) {
            System.out.println("Mail to " + to + ": " + text);
        }
    }

    private String newPassword() {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        return password.toString();
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String result(boolean success, int code, String message) {
        return "{\"Success\":" + success + ",\"ErrorCode\":" + code + ",\"ErrorMessage\":\""
                + message.replace("\"", "\\\"") + "\"}";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        headers.set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> readStrings(File file) throws IOException {
        try {
            Map<String, String> strings = new HashMap<>();
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("string");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                strings.put(element.getAttribute("name"), element.getTextContent().trim());
            }
            return Collections.unmodifiableMap(strings);
        } catch (Exception e) {
            throw new IOException("Can't read " + file, e);
        }
    }
}
