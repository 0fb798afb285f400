/*
 * Lets the user pick a stored attachment and returns its URI to the caller with read permission.
 * onCreate binds views, sets up the list and subscribes to getList. getList runs loadAttachments
 * on the mail thread pool and delivers the list on the main thread to AttachPickerAdapter. An
 * empty or failed load shows a toast and finishes with RESULT_CANCELED. A tapped row finishes with
 * RESULT_OK. onDestroy cancels the subscription and releases the view bindings.
 */
package net.daum.android.solmail.attachlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.db.BigAttachmentDAO;
import net.daum.android.solmail.db.DatabaseHelper;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.widget.MailToast;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AttachPickerActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    LinearLayoutManager layoutManager;

    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.title)
    TextView mTitle;
    AttachPickerAdapter adapter;
    Unbinder unbinder;
    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker_activity_layout);

        unbinder = ButterKnife.bind(this);

        mTitle.setText(R.string.app_name);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new AttachPickerAdapter(this, new ArrayList<IAttachmentPickerModel>());

        mRecyclerView.setAdapter(adapter);

        // The subscription is kept so onDestroy can stop delivery if the activity goes away before
        // loading ends.
        subscription = getList().subscribe(new Subscriber<List<IAttachmentPickerModel>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // loadAttachments reports a failed load here, and the activity finishes cancelled.
                MailToast.makeText(R.string.attach_picker_has_no_file).show();
                setResultMail(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onNext(List<IAttachmentPickerModel> models) {
                // finish() does not return, so updateList below still runs with the empty list
                // before the activity closes.
                if (models.size() == 0) {
                    MailToast.makeText(R.string.attach_picker_has_no_file).show();
                    setResultMail(RESULT_CANCELED);
                    finish();
                }
                adapter.updateList(models);
            }
        });
        // The adapter reads its listener when a row is clicked, so setting it after subscribing
        // still covers every row.
        adapter.setOnItemClickListener((pos, model) -> AttachPickerActivity.this.returnAttachment(pos, model));

        sendClick("AttachPickerCaller");
    }

    private void returnAttachment(int pos, IAttachmentPickerModel model) {
        final Intent intent = new Intent();
        // Grants the receiving activity read access to the content URI set on the result intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setData(model.getAttachUri());
        setResultMail(RESULT_OK, intent);
        finish();
    }

    /**
     * subscribeOn runs the loading lambda on the pool, and observeOn moves onNext and onError to
     * the main thread, where they touch views and call finish.
     */
    public Observable<List<IAttachmentPickerModel>> getList() {
        return Observable.<List<IAttachmentPickerModel>>create(
                subscriber -> AttachPickerActivity.this.loadAttachments(subscriber))
                .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Keeps regular attachments that are flagged as attachments and already downloaded, then big
     * attachments whose file still exists, in that order. Any exception, including one from the
     * DAOs, goes to onError instead of onNext.
     */
    private void loadAttachments(Subscriber<? super List<IAttachmentPickerModel>> subscriber) {
        try {
            List<IAttachmentPickerModel> models = new ArrayList<IAttachmentPickerModel>();

            List<DAttachment> attachments = MessageDAO.getInstance().getAttachments(AttachPickerActivity.this);

            for (DAttachment attachment : attachments) {
                if (attachment.isAttachment() && DAttachment.isDownloaded(AttachPickerActivity.this, attachment)) {
                    models.add(attachment);
                }
            }
            List<BigAttachmentPickerModel> bigAttachmentPickerModels = BigAttachmentDAO.getInstance().getBigAttachments(AttachPickerActivity.this);
            for (BigAttachmentPickerModel bigModel : bigAttachmentPickerModels) {
                if (bigModel.isExist(AttachPickerActivity.this)) {
                    models.add(bigModel);
                } else {
                    // Deletes the database row of a big attachment whose file is gone, so loading
                    // also prunes stale records.
                    BigAttachmentDAO.getInstance().delete(DatabaseHelper.getInstance(AttachPickerActivity.this).getWritableDatabase(), bigModel.getId());
                }
            }
            subscriber.onNext(models);
            subscriber.onCompleted();
        } catch (Exception e) {
            LogUtils.exception(e);
            subscriber.onError(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    @OnClick(R.id.prev_icon)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prev_icon:
                // The back icon goes through onBackPressed, so it cancels the same way the system
                // back button does.
                onBackPressed();
        }
    }
}
