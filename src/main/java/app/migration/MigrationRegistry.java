package app.migration;

import app.notify2.MailNotifier;

public abstract class MigrationRegistry {
   /**
    * volatile makes a replaced instance visible to all threads.
    */
   public static volatile MailNotifier sharedState = new MailNotifier();
}
