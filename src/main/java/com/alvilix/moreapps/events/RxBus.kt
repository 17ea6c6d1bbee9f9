/*
 * Forwards every event to com.alvilix.events.RxBus, so app-wide listeners receive it.
 */
package com.alvilix.moreapps.events

/**
 * The more-apps screens publish their events on the app's bus.
 */
object RxBus {
    fun publish(event: Any) {
        com.alvilix.events.RxBus.publish(event)
    }
}
