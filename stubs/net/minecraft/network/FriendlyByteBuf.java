// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** A packet's bytes: strings are written with their length and refused past their maximum. */
public class FriendlyByteBuf {

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int readIndex;

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        checkLength(text, maxLength);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // This stub prefixes each string with a fixed four-byte length, unlike Minecraft, which
        // writes the byte length as a VarInt.
        written.writeBytes(ByteBuffer.allocate(4).putInt(bytes.length).array());
        written.writeBytes(bytes);
        return this;
    }

    public String readUtf(int maxLength) {
        ByteBuffer in = ByteBuffer.wrap(written.toByteArray()).position(readIndex);
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        readIndex = in.position();
        String text = new String(bytes, StandardCharsets.UTF_8);
        checkLength(text, maxLength);
        return text;
    }

    private static void checkLength(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException(
                    "String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
    }
}
