// Stand-in for Minecraft's FriendlyByteBuf: a growable big-endian byte buffer with separate read and write indices.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public int readableBytes() { return writerIndex - readerIndex; }

    private void put(long value, int bytes) {
        if (writerIndex + bytes > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + bytes));
        for (int i = bytes - 1; i >= 0; i--) data[writerIndex++] = (byte) (value >>> (8 * i));
    }

    private long take(int bytes) {
        if (readableBytes() < bytes)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + bytes + ") exceeds writerIndex(" + writerIndex + ")");
        long value = 0;
        for (int i = 0; i < bytes; i++) value = (value << 8) | (data[readerIndex++] & 0xFF);
        return value;
    }

    public FriendlyByteBuf writeBoolean(boolean value) { put(value ? 1 : 0, 1); return this; }

    public boolean readBoolean() { return take(1) != 0; }

    public FriendlyByteBuf writeByte(int value) { put(value, 1); return this; }

    public byte readByte() { return (byte) take(1); }

    public FriendlyByteBuf writeInt(int value) { put(value, 4); return this; }

    public int readInt() { return (int) take(4); }

    public FriendlyByteBuf writeLong(long value) { put(value, 8); return this; }

    public long readLong() { return take(8); }

    public FriendlyByteBuf writeFloat(float value) { return writeInt(Float.floatToIntBits(value)); }

    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public FriendlyByteBuf writeDouble(double value) { return writeLong(Double.doubleToLongBits(value)); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String value) {
        // Throws IllegalArgumentException here; Minecraft throws EncoderException with this
        // message.
        if (value.length() > 32767) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max 32767)");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        // A negative or too long length throws IndexOutOfBoundsException here; Minecraft throws
        // DecoderException, and also rejects lengths above 32767 times 3 bytes before checking
        // what is readable.
        if (length < 0 || length > readableBytes()) throw new IndexOutOfBoundsException("String length " + length + " exceeds readable bytes " + readableBytes());
        String value = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return value;
    }

    /** Packed into one long as Minecraft does: x and z 26 bits each, y 12 bits. */
    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(((long) pos.getX() & 0x3FFFFFFL) << 38 | ((long) pos.getZ() & 0x3FFFFFFL) << 12 | ((long) pos.getY() & 0xFFFL));
    }

    public BlockPos readBlockPos() {
        long packed = readLong();
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        return writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }
}
