package updatesource

/**
 * The store that an update check asks.
 */
enum class StoreType {
    GOOGLE_PLAY
}
