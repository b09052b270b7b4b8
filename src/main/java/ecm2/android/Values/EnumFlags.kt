/*
 * Wraps an Int bitmask and tests IntEnum flags against it: a flag is present when all of its bits
 * are set in value.
 */
package ecm2.android.Values

abstract class EnumFlags<T>(val value: Int) where T : Enum<T>, T : IntEnum {
    operator fun contains(flag: T): Boolean {
        // A zero mask contains nothing, even a flag whose own value is 0.
        return value != 0 && (value and flag.value) == flag.value
    }

    fun containsAny(vararg flags: T): Boolean {
        for (flag in flags) {
            if (this.contains(flag)) {
                return true
            }
        }
        return false
    }

    fun containsAll(flags: Array<T>): Boolean {
        for (flag in flags) {
            if (!this.contains(flag)) {
                return false
            }
        }
        return true
    }
}
