/*
 * Unchecked exception that folder models throw for SFolder methods they don't support, optionally
 * wrapping a cause.
 */
package net.daum.android.mail.legacy.model.folder.base;

/**
 * 지원하지 않는 FolderModel 메소드가 호출되었을 때.
 */
public class FolderModelException extends RuntimeException {

    private static final long serialVersionUID = 7814082225108703974L;

    public FolderModelException() {
    }

    public FolderModelException(Exception e) {
        super(e);
    }

}
