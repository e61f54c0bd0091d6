/*
 * Gates the app on privacy consent: a stored consent flag sends returning users straight to
 * MainActivity, otherwise the consent layout is shown. Agreeing saves the flag, calls
 * onPrivacyConsentGranted on MyApplication, then opens the main screen. Disagreeing closes the
 * task without saving anything, so the screen appears again on the next launch.
 */
package com.garlenor.niukoumanyou

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.garlenor.niukoumanyou.databinding.ActivityPrivacyConsentBinding

/**
 * 隐私政策同意页（启动页）：已同意时直接进入主页
 */
class PrivacyConsentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("privacy_prefs", MODE_PRIVATE)
        if (prefs.getBoolean("privacy_consent", false)) {
            // The layout is never inflated on this path, and onPrivacyConsentGranted is not called
            // from here.
            openMain()
            return
        }
        val binding = ActivityPrivacyConsentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnAgree.setOnClickListener {
            Log.i(TAG, "用户同意隐私政策")
            prefs.edit().putBoolean("privacy_consent", true).apply()
            (application as MyApplication).onPrivacyConsentGranted()
            openMain()
        }
        binding.btnDisagree.setOnClickListener {
            Log.i(TAG, "用户不同意隐私政策，退出应用")
            finishAffinity()
        }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }

    companion object {
        private const val TAG = "PrivacyConsentActivity"
    }
}
