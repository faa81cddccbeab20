/*
 * Stand-in for the Flutter engine's BinaryMessenger (the engine is not served by any registry
 * here): only the members that this project and its start call.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
  void send(String channel, ByteBuffer message, BinaryReply callback);

  void setMessageHandler(String channel, BinaryMessageHandler handler);

  interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
  }

  interface BinaryReply {
    void reply(ByteBuffer reply);
  }

  interface TaskQueue {}
}
