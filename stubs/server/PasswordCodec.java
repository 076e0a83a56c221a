// Stand-in for the app's backend (AppApiService): reads passwords sent in the app's NetUtils scheme.
package server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app sends its login password as Base64 of AES/CBC/NoPadding over the UTF-8 text zero-padded
 * to the block size, with the key bytes also used as the IV. The key comes from a setting
 * ({@code passwordKey}: system property jalnovan.server.passwordKey, else seed settings).
 */
public final class PasswordCodec {
    private final byte[] key;

    public PasswordCodec(String key) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    /** The plain password, or null when the text is not in the scheme. */
    public String decode(String sent) {
        if (sent == null) return null;
        try {
            byte[] data = Base64.getMimeDecoder().decode(sent.trim());
            if (data.length == 0 || data.length % 16 != 0) return null;
            Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            byte[] plain = aes.doFinal(data);
            int end = plain.length;
            while (end > 0 && plain[end - 1] == 0) end--;
            return new String(Arrays.copyOf(plain, end), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** The same scheme forwards (what the app sends for a password); for tests and tools. */
    public String encode(String plain) {
        try {
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            data = Arrays.copyOf(data, (data.length + 15) / 16 * 16);
            Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return Base64.getEncoder().encodeToString(aes.doFinal(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
