package my.cybelix.nab;

/**
 * Contract for events occurring during a NAB sync session.
 * Events consist of indicators of the sync session, errors and corrective actions.
 */
public interface SyncCallback {
    void onSessionInvalid();
    void onSyncError(int errorCode);
    void onSyncStarted();
    void onSyncFinished();
}
