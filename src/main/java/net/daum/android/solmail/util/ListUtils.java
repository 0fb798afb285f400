/*
 * Keeps list-screen state as static fields shared by all callers, with a getter and setter for
 * each flag. Nothing is synchronized, so every reader sees the last value written from any screen.
 */
package net.daum.android.solmail.util;

import java.util.List;

public class ListUtils {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_EDIT_BY_BUTTON = 2;

    /**
     * Starts at 0, MODE_NORMAL, until setListMode is called.
     */
    static int listMode;
    static boolean firstCheckedItem;
    static boolean lastUncheck;
    static boolean longClick;
    static boolean hasChanges;

    public static int getListMode() {
        return listMode;
    }

    public static void setListMode(int mode) {
        listMode = mode;
    }

    /**
     * Any mode other than MODE_NORMAL counts as edit mode, including values outside the three
     * constants.
     */
    public static boolean isListEditMode() {
        return listMode != MODE_NORMAL;
    }

    public static void setFirstCheckedItem(boolean firstCheckItem) {
        firstCheckedItem = firstCheckItem;
    }

    public static boolean isFirstCheckedItem() {
        return firstCheckedItem;
    }

    public static void setLastUncheck(boolean uncheck) {
        lastUncheck = uncheck;
    }

    public static boolean lastUncheck() {
        return lastUncheck;
    }

    public static void setLongClick(boolean click) {
        longClick = click;
    }

    public static boolean longClick() {
        return longClick;
    }

    public static void setChanges(boolean changes) {
        hasChanges = changes;
    }

    public static boolean hasChanges() {
        return hasChanges;
    }

    /**
     * Null and zero-size lists both count as empty.
     */
    public static boolean isEmpty(List list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        return false;
    }

}
