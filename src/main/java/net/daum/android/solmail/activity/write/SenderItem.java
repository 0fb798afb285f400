/*
 * Holds one sender address, a display name and an email, together with the account it sends from.
 * It formats the address three ways, one of which depends on the account's service provider.
 */
package net.daum.android.solmail.activity.write;

import android.text.TextUtils;

import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;

public class SenderItem {

  protected Account account;
  protected String name;
  protected String email;

  public SenderItem(Account account, String name, String email) {
    this.account = account;
    this.name = name;
    this.email = email;
  }

  public Account getAccount() {
    return this.account;
  }

  public String getName() {
    return this.name;
  }

  public String getEmail() {
    return this.email;
  }

  public String getColor() {
    return this.account.getColor();
  }

  public boolean isDaumSender() {
    return this.account.isDaum();
  }

  @Override
  public boolean equals(Object item) {
    // Two items are equal when their accounts have the same id and their emails match. The name is
    // ignored, so names A and B with the same email on one account compare equal, and
    // TextUtils.equals also counts two null emails as equal. Any argument that is not a SenderItem
    // falls back to identity comparison.
    if (item instanceof SenderItem) {
      SenderItem senderItem = (SenderItem) item;
      return senderItem.getAccount().getId() == account.getId() && TextUtils.equals(senderItem.getEmail(), email);
    }
    return super.equals(item);
  }

  @Override
  public String toString() {
    if (TextUtils.isEmpty(name)) {
      return email;
    } else {
      return String.format("%s <%s>", name, email);
    }
  }

  public String toDisplayString() {
    if (TextUtils.isEmpty(name)) {
      return email;
    } else {
      return String.format("%s <%s>", name, email);
    }
  }

  /**
   * Quotes the name: name N and email E give "N" <E>. An empty or null name gives just the email.
   */
  public String toFormattedString() {
    if (TextUtils.isEmpty(name)) {
      return email;
    } else {
      return String.format("\"%s\" <%s>", name, email);
    }
  }

  /**
   * For DAUM accounts the name and email are joined by a comma with no quoting, so N and E give
   * N,E; other providers use the quoted form above.
   */
  public String toEntityString() {
    if (account.getServiceProvider() == MailServiceProvider.DAUM) {
      return name + "," + email;
    }
    return toFormattedString();
  }
}
