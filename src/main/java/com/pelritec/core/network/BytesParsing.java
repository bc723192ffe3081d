/*
 * Converts between little-endian byte arrays and Java numbers, floats and length-prefixed strings.
 * The reading methods decode the array given to the constructor, starting at index 0. The
 * to...Bytes methods ignore that array and build new ones from their argument, so an instance made
 * with the no-argument constructor can only write.
 */
package com.pelritec.core.network;

public class BytesParsing {

    private byte[] _bytes;

    public BytesParsing() {

    }

    public BytesParsing(byte[] bytes) {
        _bytes = bytes;
    }

    /**
     * Byte 1 is the high byte: {0x34, 0x12} gives 0x1234 = 4660, and the result is always in
     * 0..65535.
     */
    public int toUint16() {
        int value = (0x000000FF & (_bytes[1] & 0xFF)) << 8;
        value += (0x000000FF & (_bytes[0] & 0xFF));

        return value;
    }

    /**
     * When bit 15 is set, negating twice leaves the value unchanged and the short cast makes it
     * negative: {0xFE, 0xFF} gives 65534, which becomes -2.
     */
    public short toInt16() {
        int value = (0x000000FF & (_bytes[1] & 0xFF)) << 8;
        value += (0x000000FF & (_bytes[0] & 0xFF));

        if((value & (1 << 15)) > 0) {
            return (short) (((~value) + 1) * -1);
        }

        return (short)value;
    }

    public int toInt32() {
        int value = (0x000000FF & (_bytes[3] & 0xFF)) << 24;
        value |= (0x000000FF & (_bytes[2] & 0xFF)) << 16;
        value |= (0x000000FF & (_bytes[1] & 0xFF)) << 8;
        value |= (0x000000FF & (_bytes[0] & 0xFF));
        return value;
    }

    public int toUint32() {
        int value = (0x000000FF & (_bytes[3] & 0xFF)) << 24;
        value |= (0x000000FF & (_bytes[2] & 0xFF)) << 16;
        value |= (0x000000FF & (_bytes[1] & 0xFF)) << 8;
        value |= (0x000000FF & (_bytes[0] & 0xFF));
        return value;
    }

    /**
     * Eight bytes with byte 7 highest; the long masks keep each shift in long arithmetic, so
     * shifts of 32 bits and more are not lost.
     */
    public long toInt64() {
        long value = (0x000000FFL & (_bytes[7] & 0xFF)) << 56;
        value |= (0x000000FFL & (_bytes[6] & 0xFF)) << 48;
        value |= (0x000000FFL & (_bytes[5] & 0xFF)) << 40;
        value |= (0x000000FFL & (_bytes[4] & 0xFF)) << 32;
        value |= (0x000000FFL & (_bytes[3] & 0xFF)) << 24;
        value |= (0x000000FFL & (_bytes[2] & 0xFF)) << 16;
        value |= (0x000000FFL & (_bytes[1] & 0xFF)) << 8;
        value |= (0x000000FFL & (_bytes[0] & 0xFF));
        return value;
    }

    @Override
    public String toString() {
        // Decodes all of _bytes with the platform default charset.
        return new String(_bytes);
    }

    /**
     * Writes a 2-byte little-endian length and then the default-charset bytes, so "ab" becomes {2,
     * 0, 'a', 'b'}. A length above 65535 keeps only its low 16 bits in the prefix.
     */
    public byte[] toStringBytes(String text) {
        byte[] stringBytes = text.getBytes();
        byte[] sizeBytes = toInt16Bytes(stringBytes.length);
        byte[] bytes = new byte[stringBytes.length + sizeBytes.length];

        System.arraycopy(sizeBytes, 0, bytes, 0, sizeBytes.length);
        System.arraycopy(stringBytes, 0, bytes, sizeBytes.length, stringBytes.length);

        return bytes;
    }

    /**
     * Reads the first four bytes with shifts 0, 8, 16 and 24, the same byte order that
     * toFloatBytes writes.
     */
    public float toFloat() {
        int accum = 0;
        for ( int shiftBy = 0; shiftBy < 32; shiftBy += 8 ) {
            accum |= ( _bytes[shiftBy/8] & 0xff ) << shiftBy;
        }

        return Float.intBitsToFloat(accum);
    }

    public byte[] toFloatBytes(float value) {
        return toUint32Bytes(Float.floatToIntBits(value));
    }

    public byte[] toInt16Bytes(int value) {
        return new byte[] {
            (byte)(value & 0xff),
            (byte)((value >> 8) & 0xff)
        };
    }

    public byte[] toInt32Bytes(int value) {
        return new byte[] {
            (byte) (value & 0xff),
            (byte) ((value >> 8) & 0xff),
            (byte) ((value >> 16) & 0xff),
            (byte) ((value >> 24) & 0xff)
        };
    }

    /**
     * Keeps only the low 8 bits, so 300 becomes the single byte 44.
     */
    public byte[] toIntBytes(int value) {
        return new byte[] {
                (byte) (value & 0xff),
        };
    }

    public byte[] toUint32Bytes(int value) {
        return new byte[] {
                (byte) (value & 0xff),
                (byte) ((value >> 8) & 0xff),
                (byte) ((value >> 16) & 0xff),
                (byte) ((value >> 24) & 0xff)
        };
    }

}
