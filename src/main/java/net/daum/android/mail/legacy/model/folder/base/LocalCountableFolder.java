package net.daum.android.mail.legacy.model.folder.base;

/**
 * DB에 있는 정보로 total count를 가져오는 폴더.
 */
public interface LocalCountableFolder {

    /**
     * Count comes from locally stored data; shown implementations return 0 on failure.
     */
    int getLocalTotalCount();

}
