/*
 * Keeps the list of client Messengers and delivers Messages to one client or to all of them. A
 * client whose send throws RemoteException is dropped from the list.
 */
package net.daum.android.solmail.service;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

import net.daum.android.solmail.util.LogUtils;

public class MessengerManager {
    private ArrayList<Messenger> messengers;

    public MessengerManager() {
        messengers = new ArrayList<Messenger>();
    }

    public void sendToClient(Messenger messenger, Message message) {
        if (message == null) {
            return;
        }

        try {
            messenger.send(message);
        } catch (RemoteException e) {
            messengers.remove(messenger);
        } catch (IllegalStateException ise) {
            LogUtils.makeCrashReport("sendToClient what:" + message.what, ise);
        }
    }

    public void sendToClients(Message message) {
        // Iterates from the end because sendToClient may remove the current entry; each client
        // gets its own copy from Message.obtain(message), since a Message cannot be sent twice.
        for (int i = messengers.size() - 1; i >= 0; i--) {
            Messenger each = messengers.get(i);
            sendToClient(each, message == null ? null : Message.obtain(message));
        }
    }

    public void register(Messenger messenger) {
        // Removing before adding keeps at most one entry per Messenger and moves it to the end of
        // the list.
        messengers.remove(messenger);
        messengers.add(messenger);
        sendToClient(messenger, Message.obtain(null, 501));
    }

    public void unregister(Messenger messenger) {
        messengers.remove(messenger);
    }
}
