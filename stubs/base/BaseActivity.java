/*
 * Stand-in for the Flutter activity that hosts the engine. Its messenger is in-process: a map from
 * channel name to handler, so Dart's side of a run or a test talks to it directly. On create it
 * opens the engine's own flutter/deferredcomponent channel, then lets the app configure the engine.
 */
package base;

import android.app.Activity;
import android.os.Bundle;

import ble.gatt.handler.DeferredComponentHandler;
import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity {
  public final BinaryMessenger messenger =
      new BinaryMessenger() {
        private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
          BinaryMessageHandler handler = handlers.get(channel);
          if (handler != null) {
            handler.onMessage(message, callback);
          } else if (callback != null) {
            callback.reply(null);
          }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
          handlers.put(channel, handler);
        }
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    new DeferredComponentHandler(messenger);
    configureFlutterEngine(messenger);
  }

  public void configureFlutterEngine(BinaryMessenger messenger) {}
}
