/*
 * Lists messages by id, each row showing a bold label, a colon and the message subject. Every
 * getView call loads the message through MessageDAO, so rows show current subjects but each draw
 * reads the store.
 */
package net.daum.android.solmail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class TransmitMailListAdapter extends BaseAdapter {

	private Context context;
	private List<Long> messageIds;
	
	public TransmitMailListAdapter(Context context, List<Long> messageIds) {
		this.context = context;
		this.messageIds = messageIds;
	}
	
	@Override
	public int getCount() {
		return messageIds.size();
	}

	@Override
	public Object getItem(int position) {
		return messageIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = MailLayoutInflater.inflate(context, R.layout.transmit_list_item, null, false);
			// The holder is made only for new views; recycled ones reuse the holder stored in
			// their tag.
			ViewHolder holder = new ViewHolder();
			holder.textView = (TextView)convertView.findViewById(R.id.transmit_list_item_text);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		long messageId = messageIds.get(position);
		SMessage msg = MessageDAO.getInstance().getMessage(context, messageId);
		
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		
		String tag = context.getResources().getString(R.string.write_transmit_mail);
		spannable.append(tag + ": " + msg.getSubject());
		// The span covers only the label's characters, so ": " and the subject stay normal weight;
		// with a 4-character label it spans 0 to 4.
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, tag.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		holder.textView.setText(spannable);
		
		return convertView;
	}
	
	final class ViewHolder {
		TextView textView;
	}
}
