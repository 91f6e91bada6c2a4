/*
 * Parses a serialized preference map from a stream, wrapping protobuf parse failures in
 * DataStore's CorruptionException.
 */
package app.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto.PreferenceMap
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import java.io.InputStream

abstract class PreferencesSerializer {
    companion object ProtoParser {
        fun readFrom(input: InputStream): PreferenceMap {
            try {
                val preferences = PreferenceMap.parseFrom(input)
                return preferences
            } catch (exception: InvalidProtocolBufferException) {
                // Wrapping lets DataStore pass the failure to a ReplaceFileCorruptionHandler;
                // other IO errors are not caught and pass through unchanged.
                throw CorruptionException("Unable to parse preferences proto.", exception)
            }
        }
    }
}
