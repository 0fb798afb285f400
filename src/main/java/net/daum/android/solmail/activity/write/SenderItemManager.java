/*
 * Keeps one SenderItemGroup per account, each seeded with the account's own name and email. More
 * addresses can be added to a group, or a group's items cleared, by looking the group up by
 * account id. getCurrentItem() returns the item chosen with setCurrentItem() and otherwise falls
 * back to getDefaultItem(). On first use, getDefaultItem() picks a default group from the
 * send-account id in EnvManager, then asks that group for its default item. Groups are found by a
 * linear scan on account id that returns the first match.
 */
package net.daum.android.solmail.activity.write;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;

public class SenderItemManager {

  public static final String TAG = "SenderItemManager";
  private List<SenderItemGroup> itemGroups;
  private SenderItem currentItem;
  private SenderItemGroup defaultGroup;

  public SenderItemManager(List<Account> accounts) {
    itemGroups = new ArrayList<SenderItemGroup>();
    init(accounts);
  }
  
  public void init(List<Account> accounts) {
    // Replaces all groups, dropping any addresses added since the last init. The chosen default
    // group and the current item are left as they were.
    itemGroups = new ArrayList<SenderItemGroup>();
    // A null list leaves the manager with no groups.
    if (accounts == null) return;
    for(Account account : accounts) {
      SenderItemGroup group = new SenderItemGroup(account);
      SenderItem item = new SenderItem(account, account.getName(), account.getEmail());
      group.addItem(item);
      itemGroups.add(group);
    }
  }
  
  /**
   * Sums the group sizes: groups holding 1 and 3 items give 4.
   */
  public int getCount() {
    int count = 0;
    for (SenderItemGroup group : itemGroups) {
      count += group.getItems().size();
    }
    return count;
  }

  public List<SenderItem> getItems() {
    // Builds a new flat list in group order, so adding to or removing from it does not change the
    // groups.
    List<SenderItem> items = new ArrayList<SenderItem>();
    for (SenderItemGroup group : itemGroups) {
      items.addAll(group.getItems());
    }
    return items;
  }
  
  public List<SenderItemGroup> getItemGroups() {
    return itemGroups;
  }

  /**
   * Account의 주소를 items에 추가하는데 사용
   * @param account
   */
  public void add(Account account) {
    // If a group already exists for this account id, another item is appended to it. That item is
    // built on the group's stored Account rather than the argument, so its color and provider come
    // from the first Account seen for that id.
    SenderItemGroup group = findGroup(account.getId());
    if (group == null) {
      group = new SenderItemGroup(account);
      SenderItem item = new SenderItem(account, account.getName(), account.getEmail());
      group.addItem(item);
      itemGroups.add(group);
    } else {
      SenderItem item = new SenderItem(group.getAccount(), account.getName(), account.getEmail());
      group.addItem(item);
    }
  }

  /**
   * 보내는 메일주소 그룹에 SenderItem을 Add하는데 사용
   * @param accountId
   * @param item
   * @param isDefault
   */
  public void add(long accountId, SenderItem item, boolean isDefault) {
    SenderItemGroup group = findGroup(accountId);
    // Ignored when no group has this account id.
    if (group != null) {
      group.addItem(item);
      if (isDefault) {
          group.setDefaultItem(item);
      }
    }
  }
  
  /**
   * 보내는 메일주소 그룹에 SenderItem 전체를 clear한다
   * @param accountId
   */
  public void clearGroup(long accountId) {
    // The group stays in the list with no items, and any default item set on it is kept.
    SenderItemGroup group = findGroup(accountId);
    if (group != null) {
      group.getItems().clear();
    }
  }
  
  private SenderItemGroup findGroup(long accountId) {
    for (SenderItemGroup group : itemGroups) {
      if (group.getAccount().getId() == accountId) {
        return group;
      }
    }
    return null;
  }
  
  /**
   * Chooses a group, not an item. An unknown id falls back to the first group, which requires at
   * least one group to exist.
   */
  public void setDefaultItem(long accountId) {
    SenderItemGroup group = findGroup(accountId);
    LogUtils.v(TAG, "[SenderAddress] set default group:" + accountId);
    if (group != null) {
      defaultGroup = group;
    } else {
      //못찾았을경우 첫번째 그룹의 기본주소로 설정
      defaultGroup = itemGroups.get(0);
    }
  }

  public SenderItem getDefaultItem() {
    if (defaultGroup != null) {
      return defaultGroup.getDefaultItem();
    } else {
      // Resolved lazily: the default group is chosen on the first call and reused afterwards.
      setDefaultItem(EnvManager.getInstance().getDefaultSendAccountID());
      return defaultGroup.getDefaultItem();
    }
  }

  public SenderItem getCurrentItem() {
    if (currentItem == null) {
      return getDefaultItem();
    }
    return currentItem;
  }
  
  public boolean hasSender(String email) {
    for (SenderItemGroup group : itemGroups) {
      for(SenderItem item : group.getItems()) {
        // Exact, case-sensitive match against every item of every group.
        if(item.getEmail().equals(email)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Passing null makes getCurrentItem() return the default again.
   */
  public void setCurrentItem(SenderItem item) {
    currentItem = item;
  }

}
