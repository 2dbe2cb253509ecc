package webview;

/** Told of the errors of a web view, such as a timeout. */
public interface WebViewListener {
  void onError(WebViewError error);
}
