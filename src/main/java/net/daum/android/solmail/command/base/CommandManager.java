/*
 * Holds the last executed command and runs ProceduralCommands one at a time, in the order they
 * were queued. addQueue gives each command a queue callback and stores it with its host.
 * processQueue starts the head entry only when not busy. The head stays in the queue until its
 * callback polls it, clears busy and starts the next one.
 */
package net.daum.android.solmail.command.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.util.SparseArray;

import java.util.concurrent.ArrayBlockingQueue;

import net.daum.android.solmail.util.LogUtils;

public class CommandManager {

    private final static String TAG = CommandManager.class.getSimpleName();
    private static final CommandManager INSTANCE = new CommandManager();
    /**
     * True while the head entry of commandQueue is running; only the queue callback or a skipped
     * entry clears it.
     */
    private boolean busy = false;

    private CommandManager() {
        lastCommand = null;
    }

    public static CommandManager getInstance() {
        return INSTANCE;
    }

    private Command<?> lastCommand = null;

    public void setLastCommand(Command<?> command) {
        lastCommand = command;
    }

    public Command<?> getLastCommand() {
        return lastCommand;
    }

    /**
     * Holds at most 100 entries, and add throws IllegalStateException when it is full. Each entry
     * maps key 1 to the command and key 2 to its host; only Fragment and FragmentActivity hosts
     * are dispatched.
     */
    private ArrayBlockingQueue<SparseArray<Object>> commandQueue = new ArrayBlockingQueue<>(100);

    public void addQueue(final ProceduralCommand<?> command, final Object obj) {
        SparseArray<Object> pair = new SparseArray<>();
        // Replaces any queue callback the command had; both outcomes remove the finished head and
        // advance the queue.
        command.setQueueCallback(new CommandCallback<Void>() {
            @Override
            public boolean failure(Exception e) {
                commandQueue.poll();
                busy = false;
                processQueue();
                return super.failure(e);
            }

            @Override
            public void success(Void result) {
                commandQueue.poll();
                busy = false;
                processQueue();
            }
        });
        pair.put(1, command);
        pair.put(2, obj);
        commandQueue.add(pair);
        processQueue();

    }
    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    public void processQueue() {
        if (busy || commandQueue.isEmpty())
            return;
        busy = true;

        // peek, not poll, so the running command stays at the head until it finishes.
        SparseArray<Object> pair = commandQueue.peek();

        if (pair != null) {
            ProceduralCommand command = (ProceduralCommand) pair.get(1);
            Object obj = pair.get(2);
            LogUtils.d(TAG, command.getCommandName());
            if (obj instanceof Fragment) {
                LoaderManager loaderManager;
                try {
                    loaderManager = ((Fragment) obj).getLoaderManager();
                } catch (IllegalStateException e) {
                    // The fragment is no longer attached, so skip this entry and run the next one.
                    LogUtils.d(TAG, "skip " + command.getCommandName());
                    commandQueue.poll();
                    busy = false;
                    processQueue();
                    return;
                }
                // Calls BackgroundCommand.execute(LoaderManager) directly, bypassing
                // ProceduralCommand's overrides that would queue it again.
                command.execute(loaderManager);
            } else if (obj instanceof FragmentActivity) {
                command.execute(((FragmentActivity) obj).getSupportLoaderManager());
            }
        }
    }

    public void readyUndo(String acc, String senario) {
    }
}
