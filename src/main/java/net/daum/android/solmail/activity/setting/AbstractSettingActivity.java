/*
 * Base activity for settings screens that show one list. Each subclass supplies the layout, title,
 * adapter and optional footer rows. onCreate builds the list, and a null adapter closes the
 * screen. onResume refreshes the adapter items and then scrolls back to the first visible row
 * recorded in onSaveInstanceState.
 */
package net.daum.android.solmail.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.activity.setting.adapter.AbstractSettingAdapter;

/**
 * 설정 화면을 그룹으로 묶어서 보여주는 그룹 액티비티.
 */
public abstract class AbstractSettingActivity extends BaseSyncFragmentActivity implements View.OnClickListener {

    protected static final String TAG = "AbstractSettingGroupActivity";

    protected AbstractSettingAdapter mAdapter;
    protected ListView mListView;
    protected TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentLayoutId());
        findViewById(R.id.prev_icon).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getSettingTitle());

        mListView = (ListView) findViewById(R.id.setting_listview);
        View[] footerViews = getFooterView();
        // Footers are added before setAdapter, which ListView requires on older platform versions.
        if(footerViews != null && footerViews.length > 0) {
            for(View view : footerViews)
                mListView.addFooterView(view);
        }

        mAdapter = makeAdapter();
        // A subclass that cannot build an adapter ends the screen; the return keeps a null adapter
        // from being set on the list.
        if(mAdapter == null) {
            finish();
            return;
        }

        mListView.setAdapter(mAdapter);
    }

    protected abstract int getContentLayoutId();
    protected abstract AbstractSettingAdapter makeAdapter();
    protected abstract String getSettingTitle();

    protected View[] getFooterView() {
        return null;
    }

    /**
     * Lazily builds the adapter if onCreate has not set it; it can still return null when
     * makeAdapter does.
     */
    protected final AbstractSettingAdapter getAdapter() {
        if(mAdapter == null) {
            mAdapter = makeAdapter();
        }

        return mAdapter;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Set only in onSaveInstanceState and never read back from the bundle, so it keeps its value
     * only while this instance lives; it starts at 0, the top row.
     */
    int scrollPosition;

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        scrollPosition = mListView.getFirstVisiblePosition();
        super.onSaveInstanceState(outState);
    }

    protected void loadData(){
        mAdapter.updateItem();
        // The selection is posted so it runs after the list has laid out the updated items; set
        // directly, it could be lost on the refresh.
        mListView.post(() -> reverseTransition());
    }
    private void reverseTransition(){
        mListView.setSelection(scrollPosition);
    }

    @Override
    public void onStop() {
        // Keeps the adapter's open dialog in the inherited dialog field when the screen stops.
        if(getAdapter() != null && getAdapter().getDialog() != null) {
            dialog = getAdapter().getDialog();
        }

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Finishes before reporting the click; the prev icon in onClick goes through this same
        // path.
        finish();
        sendClick("backPressed");
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;

        switch (v.getId()){
            case R.id.prev_icon:
                sendClick("prevIcon");
                onBackPressed();
                break;

            default:
        }
    }
}
