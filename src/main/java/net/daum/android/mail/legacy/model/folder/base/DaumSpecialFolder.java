package net.daum.android.mail.legacy.model.folder.base;

/**
 * 다음 전용 special 폴더.
 */
public interface DaumSpecialFolder {
}
