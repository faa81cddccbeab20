/*
 * Stand-in for the Flutter engine's BasicMessageChannel: messages on one name, through a codec.
 */
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
  private final BinaryMessenger messenger;
  private final String name;
  private final MessageCodec<T> codec;

  public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
    this.messenger = messenger;
    this.name = name;
    this.codec = codec;
  }

  /**
   * A null handler is wrapped here, not cleared as in Flutter, so a later message throws.
   */
  public void setMessageHandler(MessageHandler<T> handler) {
    messenger.setMessageHandler(
        name,
        (message, reply) ->
            handler.onMessage(
                codec.decodeMessage(message), value -> reply.reply(codec.encodeMessage(value))));
  }

  public void send(T message) {
    messenger.send(name, codec.encodeMessage(message), null);
  }

  public interface MessageHandler<T> {
    void onMessage(T message, Reply<T> reply);
  }

  public interface Reply<T> {
    void reply(T reply);
  }
}
