/*
 * Exposes the shared SharedStateHolder instance as an interface constant.
 */
package ble.gatt.handler;

public interface ChannelProvider {
  SharedStateHolder CHANNEL_PROVIDER = SharedStateHolder.instance;
}
