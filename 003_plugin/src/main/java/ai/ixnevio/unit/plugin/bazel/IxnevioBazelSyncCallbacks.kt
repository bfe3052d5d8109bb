package ai.ixnevio.unit.plugin.bazel

class IxnevioBazelSyncCallbacks {

    companion object {
        private val ixnevioBazelSyncCallbacks = IxnevioBazelSyncCallbacks()

        @JvmStatic
        fun getInstance(): IxnevioBazelSyncCallbacks {
            return ixnevioBazelSyncCallbacks
        }
    }

    // Callback to be invoked when the sync is successful
    var successCallback: (() -> Unit)? = null

    // Callback to be invoked when the sync has error
    var errorCallback: (() -> Unit)? = null


    /**
     * Clears both callbacks so each registration fires at most once; the listener calls this after
     * invoking either one.
     */
    fun resetCallbacks() {
        this.successCallback = null
        this.errorCallback = null
    }
}
