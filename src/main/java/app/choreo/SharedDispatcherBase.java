/*
 * Abstract base joining BaseDispatcher with the SchedulerHook interface, with nothing declared of
 * its own.
 */
package app.choreo;

import app.mail.util2.BaseDispatcher;
import app.mail.util2.SchedulerHook;

public abstract class SharedDispatcherBase extends BaseDispatcher implements SchedulerHook {
}
