package app.download

/**
 * Work that needs a permission first: start runs once it is granted, onFailed when the request
 * with that code is denied.
 */
interface PermissionRequester {
    fun start()

    fun onFailed(requestCode: Int)
}
