/*
 * Parcelable description of one permission request: the permissions, the warning shown on denial,
 * a description and a flag for the explanation dialog. PermissionActivity saves it across
 * recreation and hands it to the deny path. Fields are written and read in the same fixed order,
 * and any field change must keep both in step.
 */
package net.daum.android.solmail.permission;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PermissionInfo implements Parcelable {
    public ArrayList<String> mPermissionList = new ArrayList<>();
    public String mDenyWarnMessage;
    public String mPermissionDesc;
    public boolean mShowDesc = false;

    public PermissionInfo() {
    }

    public PermissionInfo(Parcel source) {
        source.readStringList(mPermissionList);
        mDenyWarnMessage = source.readString();
        mPermissionDesc = source.readString();
        // The flag travels as the string "true" or "false". Boolean.valueOf turns anything else,
        // including null, into false.
        mShowDesc = Boolean.valueOf(source.readString());
    }

    public PermissionInfo createFromParcel(Parcel source) {
        return new PermissionInfo(source);
    }

    /**
     * Used by Parcel and Bundle to rebuild instances, for example when PermissionActivity restores
     * its saved state.
     */
    public static final Parcelable.Creator<PermissionInfo> CREATOR = new Creator() {
        @Override
        public PermissionInfo[] newArray(int size) {
            return new PermissionInfo[size];
        }

        @Override
        public PermissionInfo createFromParcel(Parcel source) {
            return new PermissionInfo(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor: list, warning, description, flag.
        dest.writeStringList(mPermissionList);
        dest.writeString(mDenyWarnMessage);
        dest.writeString(mPermissionDesc);
        dest.writeString(String.valueOf(mShowDesc));
    }
}
