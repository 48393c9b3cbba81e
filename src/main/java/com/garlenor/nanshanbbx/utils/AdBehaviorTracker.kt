/*
 * Wraps one process-wide report queue for ad behavior: track adds to it, and init and
 * flushPendingBehaviors both trigger a send. Records tracked before init stay queued until init
 * supplies a context.
 */
package com.garlenor.nanshanbbx.utils

import android.content.Context
import com.garlenor.nanshanbbx.api.service.ReportQueue

/** 广告行为上报：接收 AdBehaviorReporter 的记录，排队并发送到后端 api/behavior/ad */
class AdBehaviorTracker private constructor() {
    private val queue = ReportQueue("api/behavior/ad", TAG)

    fun init(context: Context) {
        queue.init(context)
    }

    fun track(report: Map<String, Any?>) {
        queue.add(report)
    }

    fun flushPendingBehaviors() {
        queue.flush()
    }

    companion object {
        private const val TAG = "AdBehaviorTracker"
        /**
         * Created once with the companion; getInstance is JvmStatic so Java callers reach it
         * without going through Companion.
         */
        private val sharedInstance = AdBehaviorTracker()

        @JvmStatic
        fun getInstance(): AdBehaviorTracker = sharedInstance
    }
}
