/*
 * Holds custom permission names as string constants in a nested permission class, so code can
 * refer to fields instead of literals.
 */
package net.daum.android.solmail;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE=
      "net.daum.android.mail.permission.C2D_MESSAGE";

    public static final String NEWSCOUNT=
      "net.daum.android.solmail.broadcasttest.NEWSCOUNT";

    public static final String WRITE=
      "net.daum.android.solmail.db.PreferenceContentProvider.WRITE";
  }
}
