package ai.ixnevio.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * A SHA-256 digest of a text, in lower-case hex, so the same text gives the same hash on every
 * machine.
 */
public final class HashContent {

    private final String hash;

    private HashContent(String hash) {
        this.hash = hash;
    }

    public static HashContent hash(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return new HashContent(HexFormat.of().formatHex(
                    digest.digest(content.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getHash() {
        return hash;
    }
}
