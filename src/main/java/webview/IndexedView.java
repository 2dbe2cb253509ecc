package webview;

/** A view over a fixed number of items, served by index a page at a time. */
abstract class IndexedView {
  final int count;
  final int pageSize;

  IndexedView(int count, int pageSize) {
    this.count = count;
    this.pageSize = pageSize;
  }

  protected abstract Object getItem(int index);
}
