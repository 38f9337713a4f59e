/*
 * Callback a request task uses to report success or failure.
 */
package linx.lib.util.csharp;

@Deprecated
public interface HttpRequestEventResponse {

    public void onEventSuccess();
    public void onEventSuccess(String response);
    public void onEventFailed();
}
