/*
 * Removes the stored last-login account through AccountStorage, under its mutex.
 */
package account2

class ClearAccountLambda {

    suspend operator fun invoke() {
        // clear
        AccountStorage.clearAccount()
    }
}
