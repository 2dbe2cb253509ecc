/*
 * When run, reports a timeout to the stored listener as a WebViewError with code 4.
 */
package webview;

public final class WebViewTimeoutTask implements Runnable {
  public final WebViewListener listener;

  public WebViewTimeoutTask(WebViewListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    listener.onError(new WebViewError(4, "Web view timed out."));
  }
}
