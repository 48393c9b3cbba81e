/*
 * Keeps one process-wide tracker that turns each behaviour event into a map and hands it to a
 * ReportQueue bound to the api/behavior/user path. Callers get the shared instance from
 * getInstance and pass a Context to the queue through init. trackBehavior then adds events to that
 * queue, and flushPendingBehaviors asks the queue to send what it holds.
 */
package com.garlenor.nanshanbbx.utils

import android.content.Context
import com.garlenor.nanshanbbx.api.service.ReportQueue

/** 用户行为上报：排队并发送到后端 api/behavior/user */
class UserBehaviorTracker private constructor() {

    enum class TriggerPoint { USER_INFO_PREAD_PAGE2 }

    enum class BehaviorModule { OTHER }

    enum class BehaviorType { USER_INTO }

    enum class BehaviorTargetType { PAGE }

    private val queue = ReportQueue("api/behavior/user", TAG)

    fun init(context: Context) {
        queue.init(context)
    }

    fun trackBehavior(
        triggerPoint: TriggerPoint,
        module: BehaviorModule,
        behaviorType: BehaviorType,
        targetName: String?,
        targetType: BehaviorTargetType,
        scene: String?,
        description: String?,
        targetId: String?,
        duration: Long?,
        amount: Double?,
        extra: Map<String, Any?>?
    ) {
        // Enums are stored by name and nullable arguments go in as null values, so every report
        // carries all eleven keys.
        queue.add(
            mapOf(
                "triggerPoint" to triggerPoint.name, "module" to module.name, "behaviorType" to behaviorType.name,
                "targetName" to targetName, "targetType" to targetType.name, "scene" to scene,
                "description" to description, "targetId" to targetId, "duration" to duration,
                "amount" to amount, "extra" to extra
            )
        )
    }

    fun flushPendingBehaviors() {
        queue.flush()
    }

    companion object {
        private const val TAG = "UserBehaviorTracker"
        /**
         * Created once with the companion, so each getInstance call returns this object and all
         * callers share one queue.
         */
        private val sharedInstance = UserBehaviorTracker()

        fun getInstance(): UserBehaviorTracker = sharedInstance
    }
}
