// Stand-in for the host: a packet buffer with VarInts (7 bits a byte) and booleans.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] bytes;
    private int readIndex;

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            written.write(value & 0x7F | 0x80);
            value >>>= 7;
        }
        written.write(value);
    }

    public void writeBoolean(boolean value) {
        written.write(value ? 1 : 0);
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        int b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    /**
     * Copied once, so writes after the first read stay unseen, unlike the real buffer.
     */
    private int readByte() {
        if (bytes == null) {
            bytes = written.toByteArray();
        }
        return bytes[readIndex++] & 0xFF;
    }
}
