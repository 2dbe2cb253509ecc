package webview;

/** Runs a timeout task with a printing listener and lists the items of a small ItemList. */
public final class WebViewExample {
  public static void main(String[] args) {
    new WebViewTimeoutTask(new WebViewListener() {
      @Override
      public void onError(WebViewError error) {
        System.out.println("error " + error.code + ": " + error.message);
      }
    }).run();

    final String[] words = {"rose", "night", "song"};
    ItemListView view = new ItemListView(new ItemList() {
      @Override
      public int size() {
        return words.length;
      }

      @Override
      public Object get(int index) {
        return words[index];
      }
    }, 2);
    for (int i = 0; i < view.count; i++) {
      System.out.println("item " + i + ": " + view.getItem(i));
    }
  }
}
