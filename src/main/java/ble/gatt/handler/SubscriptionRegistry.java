/*
 * Notification and indication subscriptions: device address to the set of characteristic UUIDs.
 */
package ble.gatt.handler;

import java.util.HashMap;
import java.util.Set;

public final class SubscriptionRegistry {
  public static final HashMap<String, Set<String>> subscriptions = new HashMap<>();
}
