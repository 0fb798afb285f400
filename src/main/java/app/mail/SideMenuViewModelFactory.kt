package app.mail

import android.os.Build
import android.os.Bundle
import androidx.lifecycle.f1_2
import androidx.lifecycle.j1_2
import net.daum.android.mail.legacy.model.Account
import java.io.Serializable

class SideMenuViewModelFactory(private val fragment: SideMenuFragment) : j1_2 {

    override fun <T : f1_2?> a(modelClass: Class<T>): T {
        // The view model needs an Account from the fragment arguments under "account".
        if (modelClass.isAssignableFrom(SideMenuViewModel::class.java)) {
            val arguments: Bundle? = fragment.getArguments()
            if (arguments != null) {
                val account: Serializable?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    account = ArgumentAccessor.getAccountArg(arguments)
                } else {
                    account = arguments.getSerializable("account") as? Account
                }
                val acc = account as Account?
                if (acc != null) {
                    return SideMenuViewModel(acc, fragment.drawerHost) as T
                }
            }
            // Reached when there are no arguments or no Account in them. onCreate catches this and
            // finishes the activity.
            throw IllegalArgumentException()
        } else {
            val newInstance = modelClass.getConstructor().newInstance(fragment)
            return newInstance as T
        }
    }
}
