package webview;

/** The items an ItemListView serves, handed in by the library's caller. */
public interface ItemList {
  int size();

  Object get(int index);
}
