package com.norralix.wxfeed.entity

/**
 * The reports loaded for one station code, as HTML. A report the service has none of is "".
 */
data class WxData(
    val code: String,
    val metar: String,
    val taf: String,
    val decoded: String
)
