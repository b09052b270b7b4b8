package ecm2.android.API

/**
 * Custom Error used for determining registration API call failures to the ECM2 servers
 */
class RegistrationError : Throwable()
