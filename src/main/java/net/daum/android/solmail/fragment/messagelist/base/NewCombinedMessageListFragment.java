/*
 * List fragment for a folder that can mix messages from several accounts. It adds one rule after
 * the base toolbar update: transmit and move are hidden whenever the selection spans more than one
 * account.
 */
package net.daum.android.solmail.fragment.messagelist.base;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.daum.android.solmail.R;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;

public class NewCombinedMessageListFragment extends NewBaseMessageListFragment {

    public static NewCombinedMessageListFragment newInstance(SFolder folder) {

        NewCombinedMessageListFragment fragment = new NewCombinedMessageListFragment();
        fragment.folder = folder;
        return fragment;

    }

    @Override
    protected void toggleToolbar(List<SMessage> messages) {

        super.toggleToolbar(messages);

        // 선택된 항목이 없는 경우
        if (messages == null) return;

        // 선택된 항목 중에 서로 다른 계정이 있는 경우에
        // - 보내기와 이동 하기에는 사용할 수 없도록 한다.
        Set<Long> accounts = new HashSet<>();
        // Collects distinct account ids. For example, selected messages from accounts 3, 3 and 7
        // give the set {3, 7} of size 2, so both buttons are hidden. An empty selection gives size
        // 0 and leaves them visible.
        for (SMessage message : messages) {
            accounts.add(message.getAccountId());
        }

        if (accounts.size() >= 2) {
            toolbar.setVisibility(R.id.toolbar_transmit, View.GONE);
            toolbar.setVisibility(R.id.toolbar_move, View.GONE);
        } else {
            toolbar.setVisibility(R.id.toolbar_transmit, View.VISIBLE);
            toolbar.setVisibility(R.id.toolbar_move, View.VISIBLE);
        }

    }

}
