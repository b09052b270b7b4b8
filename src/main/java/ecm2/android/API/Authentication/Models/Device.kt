/*
 * Device record: id, token, identifier and operating system may be null, while type and appVersion
 * are required.
 */
package ecm2.android.API.Authentication.Models

import ecm2.android.API.Authentication.Types.DeviceType

import java.util.UUID

data class Device (
    val id: UUID?,
    val type: DeviceType,
    val token: String?,
    val identifier: String?,
    val operatingSystem: String?,
    val appVersion: String
)
