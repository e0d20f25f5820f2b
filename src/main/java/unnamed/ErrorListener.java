package unnamed;

import java.util.Hashtable;

/** Told about failed page requests (an InterruptedIOException is a user cancel). */
public interface ErrorListener {
    void onRequestError(String url, String method, Hashtable params, Throwable error);
}
