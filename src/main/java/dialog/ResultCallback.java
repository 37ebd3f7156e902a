package dialog;

/**
 * Callback that receives results, events and progress updates.
 */
public abstract class ResultCallback {
    public abstract void onResult(String result, int errorCode);

    public abstract void onProgress(String filePath, long currentVersion, long targetVersion, long currentSize, int totalSize);

    /**
     * Optional hook; subclasses override it only when they need events.
     */
    public void onEvent(String message, int errorCode) {
        // Default empty implementation
    }
}
