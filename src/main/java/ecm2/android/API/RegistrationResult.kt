package ecm2.android.API

/**
 * Enum used to determine the success of a registration API call to the ECM2 servers
 */
enum class RegistrationResult {
    Success, // indicates that registration was successful
    /**
     * Failure is a rejected registration; Error means the request itself failed.
     */
    Failure, // indicates that the user registration is invalid
    Error    // indicates that an error arose while registering
}
