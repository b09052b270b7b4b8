/*
 * Builds the shared API, notification and audio services once per process, from the application
 * context, in Application.onCreate, which Android runs before creating any activity, service or
 * receiver.
 */
package ecm2.android

import androidx.multidex.MultiDexApplication

import ecm2.android.API.ECM2APIService
import ecm2.android.Audio.ECM2AudioService
import ecm2.android.Notifications.ECM2NotificationService

class App: MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()

        ECM2APIService.buildShared(applicationContext)
        ECM2NotificationService.buildShared(applicationContext)
        ECM2AudioService.buildShared(applicationContext)
    }
}
