package app.move;

import app.background.TaskRunner;

import java.util.List;

public abstract class FilterHandler {

    /**
     * Array order fixes each index, from USER at 0 to CLEANER at 3.
     */
    public static final String[] TYPE_NAMES = {
            "USER",
            "FILTER",
            "ASSASSIN",
            "CLEANER"};

    public abstract void handle(TaskRunner taskRunner, ActionCallback callback);

    public abstract void process(List list);
}
