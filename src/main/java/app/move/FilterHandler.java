/*
 * Abstract handler holding a table of four type names. Subclasses implement handle, which takes
 * undo and dismiss callbacks, and process, which takes an untyped list.
 */
package app.move;

import app.notify2.MailNotifier;

import java.util.List;

public abstract class FilterHandler {

    public static final String[] TYPE_NAMES = {
            "USER",
            "FILTER",
            "ASSASSIN",
            "CLEANER"};

    public abstract void handle(MailNotifier.LazyActionCallback undoCallback, ActionCallback callback);

    public abstract void process(List list);
}
