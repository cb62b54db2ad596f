package com.quatafen.tt.modules

/**
 * Holds a start time and an end time as integers, both defaulting to zero.
 */
data class AppRunTime(
    var startTime: Int = 0,
    var endTime: Int = 0
)
