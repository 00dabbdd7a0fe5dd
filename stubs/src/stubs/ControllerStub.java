// Stands in for the controller (its web server): see the class comment.
package stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stands in for the controller the program works against: an HTTP server on 127.0.0.1 that
 * answers streamer.fcgi (query, putpar, logout), login.fcgi, upload.fcgi, the sign-in service
 * under /ws/, /version.json, /upgrade.json, the stored files, the program's own files under
 * src/main/webapp and the dialog pages in stubs/pages, all from the parameter bank loaded
 * from stubs/bank.json. Paths are relative to the project root.
 */
public class ControllerStub {

    private static final Path WEB_ROOT = Paths.get("src", "main", "webapp");
    private static final Path PAGES = Paths.get("stubs", "pages");
    private static final Path BANK = Paths.get("stubs", "bank.json");
    private static final Map<Integer, String> REASONS = Map.of(200, "OK", 302, "Found", 400, "Bad Request", 401, "Unauthorized", 403, "Forbidden", 404, "Not Found", 500, "Internal Server Error");
    private static final Map<String, String> TYPES = Map.of("html", "text/html; charset=UTF-8", "js", "application/javascript; charset=UTF-8", "json", "application/json; charset=UTF-8",
            "txt", "text/plain; charset=UTF-8", "css", "text/css", "png", "image/png", "gif", "image/gif", "jpg", "image/jpeg", "svg", "image/svg+xml");

    private final Bank itsBank;
    private final ServerSocket itsServer;
    private final ExecutorService itsWorkers = Executors.newCachedThreadPool(r -> {
        Thread aThread = new Thread(r, "controller-stub");
        aThread.setDaemon(true);
        return aThread;
    });
    private final Map<String, JSONObject> itsSessions = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> itsDomainSessions = new ConcurrentHashMap<>();

    private ControllerStub(int thePort) throws IOException {
        itsBank = new Bank(BANK);
        itsServer = new ServerSocket();
        itsServer.setReuseAddress(true);
        itsServer.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), thePort));
    }

    /** Loads a fresh bank and serves on 127.0.0.1:thePort from daemon threads; returns at once. */
    public static ControllerStub start(int thePort) throws IOException {
        ControllerStub aStub = new ControllerStub(thePort);
        aStub.itsWorkers.execute(aStub::accept);
        return aStub;
    }

    public void stop() {
        try {
            itsServer.close();
        } catch (IOException e) {
            // already closed
        }
        itsWorkers.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int aPort = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        start(aPort);
        System.out.println("Controller stand-in: log in at http://127.0.0.1:" + aPort);
        Thread.currentThread().join();
    }

    private void accept() {
        while (!itsServer.isClosed()) {
            try {
                Socket aSocket = itsServer.accept();
                itsWorkers.execute(() -> serve(aSocket));
            } catch (Exception e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket theSocket) {
        try (Socket aSocket = theSocket) {
            aSocket.setSoTimeout(30000);
            InputStream anIn = new BufferedInputStream(aSocket.getInputStream());
            String aLine = readLine(anIn);
            // The program opens and closes an empty connection before each POST.
            if (aLine == null || aLine.isBlank()) {
                return;
            }
            Request aRequest = new Request(aLine);
            while ((aLine = readLine(anIn)) != null && !aLine.isEmpty()) {
                int aColon = aLine.indexOf(':');
                if (aColon > 0) {
                    aRequest.itsHeaders.put(aLine.substring(0, aColon).trim().toLowerCase(), aLine.substring(aColon + 1).trim());
                }
            }
            aRequest.itsBody = anIn.readNBytes(Integer.parseInt(aRequest.itsHeaders.getOrDefault("content-length", "0")));
            Reply aReply;
            try {
                aReply = handle(aRequest);
            } catch (RuntimeException e) {
                aReply = new Reply(500, TYPES.get("txt"), e.toString());
            }
            aReply.write(aSocket.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private Reply handle(Request theRequest) throws IOException {
        JSONObject aUser = itsSessions.get(theRequest.cookie("session"));
        switch (theRequest.itsPath) {
            case "/fcgi/streamer.fcgi":
                return streamer(theRequest, aUser);
            case "/fcgi/upload.fcgi":
                return upload(theRequest, aUser);
            case "/login.fcgi":
                return login(theRequest, aUser);
            case "/ws/login":
                return domainLogin(theRequest);
            case "/ws/systems-list":
                return systemsList(theRequest);
            case "/ws/connect":
                return connect(theRequest);
            case "/version.json":
                synchronized (itsBank) {
                    return json(map("VERSION_NUMBER", itsBank.find("SYSTEM", 1).get("WebVersion")));
                }
            case "/upgrade.json":
                return upgrade();
            case "/":
                return new Reply(200, TYPES.get("html"), "<html><body><h3>Controller stand-in</h3>"
                        + (theRequest.itsQuery.contains("login=error") ? "<p>Wrong user name or password</p>" : "")
                        + "<form method='post' action='/login.fcgi'>User <input name='username'> Password <input name='password' type='password'>"
                        + " <input type='submit' name='login' value='Log in'></form></body></html>");
            case "/fcgi/":
                return status();
        }
        byte[] aFile;
        synchronized (itsBank) {
            aFile = itsBank.file(theRequest.itsPath);
        }
        boolean isPage = theRequest.itsPath.startsWith("/dialogs/");
        Path aPath = (isPage ? PAGES : WEB_ROOT).resolve(theRequest.itsPath.substring(isPage ? 9 : 1));
        if (aFile == null && Files.isRegularFile(aPath)) {
            aFile = Files.readAllBytes(aPath);
        }
        String anExtension = theRequest.itsPath.substring(theRequest.itsPath.lastIndexOf('.') + 1);
        return aFile == null ? new Reply(404, TYPES.get("txt"), "Not found: " + theRequest.itsPath)
                : new Reply(200, TYPES.getOrDefault(anExtension, "text/plain; charset=UTF-8"), aFile);
    }

    private Reply streamer(Request theRequest, JSONObject theUser) {
        String aQuery = theRequest.itsQuery;
        if (aQuery.startsWith("logout=")) {
            itsSessions.remove(theRequest.cookie("session"));
            return json(map("RESULT", new JSONArray())).header("Set-Cookie: session=; Path=/; Max-Age=0");
        }
        if (theUser == null) {
            return new Reply(403, TYPES.get("txt"), "Not logged in");
        }
        synchronized (itsBank) {
            if (aQuery.startsWith("query=")) {
                return json(itsBank.query(decode(aQuery.substring(6), false), theUser));
            }
            if (aQuery.startsWith("putpar=")) {
                return json(itsBank.putpar(decode(aQuery.substring(7), true), theUser, null));
            }
        }
        return new Reply(400, TYPES.get("txt"), "query=, putpar= or logout=yes expected");
    }

    /** multipart/form-data with a "putpar" part (NEW FILERES or CMD FILERES(n) UPDATE) and a "userfile" part. */
    private Reply upload(Request theRequest, JSONObject theUser) {
        if (theUser == null) {
            return new Reply(403, TYPES.get("txt"), "Not logged in");
        }
        String aType = theRequest.itsHeaders.getOrDefault("content-type", "");
        String aBoundary = "--" + aType.substring(aType.indexOf("boundary=") + 9);
        String aPutpar = "";
        byte[] aFile = new byte[0];
        for (String aPart : new String(theRequest.itsBody, ISO_8859_1).split(Pattern.quote(aBoundary))) {
            int aSplit = aPart.indexOf("\r\n\r\n");
            if (aSplit < 0) {
                continue;
            }
            String aContent = aPart.substring(aSplit + 4);
            aContent = aContent.endsWith("\r\n") ? aContent.substring(0, aContent.length() - 2) : aContent;
            if (aPart.substring(0, aSplit).contains("name=\"putpar\"")) {
                aPutpar = new String(aContent.getBytes(ISO_8859_1), UTF_8);
            } else if (aPart.substring(0, aSplit).contains("name=\"userfile\"")) {
                aFile = aContent.getBytes(ISO_8859_1);
            }
        }
        JSONObject aReply;
        synchronized (itsBank) {
            aReply = itsBank.putpar(aPutpar, theUser, aFile);
        }
        JSONArray aResults = (JSONArray) aReply.get("RESULT");
        if (aResults != null && aResults.stream().allMatch(r -> ((Number) ((JSONObject) r).get("Code")).intValue() == 0)) {
            aReply.put("MSG", "Upload OK!");
        }
        return json(aReply);
    }

    /** Form login; an empty user name keeps a session that /ws/connect handed on. */
    private Reply login(Request theRequest, JSONObject theUser) {
        Map<String, String> aForm = form(theRequest);
        String aName = aForm.getOrDefault("username", "");
        JSONObject aUser;
        synchronized (itsBank) {
            aUser = itsBank.user(aName, aForm.getOrDefault("password", ""));
        }
        if (aUser == null && aName.isEmpty() && theUser != null) {
            return redirect("/fcgi/");
        }
        return aUser == null ? redirect("/?login=error") : redirect("/fcgi/").header(session(itsSessions, "session", aUser));
    }

    private Reply domainLogin(Request theRequest) {
        Map<String, String> aForm = form(theRequest);
        JSONObject aUser;
        synchronized (itsBank) {
            aUser = itsBank.user(aForm.get("httpUsername"), aForm.get("httpPassword"));
        }
        if (aUser == null || !aForm.getOrDefault("httpDomain", "").equalsIgnoreCase("" + itsBank.itsDomain.get("Name"))) {
            return new Reply(401, TYPES.get("txt"), "Login failed");
        }
        return new Reply(200, TYPES.get("txt"), "OK").header(session(itsDomainSessions, "domain", aUser));
    }

    /** The systems the signed-in domain user may enter, each with the login levels at or below the user's own. */
    private Reply systemsList(Request theRequest) {
        JSONObject aDomainUser = itsDomainSessions.get(theRequest.cookie("domain"));
        if (aDomainUser == null) {
            return new Reply(403, TYPES.get("txt"), "Not logged in");
        }
        JSONArray aLoginInfo = new JSONArray();
        JSONObject aSystem;
        synchronized (itsBank) {
            for (JSONObject aUser : itsBank.records("USER")) {
                if (level(aUser) <= level(aDomainUser)) {
                    aLoginInfo.add(map("user", aUser.get("Name"), "path", "ws/connect?user=" + URLEncoder.encode("" + aUser.get("Name"), UTF_8)));
                }
            }
            aSystem = itsBank.find("SYSTEM", 1);
        }
        JSONArray aList = new JSONArray();
        aList.add(map("name", aSystem.get("ModuleName"), "model", itsBank.itsDomain.get("Model"), "structure", itsBank.itsDomain.get("Structure"), "loginInfo", aLoginInfo));
        return new Reply(200, TYPES.get("json"), aList.toJSONString());
    }

    /** The login path of systems-list: opens a session for the chosen user and points back at this server. */
    private Reply connect(Request theRequest) {
        JSONObject aDomainUser = itsDomainSessions.get(theRequest.cookie("domain"));
        String aName = decode(theRequest.itsQuery.replaceFirst("^.*?user=", "").replaceFirst("&.*", ""), true);
        JSONObject aUser = null;
        synchronized (itsBank) {
            for (JSONObject anOther : itsBank.records("USER")) {
                aUser = aName.equals(anOther.get("Name")) ? anOther : aUser;
            }
        }
        if (aDomainUser == null || aUser == null || level(aUser) > level(aDomainUser)) {
            return new Reply(200, TYPES.get("txt"), "denied");
        }
        return redirect("http://" + theRequest.itsHeaders.get("host") + "/?login=domain").header(session(itsSessions, "session", aUser));
    }

    /** latest_stable_version and its file from the newest entry of RELEASES; stable lists them all. */
    private Reply upgrade() {
        JSONObject aLatest = null;
        for (Object aRelease : itsBank.itsReleases) {
            if (aLatest == null || longValue((JSONObject) aRelease, "version") > longValue(aLatest, "version")) {
                aLatest = (JSONObject) aRelease;
            }
        }
        return json(map("latest_stable_version", aLatest.get("version"), "latest_stable_version_file", aLatest.get("file"), "stable", itsBank.itsReleases));
    }

    /** The page the program opens in the desktop browser ({ip}/fcgi/#alarm_active, #system_notes). */
    private Reply status() {
        StringBuilder aPage = new StringBuilder("<html><body>");
        synchronized (itsBank) {
            JSONObject aSystem = itsBank.find("SYSTEM", 1);
            aPage.append("<h3>").append(aSystem.get("ModuleName")).append(", ").append(aSystem.get("ModuleAddress")).append("</h3><h4 id='alarm_active'>Active alarms</h4><ul>");
            for (JSONObject anAlarm : itsBank.records("ALARM")) {
                if (longValue(anAlarm, "Value") != 0) {
                    aPage.append("<li>").append(anAlarm.get("Name")).append("</li>");
                }
            }
            aPage.append("</ul><h4 id='system_notes'>Notes</h4><p>").append(aSystem.getOrDefault("Notes", "")).append("</p>");
        }
        return new Reply(200, TYPES.get("html"), aPage.append("</body></html>").toString());
    }

    private static String session(Map<String, JSONObject> theSessions, String theCookie, JSONObject theUser) {
        String anId = UUID.randomUUID().toString();
        theSessions.put(anId, theUser);
        return "Set-Cookie: " + theCookie + "=" + anId + "; Path=/; HttpOnly";
    }

    private static long level(JSONObject theUser) {
        return longValue(theUser, "AccessLevel");
    }

    private static long longValue(JSONObject theRecord, String theField) {
        Object aValue = theRecord.get(theField);
        return aValue instanceof Number ? ((Number) aValue).longValue() : 0;
    }

    private static Map<String, String> form(Request theRequest) {
        Map<String, String> aForm = new HashMap<>();
        for (String aPair : new String(theRequest.itsBody, UTF_8).trim().split("&")) {
            int anEquals = aPair.indexOf('=');
            if (anEquals > 0) {
                aForm.put(aPair.substring(0, anEquals), decode(aPair.substring(anEquals + 1), true));
            }
        }
        return aForm;
    }

    private static JSONObject map(Object... theKeysAndValues) {
        JSONObject aMap = new JSONObject();
        for (int i = 0; i < theKeysAndValues.length; i += 2) {
            aMap.put(theKeysAndValues[i], theKeysAndValues[i + 1]);
        }
        return aMap;
    }

    private static Reply json(JSONObject theObject) {
        return new Reply(200, TYPES.get("json"), theObject.toJSONString());
    }

    private static Reply redirect(String theLocation) {
        return new Reply(302, TYPES.get("txt"), "").header("Location: " + theLocation);
    }

    /** Percent-decoding that lets a stray '%' through, since the program sends query strings raw. */
    private static String decode(String theText, boolean isPlusSpace) {
        ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
        byte[] aRaw = theText.getBytes(UTF_8);
        for (int i = 0; i < aRaw.length; i++) {
            if (aRaw[i] == '%' && i + 2 < aRaw.length && Character.digit(aRaw[i + 1], 16) >= 0 && Character.digit(aRaw[i + 2], 16) >= 0) {
                aBytes.write(Character.digit(aRaw[i + 1], 16) * 16 + Character.digit(aRaw[i + 2], 16));
                i += 2;
            } else {
                aBytes.write(aRaw[i] == '+' && isPlusSpace ? ' ' : aRaw[i]);
            }
        }
        return aBytes.toString(UTF_8);
    }

    private static String readLine(InputStream theIn) throws IOException {
        ByteArrayOutputStream aLine = new ByteArrayOutputStream();
        int c;
        while ((c = theIn.read()) != -1 && c != '\n') {
            if (c != '\r') {
                aLine.write(c);
            }
        }
        return c == -1 && aLine.size() == 0 ? null : aLine.toString(UTF_8);
    }

    /** A request line read as: method, target (everything between, raw), version. */
    private static final class Request {
        final Map<String, String> itsHeaders = new HashMap<>();
        final String itsPath;
        final String itsQuery;
        byte[] itsBody;

        Request(String theLine) {
            int aFirst = theLine.indexOf(' ');
            int aLast = theLine.lastIndexOf(' ');
            String aTarget = aLast > aFirst ? theLine.substring(aFirst + 1, aLast) : theLine.substring(aFirst + 1);
            int aQuestion = aTarget.indexOf('?');
            itsQuery = aQuestion < 0 ? "" : aTarget.substring(aQuestion + 1);
            // "/GP/../fcgi/streamer.fcgi" comes unnormalised from the program
            Deque<String> aSegments = new ArrayDeque<>();
            for (String aSegment : decode(aQuestion < 0 ? aTarget : aTarget.substring(0, aQuestion), false).split("/")) {
                if (aSegment.equals("..")) {
                    aSegments.pollLast();
                } else if (!aSegment.isEmpty() && !aSegment.equals(".")) {
                    aSegments.add(aSegment);
                }
            }
            itsPath = "/" + String.join("/", aSegments) + (aTarget.matches("[^?]*/(\\?.*)?") && !aSegments.isEmpty() ? "/" : "");
        }

        String cookie(String theName) {
            for (String aCookie : itsHeaders.getOrDefault("cookie", "").split(";")) {
                if (aCookie.trim().startsWith(theName + "=")) {
                    return aCookie.trim().substring(theName.length() + 1);
                }
            }
            return "";
        }
    }

    private static final class Reply {
        final int itsStatus;
        final String itsType;
        final byte[] itsBody;
        final List<String> itsHeaders = new ArrayList<>();

        Reply(int theStatus, String theType, String theBody) {
            this(theStatus, theType, theBody.getBytes(UTF_8));
        }

        Reply(int theStatus, String theType, byte[] theBody) {
            itsStatus = theStatus;
            itsType = theType;
            itsBody = theBody;
        }

        Reply header(String theHeader) {
            itsHeaders.add(theHeader);
            return this;
        }

        void write(OutputStream theOut) throws IOException {
            StringBuilder aHead = new StringBuilder("HTTP/1.1 ").append(itsStatus).append(' ').append(REASONS.get(itsStatus)).append("\r\n");
            aHead.append("Content-Type: ").append(itsType).append("\r\nContent-Length: ").append(itsBody.length).append("\r\nCache-Control: no-cache\r\nConnection: close\r\n");
            for (String aHeader : itsHeaders) {
                aHead.append(aHeader).append("\r\n");
            }
            theOut.write(aHead.append("\r\n").toString().getBytes(UTF_8));
            theOut.write(itsBody);
            theOut.flush();
        }
    }
}
