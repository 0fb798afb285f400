package mail.sync;

/**
 * Result codes carried by SyncError. The constructor that takes a Long always uses
 * SYNC_HISTORY_FAIL_ERROR.
 */
public enum SyncResultCode {
    SYNC_SUCCESS, // 성공
    SYNC_ERROR_IGNORE,
    SYNC_CANCELED, // 요청 취소
    SYNC_TIMEOUT, // 타임아웃
    SYNC_ERROR_NETWORK_NOT_CONNECTED, // 네트워크에 접속되어 있지 않음
    SYNC_NETWORK_ERROR,
    SYNC_NETWORK_ERROR_IMAP,
    SYNC_NOT_SUPPORT_COMMAND, // 지원하지 않는 명령
    SYNC_AUTH_ERROR, // 인증 실패
    SYNC_AUTH_ERROR_OF_ALREADY_INTEGRATED_ACCOUNT,
    SYNC_AUTH_ERROR_OF_NEED_INTEGRATION_ACCOUNT,
    SYNC_AUTH_ERROR_OF_NEED_BLOCKED_ACCOUNT,
    SYNC_HISTORY_FAIL_ERROR, // 히스토리 동기화 실패
    SYNC_SERVER_MAINTENANCE_ERROR, // 서버 점검중
    SYNC_FOLDER_INVALID,
    SYNC_DUPLICATION, // 중복 요청
    SYNC_UNKNOWN_ERROR, // 알 수 없는 오류
    SYNC_AUTH_ERROR_RESTRICED,
    SYNC_AUTH_ZERO_INTERVAL;
}
