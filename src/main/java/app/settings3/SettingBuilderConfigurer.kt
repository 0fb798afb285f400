/*
 * Preset dialog configurers. When invoked with a CustomDialogBuilder, each one sets the builder's
 * custom dismiss listener to a WidgetDismissListener: number 3 for kind 0, and 4 for any other
 * kind.
 */
package app.settings3

import dialog.CustomDialogBuilder
import mail.widget2.WidgetDismissListener

class SettingBuilderConfigurer(private val kind: Int) : Function1<CustomDialogBuilder, Unit> {
    companion object {
        /**
         * Shared instances that SettingClickListener passes to the password-on and fingerprint
         * confirm dialogs.
         */
        val PREVIEW_OFF_WARN: SettingBuilderConfigurer = SettingBuilderConfigurer(0)
        val FINGERPRINT_ADD_WARN: SettingBuilderConfigurer = SettingBuilderConfigurer(1)
    }
    override fun invoke(configuration: CustomDialogBuilder) {
        when(kind){
            0 -> {
                configuration.dialogTypeCustomDismissListener = WidgetDismissListener(3)
            }
            else -> {
                configuration.dialogTypeCustomDismissListener = WidgetDismissListener(4)
            }
        }

    }

}
