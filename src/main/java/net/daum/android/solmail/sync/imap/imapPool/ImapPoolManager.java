/*
 * A single pool hands out IMAP or POP3 client items per account and reclaims them. When the app is
 * in the foreground and the screen is on, and account.isNate() is false, getFreeInstance first
 * purges dead items and reuses a free item of the same account. If too many same-account items are
 * busy, it waits and then kills the longest-running one. Otherwise, or once a slot opens, it
 * builds a new item and adds it to the pool. A background monitor thread removes items that have
 * sat free or busy too long. Both paths change the list only while holding this manager's monitor.
 */
package net.daum.android.solmail.sync.imap.imapPool;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import java.util.ArrayList;

import javax.mail.MessagingException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.exception.AllocClientFailException;
import net.daum.android.solmail.factory.IMAPClientFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.sync.pop3.SolPOP3Client;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

public class ImapPoolManager {
    /**
     * Items are added or removed only inside synchronized blocks or methods on this manager.
     */
    ArrayList<AbstractPoolItem> pool = new ArrayList<AbstractPoolItem>(10);
    /**
     * Loops forever. It sleeps 15 s while the pool has items and 5 minutes when it is empty, then
     * sweeps the pool under the manager's lock. getFreeInstance interrupts it after adding an
     * item, which cuts a 5-minute sleep short so sweeping restarts at once and then follows the 15
     * s cycle.
     */
    Thread monitorThread = new Thread() { // imap check garbage connection every 15 second

        @Override
        public final void run() {

            while (true) {
                if (BuildSettings.getInstance().isDebug()) LogUtils.v("ImapPoolManager", "[Connection Cleaner] monitoring pool (size:" + pool.size() + ")");
                try {
                    if (pool.size() > 0) sleep(15 * 1000 ); // 15초마다
                    else sleep(5*60* 1000); // 5분에 한 번씩!
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (ImapPoolManager.this) {
                    try {
                        // Walking backwards means a removal does not shift the items still to be
                        // visited.
                        for (int i = pool.size() - 1; i >= 0; i--) {
                            AbstractPoolItem item = pool.get(i);
                            // For example, an item freed 40000 ms ago is evicted. A freedTime of
                            // 0, left by kill, makes the difference the whole current time, so a
                            // killed item that is not in use also qualifies.
                            if (!item.inUse.get() && System.currentTimeMillis() - item.freedTime.get() > 30 * 1000) {//사용 중(inUse)이 아니면서 그리고 30초 까지 풀 매니저로 돌아오지 못했으면
                                LogUtils.i("ImapPoolManager", "[Connection Cleaner] clean garbage :" + item);
                                item.kill();
                                pool.remove(item);
                            }
                            // A getTimeout above 180000 ms means the holder has not touched the
                            // client through getClient for three minutes, so the item is killed
                            // and removed even while in use.
                            if (item.getTimeout() > 180 * 1000) { // more than 3 minutes
                                LogUtils.i("ImapPoolManager", "[Connection Cleaner] clean useless connection :" + item);
                                item.kill();
                                pool.remove(item);
                            }
                        }
                    } catch (Throwable e) {
                        LogUtils.exception(e);
                    }
                } // end sync
            } // end while
        }
    }; // end thread


    /**
     * The holder class delays building the manager, and so starting the monitor thread, until
     * getInstance is first called.
     */
    static final class InstanceHolder {
        static volatile ImapPoolManager instance = new ImapPoolManager();
    }

    public static ImapPoolManager getInstance() {
        return InstanceHolder.instance;
    }

    private ImapPoolManager() {
        monitorThread.start();
    }

    /**
     * Returns true only when the app is in the foreground and the screen is interactive. API 20
     * and later use isInteractive and older versions use isScreenOn. Any exception counts as not
     * interactive, which sends getFreeInstance straight to creating a new client.
     */
    public static boolean isInteractive() {
        try {
            boolean state = ActivityUtils.isAppForegroundRunning(MailApplication.getInstance());
            PowerManager pm = (PowerManager) (MailApplication.getInstance().getSystemService(Context.POWER_SERVICE));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                LogUtils.d("ImapPoolManager", "isInteractive:" + (state && pm.isInteractive()));
                return state && pm.isInteractive();
            } else {
                return state && pm.isScreenOn();
            }
        }catch (Exception e){
            return false;
        }
    }

    public AbstractPoolItem getFreeInstance(Account account, boolean limitDownload) throws MessagingException {
        // 백그라운드에 있을 때, 네이트일 때는 풀을 거치지 않고 새로 생성
        if (isInteractive() && !account.isNate()) {
            // This is the number of busy same-account items allowed before a caller waits. For
            // example, an isGmail IMAP account with push on gets 4 - 1 = 3, an isImapDaum account
            // without push gets 5 + 1 = 6, and a POP3 account always gets 1.
            int allowCount = 5;
            if (account.isGmail()) {
                allowCount = 4;
            }
            if (account.isIncomingPop3()) {
                allowCount = 1;
            } else { // imap 계정 연결 수 조정
                if (account.getSettings().isUseImapPush()) {
                    allowCount--; // push 때문에 하나 빼셈
                } else if (account.isImapDaum() ) {
                    allowCount++;
                }
            }


            while (true) {
                int lastUsingSameAccountThread = 0;
                synchronized (this) {
                    // Dead items are dropped before matching, so an entry without a client is
                    // never handed out and never counts toward the busy limit.
                    for (int i = pool.size() - 1; i >= 0; i--) {
                        if (pool.get(i).isThrash() || !pool.get(i).hasClient()) {
                            // 클라이언트가 죽거나, 혹은 기타 이유로 클라이언트가 사라져 있는 경우... 즉, remove 되어야할 패턴이면 전부 지우는 로직 추가.
                            LogUtils.i("ImapPoolManager", "removed client item:" + pool.get(i));
                            pool.remove(i);
                        }
                    }
                    for (int i = pool.size() - 1; i >= 0; i--) {
                        AbstractPoolItem item = pool.get(i);
                        if (item.isFree(account.getId())) {
                            // alloc may replace the client when the download mode differs. The
                            // hasClient check that follows returns only an item that still has a
                            // client.
                            item.alloc(limitDownload); // free 하면 있어도 재활용
                            if (item.hasClient()) {
                                LogUtils.i("ImapPoolManager", "get free client account:" + LogUtils.getMaskedEmail(account.getEmail()) + " limitDownload:" + limitDownload + " client:" + item);
                                return item; // free 된 놈이 있으면 그놈 반환
                            }
                        } else if (item.isSameAccount(account.getId())) {
                            lastUsingSameAccountThread++;
                        }
                    }
                } //end synchronized

                //free 되지 않은 스레드가 너무 많다면 기다림.
                if (lastUsingSameAccountThread >= allowCount) {
                    try {
                        Thread.sleep(1000); // wait free client until max thread size
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 그래도 기다림을 실패한 놈은 강제로 닫아서 free 한다.
                    AbstractPoolItem bestCandidate = null;
                    StringBuilder list= new StringBuilder();
                    synchronized (this) {
                        for (int i = pool.size() - 1; i >= 0; i--) {
                            AbstractPoolItem item = pool.get(i);
                            LogUtils.i("ImapPoolManager", "[POOL WM] pool:" + item);
                            if (item.isFree(account.getId())) {
                                LogUtils.i("ImapPoolManager", "[POOL WM] It was freed account:" + LogUtils.getMaskedEmail(account.getEmail()) + " limitDownload:" + limitDownload);
                                item.alloc(limitDownload); // free 하면 있어도 재활용
                                if (item.hasClient()) {
                                    return item; // free 된 놈이 있으면 그놈 반환
                                }
                            } else if (item.isSameAccount(account.getId())) {
                                // 너무 긴 연결은 절단예정
                                if (item.getTimeout() > 15 * 1000) {
                                    list.append("email:" + LogUtils.getMaskedEmail(item.getAccount().getEmail()) + " timeout:" + item.getTimeout() +"\n");
                                    if (bestCandidate == null) {
                                        bestCandidate = item;
                                    } else {
                                        if (bestCandidate.getTimeout() < item.getTimeout()) {
                                            bestCandidate = item;
                                        }
                                    }
                                }
                            }
                        }
                        if (bestCandidate != null) {
                            LogUtils.w("ImapPoolManager", "[POOL WM] killed oldest connection bestCandidate:" + bestCandidate);
                            bestCandidate.kill();
                            pool.remove(bestCandidate);
                            // The eviction is logged as a crash report together with the list of
                            // same-account connections idle for more than 15 seconds.
                            LogUtils.makeCrashReport(new StringBuilder("list:").append(list.toString()).toString(), new AllocClientFailException("too many instance is using"));
                            break;
                        } else {
                            LogUtils.i("ImapPoolManager", "[POOL WM] wait busy waiting");
                        }
                    }////end synchronized
                } else {
                    // Under the limit, the method falls through to create a new item.
                    break; // 적정 개수 이하의 스레드가 일을 하면 새로 만들어 준다
                }
            }
        }

        // alloc new client
        AbstractPoolItem item = createClient(account, limitDownload);
        synchronized (this) {
            pool.add(item);
            monitorThread.interrupt();
        } //end synchronized
        return item;
    }

    /**
     * Builds a POP3 item for incoming-POP3 accounts and an IMAP item from IMAPClientFactory for
     * all others. The item starts in use because of the base constructor. It is not added to the
     * pool here; getFreeInstance does that.
     */
    public AbstractPoolItem createClient(Account account, boolean limitDownload) throws MessagingException {
        if(account.isIncomingPop3()) {
            Pop3PoolItem item = new Pop3PoolItem(new SolPOP3Client(account), account);
            LogUtils.i("ImapPoolManager", "create POP3 client account:" + LogUtils.getMaskedEmail(account.getEmail()) + " limitDownload:" + limitDownload);
            return item;
        } else {
            ImapPoolItem item = new ImapPoolItem(IMAPClientFactory.create(account, limitDownload), account);

            // The default charset is a JVM-wide system property. It is set to gb2312 for isQQMail
            // accounts and cleared for every other IMAP account, so the account of the most
            // recently created IMAP item decides it for all code that reads the property.
            if (account.isQQMail()) {
                System.setProperty("mail.default.charset", "gb2312");
            }
            else {
                System.clearProperty("mail.default.charset");
            }

            LogUtils.i("ImapPoolManager", "create IMAP client account:" + LogUtils.getMaskedEmail(account.getEmail()) + " limitDownload:" + limitDownload);
            return item;
        }
    }


    /**
     * Rebuilds the client of every pooled item for the account, busy or free, with the given mode.
     * The items keep their place and in-use state. POP3 items are unaffected because their
     * updateClient is empty.
     */
    public synchronized void updateClient(Account account, boolean limitDownload) throws MessagingException {
        for (int i = pool.size() - 1; i >= 0; i--) {
            if (pool.get(i).isSameAccount(account.getId())) {
                LogUtils.i("ImapPoolManager", "remove client account:" + LogUtils.getMaskedEmail(account.getEmail()));
                pool.get(i).updateClient(limitDownload);
            }
        }
    }

    /**
     * Removes and kills every item of the account; a null account does nothing. Walking the index
     * backwards keeps remove(i) from skipping the next entry.
     */
    public synchronized void clearClient(Account account) {
        if (account != null) {
            for (int i = pool.size() - 1; i >= 0; i--) {
                if (pool.get(i).isSameAccount(account.getId())) {
                    LogUtils.i("ImapPoolManager", "clearClient client account:"
                            + net.daum.android.solmail.util.LogUtils.getMaskedEmail(account.getEmail()));
                    AbstractPoolItem w = pool.remove(i);
                    if(w != null) w.kill();
                }
            }
        }
    }
}
