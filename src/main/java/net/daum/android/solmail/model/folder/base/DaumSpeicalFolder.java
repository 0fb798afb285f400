/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package net.daum.android.solmail.model.folder.base;

public interface DaumSpeicalFolder {
}
