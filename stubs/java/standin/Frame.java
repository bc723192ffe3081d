/*
 * Stand-in for the app's backend, for tests and the start command: encodes and decodes the values of
 * the binary TCP protocol (little-endian integers and floats, strings as a uint16 byte count and
 * UTF-8 bytes) and builds answer frames.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class Frame {

    private final ByteArrayOutputStream _out = new ByteArrayOutputStream();
    private int _count;

    /** Answer header: u8 code, i16 localId, i32 size of the whole frame, i8 state. */
    static byte[] answer(int code, int localId, int state, Frame body) {
        Frame frame = new Frame().i8(code).i16(localId).i32(8 + body._out.size()).i8(state);
        frame._out.write(body._out.toByteArray(), 0, body._out.size());
        return frame._out.toByteArray();
    }

    static String str(ByteBuffer in) {
        byte[] bytes = new byte[in.getShort() & 0xFFFF];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    Frame i8(int value) {
        _out.write(value);
        return this;
    }

    Frame i16(int value) {
        return i8(value).i8(value >> 8);
    }

    Frame i32(int value) {
        return i16(value).i16(value >> 16);
    }

    Frame i64(long value) {
        return i32((int) value).i32((int) (value >> 32));
    }

    Frame f32(double value) {
        return i32(Float.floatToIntBits((float) value));
    }

    Frame str(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        i16(bytes.length);
        _out.write(bytes, 0, bytes.length);
        return this;
    }

    /** Appends another frame's bytes and adds its item count to this one's. */
    Frame add(Frame items) {
        _out.write(items._out.toByteArray(), 0, items._out.size());
        _count += items._count;
        return this;
    }

    /** Counts one more item written, for lists whose count goes before them. */
    Frame item() {
        _count++;
        return this;
    }

    int count() {
        return _count;
    }
}
