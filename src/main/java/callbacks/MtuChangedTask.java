/*
 * Tells Dart the MTU that a central agreed on.
 */
package callbacks;

import ble.gatt.handler.PeripheralManager;

public final class MtuChangedTask implements Runnable {
  private final PeripheralManager manager;
  private final String address;
  private final int mtu;
  public final int variant;

  public MtuChangedTask(PeripheralManager manager, String address, int mtu, int variant) {
    this.manager = manager;
    this.address = address;
    this.mtu = mtu;
    this.variant = variant;
  }

  @Override
  public void run() {
    // One message is sent per change, so Dart sees every agreed MTU in order, for example
    // [address, 185] then [address, 247], while mtuSizes keeps only the latest.
    manager.send("onMtuChange", address, mtu);
  }
}
