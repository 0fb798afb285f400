/*
 * Load-tests IMAP connections for one chosen account. After an account is picked from a dialog,
 * the screen shows device and token details and takes a full wake lock. Pressing go starts worker
 * threads on the mail thread pool. Each worker repeatedly connects and releases a SolIMAPClient,
 * adding every connect's time to shared atomic totals that are shown as a running average, and
 * listing connects over 4 seconds in its own result row. A CyclicBarrier sized to the thread count
 * hides the loading dialog once every worker arrives, and the finished flag set by the closing
 * paths stops workers early.
 */
package net.daum.android.solmail.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.setting.adapter.AccoutChooseAdapter;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.sync.imap.SolIMAPClient;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.mf.login.MobileLoginLibrary;

public class ImapAccessTest extends BaseFragmentActivity implements View.OnClickListener {

	@BindView(R.id.title) TextView title;
	@BindView(R.id.avg_connect) TextView avg;
	@BindView(R.id.thread_count) EditText threadCount;
	@BindView(R.id.run_count) EditText runCount;
	@BindView(R.id.go) Button go;
	@BindView(R.id.result_group_layer) ViewGroup resultLayer;
	@BindView(R.id.real_server) CheckBox userRealServer;
	@BindView(R.id.info_token) TextView infoToken;

	/**
	 * Null until an account is chosen in the dialog; while it is null, go and sync_all do nothing.
	 */
	Account account;
	/**
	 * Recreated on each go press with one party per worker, so reverseTransition runs only after
	 * every worker has called await.
	 */
	CyclicBarrier barrier;

	/**
	 * Host used when the real-server box is unchecked; a client on this host also skips the
	 * 4-second pause between connects.
	 */
	final String serverHost = "203.0.113.10";

	/**
	 * Acquired when an account is chosen and released in onDestroy.
	 */
	PowerManager.WakeLock wakeLock;

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imap_access_test);
		ButterKnife.bind(this);
		final AccoutChooseAdapter mAdapter = new AccoutChooseAdapter(this, true);
		// With no accounts there is nothing to test, so the screen closes.
		if(mAdapter.getCount() == 0){
			MailToast.makeText("계정이 없습니다").show();
			finish();
		}
		// Picking an item hands the adapter position to onAccountChosen.
		dialog = new NewMailDialog.Builder(this).setTitle("계정선택")
												.setNegativeButton()
												.setAdapterWithCancelButton(mAdapter, (dialog, which) -> ImapAccessTest.this.onAccountChosen(mAdapter, dialog, which))
												.createAccountChooseDialog();
		dialog.show();
	}

	/**
	 * Fills the info text from the chosen account: for Daum accounts the first one or two local
	 * cookies, for Gmail the stored incoming password shown as the token, the auth fail count and
	 * the formatted token expiry time.
	 */
	private void onAccountChosen(final AccoutChooseAdapter adapter, DialogInterface dialog, int which) {
		account = (Account) adapter.getItem(which);
		title.setText("test page account:" + account.getDisplayName());

		// If no device id was saved, the text reads "device id:null".
		SharedPreferences sharedPreferences = getSharedPreferences("device_id.xml", Activity.MODE_PRIVATE);
		StringBuilder builder = new StringBuilder();
		builder.append("device id:" + sharedPreferences.getString("device_id", null));
		builder.append("\n");
		builder.append("device token:" + PreferenceUtils.getSharedPreference(this,"deviceToken", ""));
		builder.append("\n");
		if(account.isDaum()){
			List<String> cookies = MobileLoginLibrary.getInstance().getLocalCookieList(account.getIncomingUserid());
			if(cookies != null && cookies.size() > 0){
				builder.append("cookies:"+cookies.get(0) + " " + (cookies.size() > 1 ? cookies.get(1) : ""));
			}
		}else if(account.isGmail()){
			builder.append("token:"+account.getIncomingPassword() +" fail:" +account.getSettings()
																				    .getAuthFailCount() + " expire at:" + DateFormat.getInstance().format(
					new Date(account.getSettings().getTokenExpireTime())));
		}

		infoToken.setText(builder);

		// A full wake lock with no timeout keeps the device awake for long runs until onDestroy
		// releases it.
		wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "mailapp:111");
		wakeLock.acquire();
	}

	/**
	 * Runs as the barrier action on the last worker thread to arrive, so the toast is posted to
	 * the UI thread.
	 */
	private void reverseTransition() {
		LoadingDialog.hideLoading();
		runOnUiThread(ImapAccessTest::updateSystemUi);
	}

	private static void updateSystemUi() {
		MailToast.makeText("테스트 끝 ~ ").show();
	}

	@OnClick({R.id.go, R.id.prev_icon, R.id.sync_all, R.id.unregisterToken})
	@Override public void onClick(View v) {
		switch(v.getId()) {
		case R.id.go:

			// Input is clamped to 1–5 threads and 100–20000 runs; e.g. 8 threads and 50 runs
			// become 5 and 100, i.e. 20 connects per worker. Non-numeric text throws
			// NumberFormatException, caught below, so nothing starts.
			int threadCountNumber, runCountNumber;
			try {
				threadCountNumber = Integer.parseInt(threadCount.getText().toString());
				runCountNumber = Integer.parseInt(runCount.getText().toString());
				if(threadCountNumber > 5) threadCountNumber=5;
				if(threadCountNumber <= 0) threadCountNumber=1;
				if(runCountNumber > 20000) runCountNumber=20000;
				if(runCountNumber < 100) runCountNumber=100;

				final int THREAD_COUNT = threadCountNumber;

				if(account != null){
					LogUtils.v(ImapAccessTest.class.getSimpleName(), "account:" + account.getEmail() + " start" );

					LoadingDialog.showLoading(this);
					barrier = new CyclicBarrier(threadCountNumber, this::reverseTransition);

					// Clears the rows of the previous run; totalElapsed and connectCount are not
					// reset, so the average spans all runs on this screen.
					for(ViewGroup old : resultGroups){
						old.removeAllViewsInLayout();
					}
					resultLayer.removeAllViewsInLayout();
					resultGroups.clear();

					for(int i = 0; i < THREAD_COUNT; i++){
						final ViewGroup resultGroup = (ViewGroup) MailLayoutInflater.inflate(this, R.layout.access_test_sub_layer, resultLayer, false);
						// Rows alternate dark and light backgrounds by index; below Jelly Bean
						// they keep the layout default.
						if( i % 2 == 0 ){
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								resultGroup.setBackground(new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.black_30, null)));
							}
						}else{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								resultGroup.setBackground(new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.white_25, null)));
							}
						}
						resultGroups.add(resultGroup);
						resultLayer.addView(resultGroup);
						final int threadCount = THREAD_COUNT;
						final int runCount = runCountNumber;
						// The checkbox is read once per worker, so toggling it mid-run has no
						// effect on running workers.
						final boolean checked = userRealServer.isChecked();

						final int finalI = i;

						MailThreadPool.getPool().execute(new ConnectWorker(finalI, threadCount, runCount) {
							@Override public final void run() {
								// Integer division drops the remainder: 1000 runs over 3 threads
								// gives 333 connects each, 999 in all.
								for(int i = 0; i <runCount/threadCount; i++) {
									SolIMAPClient solIMAPClient = null;
									final long started = System.currentTimeMillis();
									try {
										// Checked uses the account's own server settings;
										// unchecked points the client at serverHost.
										solIMAPClient = checked ? new SolIMAPClient(account, false) : new SolIMAPClient(account, serverHost, false);
										solIMAPClient.connect();
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// Timing sits in finally, so failed connects are counted
										// and averaged too.
										long elapsed = System.currentTimeMillis()-started;
										totalElapsed.addAndGet(elapsed);
										connectCount.incrementAndGet();

										// Connects over 4000 ms are logged as errors and listed;
										// the logged seconds are integer-divided, so 4999 ms shows
										// as 4.
										if(elapsed > 4000){
											LogUtils.e(ImapAccessTest.class.getSimpleName(), "group:"+groupIndex + " count:"+i + " time:"+(elapsed)/1000);
											int count = i;
											runOnUiThread(() -> showSlowConnect(count, elapsed));
										}else {
											LogUtils.v(ImapAccessTest.class.getSimpleName(), "group:"+groupIndex + " count:"+i + " time:"+(elapsed)/1000);
										}

										if(solIMAPClient != null) solIMAPClient.release();
									}

									runOnUiThread(this::updateAverage);

									// finished is checked once per connect, so after the screen
									// closes a worker stops after its current connect and goes
									// on to the barrier.
									if (finished) break;

									// Pauses 4 seconds unless the client's host equals serverHost;
									// a client whose construction failed is null and also pauses.
									if (solIMAPClient == null || !serverHost.equals(solIMAPClient.getHost())) {
										try {
											Thread.sleep(4000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								// Every worker reaches await, including one that broke out early,
								// so the barrier trips and the loading dialog is hidden.
								try {
									barrier.await();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (BrokenBarrierException e) {
									e.printStackTrace();
								}
							}

							// Inserts at index 0 so the newest slow connect appears at the top of
							// this worker's row.
							private void showSlowConnect(int count, long elapsed) {
								ViewGroup theGroup = resultGroups.get(groupIndex);
								final TextView tv = new TextView(ImapAccessTest.this);
								tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								tv.setTextSize(13);
								tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
								tv.setText("[" + count + "]" + " " + elapsed+"ms");
								tv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.snackbar_warn_color_start, null));
								theGroup.addView(tv, 0);
								theGroup.requestLayout();
							}

							private void updateAverage() {
								// Count and total are read separately, so a concurrent worker may
								// land between them; e.g. 3 connects totalling 1500 ms show
								// avg:500. The count is at least 1 because it is incremented
								// before this is posted.
								avg.setText(" at "+ connectCount.get()+ " avg:" + totalElapsed.get()/connectCount.get());
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.prev_icon:
			finish();
			break;
		case R.id.sync_all:
			// POP3 accounts are skipped; only non-POP3 accounts are sent for a full sync.
			if(account == null) return;
			if(account.isIncomingPop3()) return;
			MailSyncHandler.getInstance().requestAllSync(account, ImapAccessTest::logMessage, null);
			break;
		case R.id.unregisterToken:
			PushManager.getInstance().processUnRegistgerToken();
			break;
		}
	}

	/**
	 * Logs each message the sync handler sends, with its key name, code, data bundle and object.
	 */
	private static void logMessage(Message msg){
		LogUtils.v(ImapAccessTest.class.getSimpleName(), "msg:" + AppMessage.getMessageKey(msg.what) +"("+msg.what+") data:" + msg.getData() + " obj:" + msg.obj );
	}

	/**
	 * Set by finish, onBackPressed and onDestroy; workers read it once after each connect.
	 */
	boolean finished = false;
	AtomicLong totalElapsed = new AtomicLong(0);
	AtomicInteger connectCount = new AtomicInteger(0);
	/**
	 * One row per worker, indexed by groupIndex; rebuilt on each go press.
	 */
	List<ViewGroup> resultGroups = new ArrayList<>();

	// One test thread: runs runCount / threadCount timed connects for its result group
	abstract class ConnectWorker implements Runnable{
		/**
		 * Position of this worker's row in resultGroups.
		 */
		int groupIndex;
		int threadCount;
		int runCount;
		public ConnectWorker(final int groupIndex, final int threadCount, final int runCount) {
			this.groupIndex = groupIndex;
			this.threadCount = threadCount;
			this.runCount = runCount;
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();
		finished = true;
		// Null when no account was chosen, since the lock is created only in onAccountChosen.
		if(wakeLock != null) wakeLock.release();
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		finished = true;
	}

	@Override
	public void finish() {
		// Covers the prev_icon button and the no-account case, both of which close through finish.
		super.finish();
		finished = true;
	}

}
