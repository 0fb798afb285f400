/*
 * Single-method callback that receives a CustomDialogBuilder as its result.
 */
package app.command;

import dialog.CustomDialogBuilder;

public interface ResultListener {
    void onResult(CustomDialogBuilder customDialogBuilder);
}
