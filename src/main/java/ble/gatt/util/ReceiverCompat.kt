/*
 * Registers receivers for the app's own broadcasts, not exported (API 33 and later).
 */
package ble.gatt.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

object ReceiverCompat {
    fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) =
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
}
