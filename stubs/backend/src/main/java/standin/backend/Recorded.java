// Stand-in for the vendor's Ixnevio backend (not available here): what the stand-in server has recorded.
package standin.backend;

import ai.ixnevio.common.telemetry.model.TelemetryData;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Everything the stand-in has received, for the plugin's job tests to inspect. */
public final class Recorded {
    /** Users who signed in (by e-mail or OAuth), by user id (the JWT's {@code user_id}). */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Sign-in e-mails "sent": the confirmation link of each access code. */
    public final List<Mail> mails = new CopyOnWriteArrayList<>();
    /** Invitees per inviting user id. */
    public final Map<String, List<String>> invites = new ConcurrentHashMap<>();
    /** One folder per stored help request (holding {@code helpRequestEntry.json} and the attached file). */
    public final List<Path> helpRequests = new CopyOnWriteArrayList<>();
    /** Every TelemetryData received, over HTTP or gRPC. */
    public final List<TelemetryData> telemetry = new CopyOnWriteArrayList<>();
    /** "METHOD path -> status" for every HTTP request. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public record User(String id, String email, String name, String provider) {}

    public record Mail(String to, String accessCode, String confirmLink) {}
}
