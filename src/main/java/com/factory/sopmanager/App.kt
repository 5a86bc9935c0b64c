/*
 * Sets up the preferences store when the process starts, then applies the saved dark-mode choice
 * as the app-wide night mode.
 */
package com.factory.sopmanager

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.factory.sopmanager.util.PrefsManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must run before any PrefsManager read, including the dark-mode check below.
        PrefsManager.init(this)
        // Apply saved dark mode preference
        AppCompatDelegate.setDefaultNightMode(
            if (PrefsManager.isDarkMode()) AppCompatDelegate.MODE_NIGHT_YES
            else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}
