/*
 * Gson-filled holder of three interstitial delays, read from a JSON list by parseJson.
 */
package com.alvilix.models

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Ad delays from the ads-timer server; a field missing from the JSON stays null.
 */
class AdsTimeModel {
    var interstitialFailedDelay: Int? = null
    var interstitialFirstAdDelay: Int? = null
    var interstitialAdDelay: Int? = null

    companion object {
        /**
         * The JSON is a list of these objects.
         */
        fun parseJson(json: String): List<AdsTimeModel> {
            // The anonymous TypeToken keeps the element type, so Gson builds AdsTimeModel objects
            // rather than generic maps.
            return Gson().fromJson(json, object : TypeToken<List<AdsTimeModel>>() {}.type)
        }
    }
}
