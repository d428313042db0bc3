package tools.googletools;

/**
 * if error occur, notify.
 *
 * @param <T> data type
 */
public interface VolleyDataListener<T> {
    /**
     * Receives the parsed result.
     */
    void onDataChanged(T data);

    /**
     * errCode may be empty when there was no HTTP status.
     */
    void onErrorOccurred(String errCode, String errMsg);
}
