/*
 * Builds SideMenuViewModel from the fragment's account argument and drawerHost, and builds any
 * other ViewModel class through its no-argument constructor. It throws IllegalArgumentException
 * when the arguments or the account are missing. The fragment's onCreate catches that and finishes
 * the activity.
 */
package app.mail

import android.os.Build
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Factory
import net.daum.android.mail.legacy.model.Account
import java.io.Serializable

class SideMenuViewModelFactory(private val fragment: SideMenuFragment) : Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SideMenuViewModel::class.java)) {
            val arguments: Bundle? = fragment.getArguments()
            if (arguments != null) {
                val account: Serializable?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    account = ArgumentAccessor.getAccountArg(arguments)
                } else {
                    // The pre-API-33 path uses the same "account" key as the fragment's onCreate.
                    account = arguments.getSerializable("account") as? Account
                }
                val acc = account as Account?
                if (acc != null) {
                    return SideMenuViewModel(acc, fragment.drawerHost) as T
                }
            }
            // This is reached when the arguments are null or hold no Account.
            throw IllegalArgumentException()
        } else {
            // Other classes need a public no-argument constructor; otherwise getConstructor throws
            // NoSuchMethodException.
            val newInstance = modelClass.getConstructor().newInstance()
            return newInstance as T
        }
    }
}
