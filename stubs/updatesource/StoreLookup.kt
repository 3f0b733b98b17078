/*
 * Stand-in for the app store's version lookup, a server that can't be reached here. It answers
 * with the installed version, so there is never a newer one; only a test's own call to publish()
 * makes it answer a newer version.
 */
package updatesource

object StoreLookup {
    private var published: Long? = null

    fun publish(versionCode: Long?) {
        published = versionCode
    }

    fun latestVersionCode(store: StoreType, packageName: String, installedVersionCode: Long): Long =
        published ?: installedVersionCode
}
