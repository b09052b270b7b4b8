/*
 * Gson deserializer that builds DistributionPermissions from a JSON integer and uses 0 when no
 * element is passed.
 */
package ecm2.android.API.CallManager.Parsing

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import ecm2.android.API.CallManager.Types.DistributionPermissions
import java.lang.reflect.Type

class DistributionPermissionsDeserializer : JsonDeserializer<DistributionPermissions> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DistributionPermissions {
        // A non-numeric element makes asInt throw; only a null reference falls back to 0.
        return DistributionPermissions(json?.asInt ?: 0)
    }
}
