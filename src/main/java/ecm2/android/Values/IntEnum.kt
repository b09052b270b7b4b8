package ecm2.android.Values

/** A value used to determine the raw value of an enumeration  */
interface IntEnum {
    /**
     * This is the raw integer of each case. EnumFlags tests it as a bit mask.
     */
    val value: Int
}
