/*
 * Feeds a ListView with search-result messages, building each row through MessageHolder and
 * passing along the current query text and search option. The query and option arrive either
 * through the setters or through a listener registered on NewSearchActivity at construction. Year
 * and day cut-offs are recomputed on each notify call. Each row's checked state comes from a
 * weakly held map keyed by message id.
 */
package net.daum.android.solmail.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.NewSearchActivity;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.MessageHolder;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.DeviceUtils;
import net.daum.android.solmail.widget.Star;

public class SearchMessageListAdapter extends BaseAdapter {
    protected Context context;
    private List<SMessage> messages;

    private int layoutId;
    private int themeId;
    private LayoutInflater inflater;
    private long curYear;
    private long today;

    private SFolder folder;

    /**
     * Held weakly so the adapter does not keep the selection map alive; once the map is collected,
     * every row reads as unchecked.
     */
    private WeakReference<Map<Long, Boolean>> weakCheckedMap;

    private View.OnClickListener clickListener;
    private Star.OnStarChangeListener starChangeListener;

    /**
     * Passed to MessageHolder with every row; null until it is set.
     */
    private String searchText;
    private int searchOption;

    public SearchMessageListAdapter(Activity activity, List<SMessage> list, SFolder folder) {
        this.context = activity.getApplicationContext();
        // Only a NewSearchActivity gets this listener. It stores the new query and option without
        // refreshing rows, and rows pick the values up when they are next drawn.
        if (activity instanceof NewSearchActivity) {
            ((NewSearchActivity)activity).setOnSearchDataChangeListener(new NewSearchActivity.OnSearchDataChangeListener() {
                @Override
                public void change(String query, int searchOption) {
                    SearchMessageListAdapter.this.searchText = query;
                    SearchMessageListAdapter.this.searchOption = searchOption;
                }
            });
        }
        this.messages = list;
        this.folder = folder;

        this.inflater = activity.getLayoutInflater();

        this.themeId = EnvManager.getInstance().getFontTheme();
        // The layout depends only on the global preview setting and is fixed here; unlike the
        // group adapter, folder.showBody is not consulted.
        if (EnvManager.getInstance().isDisplayPreview()) {
            this.layoutId = R.layout.fragment_message_list_row_with_folder;
        } else {
            this.layoutId = R.layout.fragment_message_list_row_with_folder_no_preview;
        }

        refreshDates();


    }

    private void refreshDates() {
        Calendar c = Calendar.getInstance();
        // Month 0, day 1, at 00:00:00 yields the start of the current year in local time.
        c.set(c.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        this.curYear = c.getTimeInMillis();
        this.today = DateUtils.getToday().getTime();
    }

    public void setSearchOption(int searchOption) {
        this.searchOption = searchOption;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnStarChangeListener(Star.OnStarChangeListener starChangeListener) {
        this.starChangeListener = starChangeListener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cut-offs are refreshed before super so that rows redrawn by this notify use the
        // current date.
        refreshDates();

        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        refreshDates();

        super.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public SMessage getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the message id, so ids here are not positions and stay with the message when the
        // list shifts.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SMessage message = getItem(position);
        boolean checked = false;
        if(weakCheckedMap != null) {
            Map<Long, Boolean> checkedMap = weakCheckedMap.get();
            if(checkedMap != null && checkedMap.containsKey(message.getId())) {
                checked = checkedMap.get(message.getId());
            }
        }
        // Read for each row, so a settings change affects previewShown at once, while layoutId
        // keeps the choice made in the constructor.
        boolean previewShown = EnvManager.getInstance().isDisplayPreview();
        // API 15 and below get the simple search view; both branches pass the same arguments.
        if (DeviceUtils.getSDKVersion() <= 15)
            return MessageHolder.getSimpleSearchView(context, parent, folder, message, convertView, inflater, layoutId, clickListener, starChangeListener,
                    searchText, searchOption, curYear, today, position, checked, previewShown);
        else
            return MessageHolder.getSearchView(context, parent, folder, message, convertView, inflater, layoutId, clickListener, starChangeListener,
                    searchText, searchOption, curYear, today, position, checked, previewShown);
    }

    /**
     * Works on the ListView's own choice state, not the weak checked map. Passing true checks
     * positions 0 through getCount()-1; passing false clears all choices.
     */
    public void checkAll(ListView list, boolean checked) {
        if (checked) {
            int itemCount = getCount();
            for (int i = 0; i < itemCount; i++) {
                list.setItemChecked(i, true);
            }
        } else {
            list.clearChoices();
        }
    }

    public void setWeakCheckedMap(Map<Long, Boolean> checkedMap) {
        // Wraps the caller's map weakly, so the caller must keep a strong reference for checked
        // states to persist.
        this.weakCheckedMap = new WeakReference<Map<Long, Boolean>>(checkedMap);
    }
}
