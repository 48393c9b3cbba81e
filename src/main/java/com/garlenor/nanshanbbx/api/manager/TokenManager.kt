/*
 * Persists the login token in a private SharedPreferences file; instances hold no state of their
 * own, so every instance built from any Context reads and writes the same stored value.
 */
package com.garlenor.nanshanbbx.api.manager

import android.content.Context

/** 登录 token 保存在 SharedPreferences（auth_prefs） */
class TokenManager private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Returns null until saveToken has been called at least once.
     */
    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    fun saveToken(token: String) {
        // apply writes to disk asynchronously, but reads through prefs see the new token at once.
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    companion object {
        private const val PREFS = "auth_prefs"
        private const val KEY_TOKEN = "token"

        // 状态都在 prefs 里，实例很轻，每次按传入的 Context 取
        fun getInstance(context: Context) = TokenManager(context)
    }
}
