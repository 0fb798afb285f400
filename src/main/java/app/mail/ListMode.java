/*
 * Two list modes, one for folders and one for accounts.
 */
package app.mail;

public enum ListMode {
    FOLDER_LIST,
    ACCOUNT_LIST
}
