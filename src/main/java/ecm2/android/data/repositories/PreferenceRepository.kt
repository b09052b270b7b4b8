/*
 * Exposes typed properties over the app's default SharedPreferences, each bound to a stored key
 * name in Key. Getters read storage on every access. Setters write through edit, so a read
 * straight after a write already sees the new value. Setting a String property to null removes its
 * key, and isUserRegistered is derived from userAccount.
 */
package ecm2.android.data.repositories

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class PreferenceRepository(val context: Context) {

    /**
     * This is a getter and not a stored field, so the preferences are looked up through context on
     * every access.
     */
    private val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)

    private fun edit(action: SharedPreferences.Editor.() -> Unit) {
        with(preferences.edit()) {
            action()
            // apply updates the in-memory values at once and writes to disk in the background,
            // without reporting failure.
            apply()
        }
    }

    // region Properties

    var isAppRunning: Boolean
        get() = preferences.getBoolean(Key.isAppRunning.value, true)
        set(value) = update(Key.isAppRunning, value)

    var shouldRunOnce: Boolean
        get() = preferences.getBoolean(Key.shouldRunOnce.value, false)
        set(value) = update(Key.shouldRunOnce, value)

    var shouldQuitApp: Boolean
        get() = preferences.getBoolean(Key.shouldQuitApp.value, false)
        set(value) = update(Key.shouldQuitApp, value)

    var showIncidentListView: Boolean
        get() = preferences.getBoolean(Key.showIncidentListView.value, false)
        set(value) = update(Key.showIncidentListView, value)

    var isNewAlert: Boolean
        get() = preferences.getBoolean(Key.isNewAlert.value, false)
        set(value) = update(Key.isNewAlert, value)

    var shouldWakeScreen: Boolean
        get() = preferences.getBoolean(Key.shouldWakeScreen.value, false)
        set(value) = update(Key.shouldWakeScreen, value)

    var pushToken: String?
        get() = preferences.getString(Key.pushToken.value, null)
        set(value) = updateOrRemoveIfNull(Key.pushToken, value)

    /**
     * A blank string, not only null, counts as unregistered in isUserRegistered.
     */
    var userAccount: String?
        get() = preferences.getString(Key.userAccount.value, null)
        set(value) = updateOrRemoveIfNull(Key.userAccount, value)

    // endregion

    // region Boolean Properties

    val isUserRegistered: Boolean
        get() = !userAccount.isNullOrBlank()

    // endregion

    // region Internal Functions

    private fun updateOrRemoveIfNull(key: Key, value: String?) {
        edit {
            // putString returns the editor, which is never null, so remove runs only when value is
            // null. The getter then falls back to its null default.
            value?.let { putString(key.value, it) } ?: remove(key.value)
        }
    }

    private fun update(key: Key, value: Boolean) = edit {
        putBoolean(key.value, value)
    }

    // endregion

    // region Internal Enumerations

    enum class Key(val value: String) {
        /**
         * These strings are the names under which values are saved. Renaming one leaves existing
         * saved values under the old name, and this property then reads its default.
         */
        isAppRunning("running"),
        shouldRunOnce("once"),
        shouldQuitApp("quit"),
        showIncidentListView("List_View"),
        isNewAlert("new_alert"),
        shouldWakeScreen("notification_wake_off"),
        pushToken("reg_id"),
        userAccount("reg_acnt")
    }

    // endregion
}
