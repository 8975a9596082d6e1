/*
 * Item operations a host activity provides; GuidConfirmDialog calls deleteItem through it.
 */
package unnamed;

public interface ItemActionListener {

	void deleteItem(String itemGuid);
	void openItem(String itemGuid);
	void onItemChanged(int itemFlags, TreeNode item);
	boolean isReadOnly();
	void handleObject(Object object);
}
