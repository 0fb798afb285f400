/*
 * Contract a command implements: action does the work, undoAction reverses it, other methods
 * describe it to runners.
 */
package net.daum.android.solmail.command.base;

import android.content.Context;
import android.os.Bundle;

public interface Command<T> {

    public T action(Context c, Bundle args) throws Throwable;

    public String getScheme();

    public T undoAction(Context c, Bundle args);

    public String getCommandName();

    public boolean canUndo();

    public boolean needProceduralExecution();
}
