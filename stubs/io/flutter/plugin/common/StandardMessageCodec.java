/*
 * Stand-in for the Flutter engine's StandardMessageCodec. Plain: values travel as Java object
 * streams over the buffer, so both ends must be in this process.
 */
package io.flutter.plugin.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

/**
 * Uses Java serialization, so any Serializable value encodes, unlike Flutter's codec, which writes
 * its own binary format and rejects non-standard types.
 */
public class StandardMessageCodec implements MessageCodec<Object> {
  public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

  public StandardMessageCodec() {}

  @Override
  public ByteBuffer encodeMessage(Object message) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(message);
    } catch (IOException e) {
      throw new IllegalArgumentException("Unsupported value: " + message, e);
    }
    return ByteBuffer.wrap(bytes.toByteArray());
  }

  @Override
  public Object decodeMessage(ByteBuffer message) {
    if (message == null) return null;
    byte[] bytes = new byte[message.remaining()];
    message.get(bytes);
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
      return in.readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new IllegalArgumentException("Message corrupted", e);
    }
  }
}
