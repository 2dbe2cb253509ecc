/*
 * Exposes an ItemList through IndexedView, passing its size once at construction and returning
 * each item by index.
 */
package webview;

final class ItemListView extends IndexedView {
  private final ItemList items;

  ItemListView(ItemList items, int pageSize) {
    super(items.size(), pageSize);
    this.items = items;
  }

  @Override
  protected final Object getItem(int index) {
    return items.get(index);
  }
}
