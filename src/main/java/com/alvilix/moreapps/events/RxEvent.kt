/*
 * Namespace for the more-apps event, a data class compared by its name.
 */
package com.alvilix.moreapps.events

class RxEvent {
    data class AppClickEvent(val name: String)
}
