/*
 * Groups the game's bus events as nested data classes, so events with equal fields are equal and
 * each class is listened for separately through RxBus.listen.
 */
package com.alvilix.events

class RxEvent {
    data class AppPurchaseEvent(val name: String)
    data class SoundEvent(val sound: Int)
    data class TrainSoundEvent(val on: Boolean)
    data class SoundHintEvent(val on: Boolean)
    data class ImageHintEvent(val hint: Boolean)
    data class FontEvent(val font: String)
    data class VideoAdEvent(val show: Boolean)
    data class StartInAppEvent(val start: Boolean)
    data class LevelUnlockedEvent(val level: Int)
    data class VolumeEvent(val volume: Int)
}
