/*
 * Checks that the timeout task hands its listener a code-4 timeout error, and that the view serves
 * items by index from its list.
 */
package webview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WebViewTest {
  @Test
  public void timeoutReachesTheListenerAndItemsAreServedByIndex() {
    final WebViewError[] seen = new WebViewError[1];
    new WebViewTimeoutTask(error -> seen[0] = error).run();
    assertEquals(4, seen[0].code);
    assertEquals("Web view timed out.", seen[0].message);

    final int[] sizeCalls = {0};
    ItemListView view = new ItemListView(new ItemList() {
      @Override
      public int size() {
        sizeCalls[0]++;
        return 3;
      }

      @Override
      public Object get(int index) {
        return "item " + index;
      }
    }, 2);
    assertEquals("item 2", view.getItem(2));
    assertEquals("item 0", view.getItem(0));
    assertEquals(3, view.count);
    // Two lookups and a read of the count leave a single size call.
    assertEquals(1, sizeCalls[0]);
  }
}
