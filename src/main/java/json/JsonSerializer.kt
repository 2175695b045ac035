/*
 * Creates a new Gson for each call, and null properties are left out.
 */
package json

import com.google.gson.Gson

/** Turns objects into JSON for the log. */
class JsonSerializer {
    fun toJson(value: Any?): String = Gson().toJson(value)
}
