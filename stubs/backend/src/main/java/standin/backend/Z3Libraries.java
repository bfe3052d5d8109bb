// Stand-in for the vendor's Ixnevio backend and its library storage (not available here): serves libz3 and
// libz3java for the asked OS/architecture from the native libraries inside the tools.aqua:z3-turnkey jar,
// with their MD5 (Base64 of the digest) as storage metadata and checksum answers.
package standin.backend;

import com.google.gson.JsonObject;
import standin.backend.BackendStandIn.Reply;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Z3Libraries {
    /** Value of the plugin's bundle key z3_gcp_library_folder (the storage bucket of GCP_STORAGE_URL). */
    static final String FOLDER = "z3";
    /** Plugin OS name -> [turnkey folder, file extension]. */
    private static final Map<String, String[]> OS = Map.of(
            "linux", new String[]{"linux", ".so"}, "mac", new String[]{"osx", ".dylib"}, "win", new String[]{"windows", ".dll"});
    private final Map<String, String> md5 = new ConcurrentHashMap<>();

    // GCP_STORAGE_URL / GCP_METADATA_URL: <folder>/<object>, object = os%2F[arch%2F]name.ext (e.g. linux%2Flibz3.so).
    Reply storageObject(String rawFolderAndObject, boolean metadata) throws IOException {
        int slash = rawFolderAndObject.indexOf('/');
        String folder = slash < 0 ? rawFolderAndObject : BackendStandIn.decode(rawFolderAndObject.substring(0, slash));
        String object = slash < 0 ? "" : BackendStandIn.decode(rawFolderAndObject.substring(slash + 1));
        if (!folder.equals(FOLDER)) return notFound("no such bucket: " + folder);
        String[] parts = object.split("/");
        String os = parts[0], file = parts[parts.length - 1], arch = parts.length == 3 ? parts[1] : null;
        String[] osDir = OS.get(os);
        if (parts.length < 2 || parts.length > 3 || osDir == null || !file.endsWith(osDir[1])) return notFound("no such object: " + object);
        String resource = resource(os, arch, file.substring(0, file.length() - osDir[1].length()));
        if (resource == null) return notFound("no such object: " + object);
        if (!metadata) return bytes(resource);
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "storage#object");
        answer.addProperty("bucket", folder);
        answer.addProperty("name", object);
        answer.addProperty("contentType", "application/octet-stream");
        answer.addProperty("md5Hash", md5(resource));
        return Reply.json(200, answer, "metadata of " + resource + " md5 " + answer.get("md5Hash").getAsString());
    }

    // Z3_DOWNLOAD_URL {0}=download|checksum ?os=&name=[&arch=]
    Reply download(Map<String, String> query, boolean checksum) throws IOException {
        String resource = resource(query.getOrDefault("os", ""), query.get("arch"), query.getOrDefault("name", ""));
        if (resource == null) return notFound("no Z3 library for " + query);
        if (!checksum) return bytes(resource);
        JsonObject answer = new JsonObject();
        answer.addProperty("md5Hash", md5(resource));
        return Reply.json(200, answer, "checksum of " + resource + " " + answer.get("md5Hash").getAsString());
    }

    /** Resource path inside the z3-turnkey jar, or null if it has no such library. */
    private static String resource(String os, String arch, String name) {
        String[] osDir = OS.get(os);
        if (osDir == null || !(name.equals("libz3") || name.equals("libz3java"))) return null;
        String a = arch == null || arch.isEmpty() ? "amd64" : switch (arch.toLowerCase(Locale.ROOT)) {
            case "aarch64", "arm64" -> "aarch64";
            case "x86_64", "amd64", "x64" -> "amd64";
            case "x86", "i386", "i686" -> "x86";
            default -> arch;
        };
        String path = "com/microsoft/z3/" + osDir[0] + "/" + a + "/" + name + osDir[1];
        return Z3Libraries.class.getClassLoader().getResource(path) == null ? null : path;
    }

    private static Reply bytes(String resource) throws IOException {
        try (InputStream in = Z3Libraries.class.getClassLoader().getResourceAsStream(resource)) {
            byte[] data = in.readAllBytes();
            return new Reply(200, "application/octet-stream", data, Map.of(), resource + " (" + data.length + " bytes)");
        }
    }

    private String md5(String resource) throws IOException {
        String known = md5.get(resource);
        if (known != null) return known;
        try (DigestInputStream in = new DigestInputStream(
                Z3Libraries.class.getClassLoader().getResourceAsStream(resource), MessageDigest.getInstance("MD5"))) {
            in.transferTo(OutputStream.nullOutputStream());
            String hash = Base64.getEncoder().encodeToString(in.getMessageDigest().digest());
            md5.put(resource, hash);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply notFound(String why) {
        return Reply.json(404, Reply.message(why), why);
    }
}
