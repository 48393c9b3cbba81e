/*
 * Loads a remote image into a full-screen ImageView with Glide, center-cropped, showing a bundled
 * background while loading or when the load fails.
 */
package com.garlenor.nanshanbbx.utils

import android.app.Activity
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.garlenor.nanshanbbx.R

object ImageLoaderUtils {
    private const val TAG = "ImageLoaderUtils"

    /**
     * 加载全屏背景图，加载中和失败时显示默认背景
     */
    fun loadBackgroundImage(activity: Activity, url: String, imageView: ImageView) {
        // Glide.with throws for a destroyed Activity, so closing or closed pages return before the
        // call.
        if (activity.isFinishing || activity.isDestroyed) {
            Log.w(TAG, "页面已关闭，跳过加载背景图")
            return
        }
        Log.d(TAG, "加载背景图: $url")
        Glide.with(activity)
            .load(url)
            .centerCrop()
            .placeholder(R.drawable.ads_bg6)
            .error(R.drawable.ads_bg6)
            .into(imageView)
    }
}
