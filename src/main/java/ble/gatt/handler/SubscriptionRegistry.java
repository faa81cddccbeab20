/*
 * Notification and indication subscriptions: device address to the set of characteristic UUIDs.
 */
package ble.gatt.handler;

import java.util.HashMap;

public final class SubscriptionRegistry {
  public static final HashMap subscriptions = new HashMap();
}
