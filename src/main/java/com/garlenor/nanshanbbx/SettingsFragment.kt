/*
 * Shows the user's UID, the app version, and a button that asks MainActivity to open the store
 * debug page. The UID is first read from the user_info preferences when the view is created. It is
 * then replaced whenever a USER_INFO_UPDATED broadcast arrives. The receiver is registered in
 * onViewCreated and unregistered in onDestroyView, so it lives only as long as the view.
 */
package com.garlenor.nanshanbbx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/** 设置 Tab：用户 UID（随 USER_INFO_UPDATED 广播更新）、版本号、调试入口 */
class SettingsFragment : Fragment() {

    /**
     * Nullable and cleared in onDestroyView, so a broadcast arriving without a view writes nothing
     * and the old view is not held.
     */
    private var tvUserUid: TextView? = null

    private val userInfoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra or intent gives null, which showUid displays as not logged in.
            val uid = intent?.getStringExtra("user_uid")
            Log.d(TAG, "收到用户信息更新：$uid")
            showUid(uid)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()
        tvUserUid = view.findViewById(R.id.tv_user_uid)
        showUid(ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_uid", null))

        // versionName can be null, and it is then displayed as a dash.
        val versionName = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
        view.findViewById<TextView>(R.id.tv_version_name).text = versionName ?: "-"

        view.findViewById<View>(R.id.button).setOnClickListener {
            (activity as MainActivity).switchToStoreCsjWithDebug()
        }

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(
            ctx, userInfoReceiver, IntentFilter(ACTION_USER_INFO_UPDATED), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    private fun showUid(uid: String?) {
        // Null and empty are both treated as not logged in.
        tvUserUid?.text = if (uid.isNullOrEmpty()) "UID：未登录" else "UID：$uid"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().unregisterReceiver(userInfoReceiver)
        tvUserUid = null
    }

    companion object {
        private const val TAG = "SettingsFragment"
        private const val ACTION_USER_INFO_UPDATED = "com.garlenor.nanshanbbx.USER_INFO_UPDATED"
    }
}
