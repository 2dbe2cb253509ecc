/*
 * Immutable error report that pairs a numeric code with a message.
 */
package webview;

public final class WebViewError {
  public final int code;
  public final String message;

  public WebViewError(int code, String message) {
    this.code = code;
    this.message = message;
  }
}
