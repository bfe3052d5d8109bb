// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.facade;

import ai.ixnevio.core.common.util.YamlSerializer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Serialization, encryption and the engine's caches. */
public class CoreCommonFacade {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final YamlSerializer yamlSerializer = new YamlSerializer();

    CoreCommonFacade() {}

    public YamlSerializer getYamlSerializer() { return yamlSerializer; }

    /** AES-GCM with a key derived from the key text (SHA-256); Base64 of the random IV followed by the cipher text. */
    public String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(key), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not encrypt", e);
        }
    }

    /** The text encrypt produced it from; fails when the key is not the one it was encrypted with. */
    public String decrypt(String text, String key) {
        try {
            byte[] in = Base64.getDecoder().decode(text.trim());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(key), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("Could not decrypt", e);
        }
    }

    private static SecretKeySpec key(String key) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /** Forgets parsed class files. */
    public void clearClassWrapperCache() { EngineCaches.clearClassFiles(); }

    /** Forgets what was read about dependency classes (constructor parameter names). */
    public void clearMetadataExtracted() { EngineCaches.METADATA.clear(); }
}
