/*
 * Forwards straight to MainActivity and finishes without setting a layout. A failed start is tried
 * once more, and the activity finishes even if both attempts fail.
 */
package com.garlenor.nanshanbbx

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * 简单启动Activity，直接跳转到MainActivity
 */
class SimpleLaunchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Finishing after the start removes this activity from the back stack.
        try {
            val mainIntent = Intent(this, MainActivity::class.java)
            startActivity(mainIntent)
            finish()
        } catch (e: Exception) {
            // 失败时重试一次
            try {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } catch (e2: Exception) {
                // 最终容错
                finish()
            }
        }
    }
}
