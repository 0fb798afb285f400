/*
 * Collects the sender addresses of one account in the order they are added and tracks which one is
 * that account's default.
 */
package net.daum.android.solmail.activity.write;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;

public class SenderItemGroup {
  private Account account;
  private List<SenderItem> items;
  private SenderItem defaultItem;
  
  public SenderItemGroup(Account account) {
    this.account = account;
    this.items = new ArrayList<SenderItem>();
  }
  
  public Account getAccount() {
    return account;
  }
  
  public void setAccount(Account account) {
    this.account = account;
  }
  
  public void addItem(SenderItem item) {
    LogUtils.v(SenderItemManager.TAG, "[SenderAddress] add:" + item.getEmail() + "/" + item.getName() + "/" + item.isDaumSender());
    items.add(item);
  }
  
  /**
   * Returns the live list, not a copy; SenderItemManager.clearGroup empties a group through it.
   */
  public List<SenderItem> getItems() {
    return items;
  }
  
  public SenderItem getDefaultItem() {
    // With no default set, the first item added stands in. The list must then be non-empty,
    // because get(0) on an empty list throws IndexOutOfBoundsException.
    if (defaultItem == null) {
      return items.get(0);
    }
    return defaultItem;
  }
  
  public void setDefaultItem(SenderItem item) {
    LogUtils.v(SenderItemManager.TAG, "[SenderAddress] setDefaultItem:" + item.getEmail() + "/" + item.getName() + "/" +item.isDaumSender());
    defaultItem = item;
  }
}
