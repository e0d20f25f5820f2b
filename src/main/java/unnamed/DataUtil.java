/*
 * Decodes base64 text into bytes: each alphabet character adds six bits to an accumulator, and
 * whenever eight or more are held, the top byte goes to the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Text-encoded data (base64) helpers. */
public final class DataUtil {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** Decodes base64 text into the stream; padding and other characters are skipped. */
    public static void decode(String text, OutputStream out) {
        int bits = 0;
        int count = 0;
        try {
            for (int i = 0; i < text.length(); i++) {
                int value = ALPHABET.indexOf(text.charAt(i));
                if (value >= 0) {
                    bits = (bits << 6) | value;
                    count += 6;
                    if (count >= 8) {
                        count -= 8;
                        // write keeps only the low eight bits, so older bits never need clearing;
                        // for example, 19 then 22 give bits 1238 and count 4, and 1238 >> 4 writes
                        // 77.
                        out.write(bits >> count);
                    }
                }
            }
        } catch (IOException e) {
        }
    }
}
