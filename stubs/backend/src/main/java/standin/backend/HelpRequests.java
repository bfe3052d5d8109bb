// Stand-in for the vendor's Ixnevio backend (not available here): HELP_REQUEST_URL, a multipart POST with a
// JSON part "helpRequestEntry" {subject, description, category, token} and an optional part "file", stored
// under the data dir, one folder per request.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.backend.BackendStandIn.Reply;
import standin.backend.BackendStandIn.Req;
import standin.backend.Recorded.User;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HelpRequests {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Recorded recorded;
    private final Accounts accounts;
    private final Path dataDir;

    private record Part(String name, String filename, byte[] content) {}

    HelpRequests(Recorded recorded, Accounts accounts, Path dataDir) {
        this.recorded = recorded;
        this.accounts = accounts;
        this.dataDir = dataDir;
    }

    // Answers the stored entry (the plugin counts a reply containing "subject" as success).
    Reply store(Req q) throws IOException {
        String type = q.headers().getFirst("Content-Type");
        Matcher m = BOUNDARY.matcher(type == null ? "" : type);
        if (type == null || !type.startsWith("multipart/") || !m.find()) {
            return Reply.json(400, Reply.message("multipart body expected"), "help request without multipart body");
        }
        Map<String, Part> parts = parse(q.body(), m.group(1));
        Part entryPart = parts.get("helpRequestEntry");
        if (entryPart == null) return Reply.json(400, Reply.message("part helpRequestEntry missing"), "help request without entry");
        JsonElement parsed = JsonParser.parseString(new String(entryPart.content(), StandardCharsets.UTF_8));
        if (!parsed.isJsonObject()) return Reply.json(400, Reply.message("helpRequestEntry is not a JSON object"), "bad help entry");
        JsonObject entry = parsed.getAsJsonObject();
        Path folder;
        synchronized (recorded.helpRequests) {
            folder = dataDir.resolve("help-requests").resolve(String.format("%04d-%d", recorded.helpRequests.size() + 1, System.currentTimeMillis()));
            Files.createDirectories(folder);
            recorded.helpRequests.add(folder);
        }
        Files.write(folder.resolve("helpRequestEntry.json"), entryPart.content());
        Part file = parts.get("file");
        String attachment = null;
        if (file != null) {
            Path name = Paths.get(file.filename() == null || file.filename().isBlank() ? "file" : file.filename()).getFileName();
            attachment = name.toString();
            Files.write(folder.resolve(attachment), file.content());
        }
        JsonElement token = entry.get("token");
        User user = accounts.user(token == null || token.isJsonNull() ? "" : token.getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("id", folder.getFileName().toString());
        for (String key : new String[]{"subject", "description", "category"}) answer.add(key, entry.get(key));
        answer.addProperty("userId", user == null ? null : user.id());
        answer.addProperty("attachment", attachment);
        return Reply.json(200, answer, "help request " + entry.get("category") + " " + entry.get("subject")
                + (attachment == null ? "" : " + " + attachment) + " stored in " + folder);
    }

    private static Map<String, Part> parse(byte[] body, String boundary) {
        Map<String, Part> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), from);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, from, headersEnd - from, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers), filename = FILENAME.matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(name.group(1), filename.find() ? filename.group(1) : null,
                        Arrays.copyOfRange(body, headersEnd + 4, next)));
            }
            start = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
