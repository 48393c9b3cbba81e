/*
 * Holds reports in a lock-guarded list and ships them as one JSON array per request. The sending
 * flag, changed only under the same lock, keeps a single batch in flight, and each success
 * triggers another flush for anything added meanwhile. The context stored by init is used only to
 * read the current token at send time.
 */
package com.garlenor.nanshanbbx.api.service

import android.content.Context
import android.util.Log
import com.garlenor.nanshanbbx.api.manager.TokenManager
import com.google.gson.JsonObject

/**
 * 行为上报队列：记录先排队，再整批发给后端；同一时间只有一个请求在发送，期间到达的记录等它成功后一起发。
 * 发送失败的放回队首，等下次 flush（保活任务会定期 flush）。init 之前只排队不发送。
 */
internal class ReportQueue(private val path: String, private val tag: String) {
    /**
     * Also serves as the lock for the sending flag.
     */
    private val pending = ArrayList<Map<String, Any?>>()
    private var sending = false
    @Volatile private var context: Context? = null

    fun init(ctx: Context) {
        context = ctx.applicationContext
        synchronized(pending) { sending = false } // 新进程（或测试里新的 Application）从头开始
        flush()
    }

    fun add(report: Map<String, Any?>) {
        synchronized(pending) {
            // Each report is copied with a time key set to the moment it was queued; a time
            // already in the report is overwritten.
            pending.add(report + ("time" to System.currentTimeMillis()))
            // Drops the oldest entry once the cap is passed, e.g. the 501st add leaves 500 with
            // the first one gone; a batch being sent is not counted.
            if (pending.size > MAX_PENDING) pending.removeAt(0)
        }
        flush()
    }

    fun flush() {
        val ctx = context ?: return
        val batch = synchronized(pending) {
            if (sending || pending.isEmpty()) return
            sending = true
            // The batch is copied out before clearing, so adds during the request land in the
            // emptied list.
            ArrayList(pending).also { pending.clear() }
        }
        ApiClient.request(path, batch, TokenManager.getInstance(ctx).getToken(), JsonObject::class.java,
            {
                Log.d(tag, "上报成功 ${batch.size} 条")
                synchronized(pending) { sending = false }
                flush()
            },
            { error ->
                Log.w(tag, "上报失败，${batch.size} 条重新排队：$error")
                synchronized(pending) {
                    // Failed reports go back in front of newer ones, keeping their original order;
                    // this re-add does no trimming, so the list can pass 500 until later adds trim
                    // it.
                    pending.addAll(0, batch)
                    sending = false
                }
            })
    }

    private companion object {
        const val MAX_PENDING = 500
    }
}
