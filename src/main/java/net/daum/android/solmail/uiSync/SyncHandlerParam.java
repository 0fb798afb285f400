/*
 * Bundles the request for one sync: the raw Bundle, a per-request listener, a global service
 * listener and the SyncModel built from the Bundle. getKey and getSyncType derive an identity
 * string and a readable type name from the model.
 */
package net.daum.android.solmail.uiSync;

import android.os.Bundle;

import net.daum.android.solmail.listener.OnMessageListener;
import net.daum.android.solmail.service.IMailService;
import net.daum.android.solmail.sync.imap.SyncModel;

public class SyncHandlerParam {
    Bundle param;
    IMailService globalListener;
    OnMessageListener listener;
    SyncModel model;

    public SyncHandlerParam(Bundle param, OnMessageListener listener, IMailService globalListener) {
        this.param = param;
        this.listener = listener;
        this.globalListener = globalListener;
        // The model is derived once from the bundle here; later changes to the bundle are not
        // reflected in it.
        this.model = SyncModel.getInstance(param);
    }

    public OnMessageListener getListener() {
        return listener;
    }

    public void setListener(OnMessageListener listener) {
        this.listener = listener;
    }

    public IMailService getGlobalListener() {
        return globalListener;
    }

    public Bundle getParam() {
        return param;
    }

    public SyncModel getModel() {
        return model;
    }

    /**
     * Joins sync type, account id, folder type and folder id with dashes, e.g. type 2, account 5,
     * folder type 1, folder 9 gives "2-5-1-9".
     */
    public String getKey() {
        return model.getSyncType() + "-" + model.getAccountId() + "-" + model.getFolderType() + "-" + model.getFolderId();
    }

    /**
     * Maps numeric sync types to labels for logs; codes not listed here, such as 3, give an empty
     * string.
     */
    public String getSyncType() {
        String type = "";
        switch (model.getSyncType()) {
            case 0 :
                type = "ALL";
                break;
            case 6 :
                type = "HISTORY";
                break;
            case 2 :
                type = "FOLDER";
                break;
            case 1:
                type = "FOLDER LIST";
                break;
            case 10:
                type = "WIDGET";
                break;
            case 11:
                type = "IMAP-IDLE";
                break;
            case 12:
                type = "PUSH";
                break;
        }
        return type;
    }
}
