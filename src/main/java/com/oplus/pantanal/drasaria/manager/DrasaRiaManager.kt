package com.oplus.pantanal.drasaria.manager

import android.net.Uri
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

class DrasaRiaManager {

    /**
     * Stores a Uri in JSON as its string form and reads it back the same way.
     */
    class UriAdapter : JsonAdapter<Uri>() {
        override fun fromJson(reader: JsonReader): Uri {
            // Expects a string token. The text is passed to Uri.parse as it is.
            return Uri.parse(reader.nextString())
        }

        override fun toJson(writer: JsonWriter, value: Uri?) {
            // A null Uri is written as JSON null.
            writer.value(value?.toString())
        }

        companion object {
            val factory = JsonAdapter.Factory { type, annotations, moshi ->
                return@Factory createAdapter(type, annotations, moshi)
            }

            private fun createAdapter(
                type: Type,
                annotations: Set<Annotation>,
                moshi: Moshi
            ): JsonAdapter<*>? {
                // Only an exact Uri type matches, and annotations are ignored. Returning null lets
                // Moshi try the next factory. JSON null reads back as a null Uri.
                return if (type == Uri::class.java) {
                    UriAdapter().nullSafe()
                } else null
            }
        }
    }
}
