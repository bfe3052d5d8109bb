// Stand-in for the vendor's Ixnevio backend (not available here): sign-in (e-mail access code, OAuth code,
// token refresh) with RS512 JWTs, invites, usage statistics and the (always unpaid) licence check.
package standin.backend;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.backend.BackendStandIn.Reply;
import standin.backend.Recorded.User;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Accounts {
    private static final String ISSUER = "ixnevio-backend-stand-in";
    private static final Duration TOKEN_LIFETIME = Duration.ofHours(24);
    private static final Map<String, String> PROVIDERS = Map.of("github", "GitHub", "gitlab", "GitLab", "linkedin", "LinkedIn");
    /** StatusCodes.INVALID_TOKEN of the plugin. */
    private static final int INVALID_TOKEN = 10000;

    private final Recorded recorded;
    private final String baseUrl;
    private final Algorithm algorithm;
    /** The public key as TokenManager parses it: PEM armour around URL-safe Base64 of the X.509 key. */
    private final String certificate;
    private final Map<String, AccessCode> accessCodes = new ConcurrentHashMap<>();
    private final Map<String, OAuthCode> oauthCodes = new ConcurrentHashMap<>();

    private record AccessCode(String userId, String machineId, boolean confirmed) {}

    private record OAuthCode(String userId, String machineId) {}

    Accounts(Recorded recorded, String baseUrl) {
        this.recorded = recorded;
        this.baseUrl = baseUrl;
        KeyPair keys;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        algorithm = Algorithm.RSA512((RSAPublicKey) keys.getPublic(), (RSAPrivateKey) keys.getPrivate());
        String b64 = Base64.getUrlEncoder().encodeToString(keys.getPublic().getEncoded());
        StringBuilder pem = new StringBuilder("-----BEGIN PUBLIC KEY-----\n");
        for (int i = 0; i < b64.length(); i += 64) pem.append(b64, i, Math.min(b64.length(), i + 64)).append('\n');
        certificate = pem.append("-----END PUBLIC KEY-----").toString();
    }

    // EMAIL_LOGIN_AUTH_URL {email, name, machineId} -> {accessCode}; the "e-mail" carries a confirmation link.
    Reply emailLogin(JsonObject body) {
        String email = text(body, "email").toLowerCase(Locale.ROOT), name = text(body, "name"), machineId = text(body, "machineId");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || machineId.isEmpty()) {
            return Reply.json(400, Reply.message("email and machineId are required"), "rejected e-mail login");
        }
        String userId = "email-" + UUID.nameUUIDFromBytes(("email:" + email).getBytes(StandardCharsets.UTF_8));
        recorded.users.put(userId, new User(userId, email, name.isEmpty() ? email : name, "email"));
        String code = UUID.randomUUID().toString();
        accessCodes.put(code, new AccessCode(userId, machineId, false));
        String link = baseUrl + "/auth/email/confirm?accessCode=" + code;
        recorded.mails.add(new Recorded.Mail(email, code, link));
        JsonObject answer = new JsonObject();
        answer.addProperty("accessCode", code);
        answer.addProperty("email", email);
        return Reply.json(200, answer, "access code for " + email + " on " + machineId + "; mail: confirm at " + link);
    }

    // The link of the sign-in e-mail: confirms the access code.
    Reply confirmEmail(String code) {
        AccessCode a = code == null ? null : accessCodes.get(code);
        if (a == null) return Reply.html(404, "Unknown sign-in link", "This sign-in link is not known.", "unknown access code");
        accessCodes.put(code, new AccessCode(a.userId(), a.machineId(), true));
        return Reply.html(200, "E-mail confirmed", "Return to the IDE and refresh to finish signing in.",
                "confirmed access code of " + a.userId());
    }

    // EMAIL_LOGIN_REFRESH_URL {accessCode, machineId} -> flags logout/verified (+ token, certificate).
    Reply emailRefresh(JsonObject body) {
        AccessCode a = accessCodes.get(text(body, "accessCode"));
        if (a == null || !a.machineId().equals(text(body, "machineId"))) return logout("unknown access code for this machine");
        if (!a.confirmed()) {
            JsonObject answer = flags(false, false);
            answer.addProperty("message", "e-mail not confirmed yet");
            return Reply.json(200, answer, "access code of " + a.userId() + " not confirmed yet");
        }
        return issue(recorded.users.get(a.userId()), a.machineId());
    }

    // LOGIN_TOKEN_URL {code, machineId} -> {token, certificate}; an OAuth code is used once.
    Reply tokenFromCode(JsonObject body) {
        OAuthCode c = oauthCodes.get(text(body, "code"));
        if (c == null || !c.machineId().equals(text(body, "machineId")) || !oauthCodes.remove(text(body, "code"), c)) {
            return logout("unknown code for this machine");
        }
        return issue(recorded.users.get(c.userId()), c.machineId());
    }

    // REFRESH_TOKEN_IXNEVIO_URL {token, machineId} -> a new token, or logout for an unknown/invalid token.
    Reply refresh(JsonObject body) {
        DecodedJWT jwt = verify(text(body, "token"));
        if (jwt == null) return logout("invalid or expired token");
        String machineId = text(body, "machineId");
        if (!machineId.equals(jwt.getClaim("machine_id").asString())) return logout("token was issued to another machine");
        User user = recorded.users.get(jwt.getSubject());
        return user == null ? logout("unknown user") : issue(user, machineId);
    }

    // OAUTH_IXNEVIO_SERVER + provider + ?callback=<IDE url with machineId> -> 302 to the callback with a code.
    Reply oauthStart(String provider, String rawQuery) {
        String display = PROVIDERS.get(provider);
        if (display == null) return Reply.html(404, "Unknown provider", "Sign-in provider not supported.", "unknown provider " + provider);
        int at = rawQuery == null ? -1 : rawQuery.indexOf("callback=");
        String callback = at < 0 ? "" : rawQuery.substring(at + 9);
        if (callback.startsWith("http%3A") || callback.startsWith("https%3A")) callback = BackendStandIn.decode(callback);
        if (!callback.startsWith("http://") && !callback.startsWith("https://")) {
            return Reply.html(400, "Missing callback", "The sign-in request has no callback URL.", "no callback");
        }
        String machineId = "";
        String callbackQuery = URI.create(callback).getRawQuery();
        if (callbackQuery != null) {
            for (String pair : callbackQuery.split("&")) {
                if (pair.startsWith("machineId=")) machineId = BackendStandIn.decode(pair.substring(10));
            }
        }
        String sep = callback.contains("?") ? "&" : "?";
        if (machineId.isEmpty()) {
            return Reply.redirect(callback + sep + "errorCode=MISSING_MACHINE_ID&errorMessage=No+machine+id+in+the+callback",
                    "oauth " + provider + " without machine id");
        }
        String userId = provider + "-" + UUID.nameUUIDFromBytes((provider + ":" + machineId).getBytes(StandardCharsets.UTF_8));
        recorded.users.put(userId, new User(userId, null, display + " user " + machineId, provider));
        String code = UUID.randomUUID().toString();
        oauthCodes.put(code, new OAuthCode(userId, machineId));
        return Reply.redirect(callback + sep + "code=" + code, "oauth code for " + userId);
    }

    // AUTH_COMPLETION_URL / AUTH_FAILURE_URL + provider: the page the browser ends on.
    Reply oauthPage(boolean completed, String provider) {
        String display = PROVIDERS.getOrDefault(provider, "the provider");
        return completed
                ? Reply.html(200, "Signed in", "You signed in with " + display + ". You can close this page and return to the IDE.",
                "completion page " + provider)
                : Reply.html(200, "Sign-in failed", "Signing in with " + display + " failed. Return to the IDE and try again.",
                "failure page " + provider);
    }

    // USER_INVITE_URL {invitees[], token, message} -> statusCode 10000 for an invalid token.
    Reply invite(JsonObject body, String bearer) {
        String token = text(body, "token");
        User user = user(token.isEmpty() ? bearer : token);
        if (user == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("statusCode", INVALID_TOKEN);
            answer.addProperty("message", "invalid token");
            return Reply.json(401, answer, "invite with invalid token");
        }
        List<String> invitees = recorded.invites.computeIfAbsent(user.id(), k -> new CopyOnWriteArrayList<>());
        int count = 0;
        JsonElement list = body.get("invitees");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                invitees.add(e.getAsString());
                count++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", 200);
        answer.addProperty("invited", count);
        return Reply.json(200, answer, user.id() + " invited " + count + " (message: " + text(body, "message") + ")");
    }

    // USAGE_STATISTICS_URL -> UsageStatisticResponse computed from the telemetry recorded for the user.
    Reply usageStatistics(String bearer) {
        User user = user(bearer);
        if (user == null) return Reply.json(401, Reply.message("invalid token"), "usage statistics with invalid token");
        JsonObject answer = Telemetry.usageStatistics(recorded, user.id());
        return Reply.json(200, answer, "usage statistics of " + user.id() + ": " + answer);
    }

    // LICENSE_CHECK_URL -> unpaid: no credits, no period. The stand-in grants nothing.
    Reply licenseCheck(String bearer) {
        User user = user(bearer);
        JsonObject answer = new JsonObject();
        answer.addProperty("credits", 0);
        answer.addProperty("startTime", 0);
        answer.addProperty("expiryTime", 0);
        return Reply.json(200, answer, "no credits for " + (user == null ? "unknown user" : user.id()));
    }

    /** The signed-in user a token belongs to, or null for an unknown or invalid token. */
    User user(String token) {
        DecodedJWT jwt = verify(token);
        return jwt == null ? null : recorded.users.get(jwt.getSubject());
    }

    private DecodedJWT verify(String token) {
        if (token == null || token.isEmpty()) return null;
        try {
            return JWT.require(algorithm).withIssuer(ISSUER).build().verify(token);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Reply issue(User user, String machineId) {
        if (user == null) return logout("unknown user");
        Instant now = Instant.now();
        JWTCreator.Builder jwt = JWT.create().withIssuer(ISSUER).withSubject(user.id()).withClaim("user_id", user.id())
                .withClaim("name", user.name()).withClaim("provider", user.provider()).withClaim("machine_id", machineId)
                .withIssuedAt(now).withExpiresAt(now.plus(TOKEN_LIFETIME)).withJWTId(UUID.randomUUID().toString());
        if (user.email() != null) jwt.withClaim("email", user.email());
        JsonObject answer = flags(false, true);
        answer.addProperty("token", jwt.sign(algorithm));
        answer.addProperty("certificate", certificate);
        return Reply.json(200, answer, "token for " + user.id() + " on " + machineId);
    }

    private static Reply logout(String why) {
        JsonObject answer = flags(true, false);
        answer.addProperty("message", why);
        return Reply.json(200, answer, "logout: " + why);
    }

    private static JsonObject flags(boolean logout, boolean verified) {
        JsonObject o = new JsonObject();
        o.addProperty("logout", logout);
        o.addProperty("verified", verified);
        return o;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }
}
