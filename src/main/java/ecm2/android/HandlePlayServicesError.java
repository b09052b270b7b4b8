package ecm2.android;

/**
 * Handles a Google Play Services failure, given its status code.
 */
public interface HandlePlayServicesError {
    /**
     * Implementers choose how to react. The interface keeps no state.
     */
    void handleGooglePlayServices(int statusCode);
}
