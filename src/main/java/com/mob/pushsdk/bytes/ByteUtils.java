package com.mob.pushsdk.bytes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {

    public static int toUnsignedInt(byte value) {
        // Byte -1 becomes 255; results stay within 0..255.
        return 0xFF & value;
    }

    // Reads a signed big-endian short from the array, starting at offset.
    public static int readShort(byte[] data, int offset) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.position(offset);
        // Fewer than two bytes throws BufferUnderflowException.
        return byteBuffer.getShort();
    }
}
