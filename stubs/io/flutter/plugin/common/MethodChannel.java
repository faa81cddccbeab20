/*
 * Stand-in for the Flutter engine's MethodChannel: decodes each call that arrives on its name and
 * hands it to the handler with a Result that replies the encoded envelope; notImplemented replies
 * null.
 */
package io.flutter.plugin.common;

public final class MethodChannel {
  private final BinaryMessenger messenger;
  private final String name;
  private final StandardMethodCodec codec;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this(messenger, name, StandardMethodCodec.INSTANCE, null);
  }

  /**
   * taskQueue is ignored; Flutter's MethodChannel runs the handler on that queue.
   */
  public MethodChannel(
      BinaryMessenger messenger,
      String name,
      StandardMethodCodec codec,
      BinaryMessenger.TaskQueue taskQueue) {
    this.messenger = messenger;
    this.name = name;
    this.codec = codec;
  }

  /**
   * Unlike Flutter's, exceptions from the handler are not caught into an error reply, and a null
   * handler is not cleared.
   */
  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMessageHandler(
        name,
        (message, reply) ->
            handler.onMethodCall(
                codec.decodeMethodCall(message),
                new Result() {
                  @Override
                  public void success(Object result) {
                    reply.reply(codec.encodeSuccessEnvelope(result));
                  }

                  @Override
                  public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                  }

                  @Override
                  public void notImplemented() {
                    reply.reply(null);
                  }
                }));
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }
}
