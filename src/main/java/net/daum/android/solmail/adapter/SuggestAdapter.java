/*
 * Supplies address suggestions for a typed keyword, running the search through an Android Filter
 * and drawing each match with the matched text highlighted. The filter's background step searches
 * the address book for at most 30 hits and records the keyword, and its UI-thread step swaps in
 * the new list and redraws. getView wraps each case-insensitive occurrence of the keyword in an
 * HTML template and renders it, while dummy items show a loading message instead. When a
 * suggestion is picked, the filter turns it into a quoted name followed by an angle-bracketed
 * email.
 */
package net.daum.android.solmail.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.address.SolAddressManager;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.profile.model.EmailProfileModel;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

import org.apache.commons.lang.StringUtils;

public class SuggestAdapter extends BaseAdapter implements Filterable {
	public static final String TAG = "SuggestAdapter";

	/**
	 * Replaced wholesale by publishResults, never edited in place.
	 */
	List<AddressItem> suggestions = new ArrayList<AddressItem>();
	/**
	 * Written both by refreshForce and by performFiltering on the filter thread; getView reads
	 * whichever was set last.
	 */
	String keyword;
	Filter filter;
	private Context context;
	private boolean simpleLayout;

	public SuggestAdapter(Context context) {
        this.context = context;
	}
	
	public SuggestAdapter(Context context, boolean simpleLayout) {
		this.context = context;
		this.simpleLayout = simpleLayout;
	}
	
	public void refreshForce(String keyword) {
		this.keyword = keyword;
		
		// An empty keyword skips filtering and leaves the current suggestions; otherwise the
		// immediate notifyDataSetChanged redraws the old list with the new highlight, and the
		// filter result redraws again when it arrives.
		if(!SStringUtils.isEmpty(this.keyword)) {
			getFilter().filter(this.keyword);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public AddressItem getItem(int position) {
		return suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if(simpleLayout) {
				convertView = MailLayoutInflater.inflate(context, R.layout.address_suggest_row_simple, null);
			} else {
				convertView = MailLayoutInflater.inflate(context, R.layout.address_suggest_row, null);
			}
		}
		
		TextView name = (TextView) convertView.findViewById(R.id.SuggestText);
		TextView email = (TextView) convertView.findViewById(R.id.SuggestEmail);
		TextView suggestPrepareText = (TextView)convertView.findViewById(R.id.SuggestPrepareText);
		TextView profileText = (TextView) convertView.findViewById(R.id.suggest_profile);
		
        AddressItem item = getItem(position);
        // Tagging the row with its item lets click handlers read the picked address from the view.
        convertView.setTag(item);
        
		if (item.isDummy()) {
			suggestPrepareText.setText(context.getResources().getString(R.string.suggest_loading_text));
			suggestPrepareText.setVisibility(View.VISIBLE);
		} else {
			suggestPrepareText.setVisibility(View.GONE);		
			
            // Hash marks are stripped from the name before highlighting.
            String mName = item.getName().replace("#", "");
            String template = context.getResources().getString(R.string.suggest_highlight_template);
            name.setText(Html.fromHtml(highlightMatches(mName, keyword, template)));
            email.setText(Html.fromHtml(highlightMatches(item.getEmail(), keyword, template)));
            if(profileText.getVisibility() != View.GONE) {
            	ProfileManager.setProfile(ProfileManager.getProfileName(item.getName(), item.getEmail()), new EmailProfileModel(item.getEmail(), null, false), profileText, context.getResources());
            }
		}

		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				// Android runs performFiltering on a worker thread, so only the search happens
				// here and the suggestions field is left for publishResults on the UI thread.
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();

					if (constraint != null) {
						keyword = constraint.toString();
						List<AddressItem> addressList = SolAddressManager.getInstance().search(keyword, 30);
						filterResults.values = addressList;
						filterResults.count = addressList.size();
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults filterResults) {
					// A null constraint leaves values null, so the old suggestions stay.
					if (filterResults.values != null) {
						suggestions = (List<AddressItem>)filterResults.values;
						notifyDataSetChanged();
					}
				}

				@Override
				public CharSequence convertResultToString(Object suggestObject) {
					// Example: name N and email e@x give "N" in quotes followed by <e@x>; an empty
					// name gives only <e@x>. The list always holds one entry, so the join adds no
					// commas.
					AddressItem mSuggestItem = (AddressItem) suggestObject;
					List<AddressItem> mSuggestItemList = new ArrayList<AddressItem>();
					List<String> mSuggestItemToTextList = new ArrayList<String>();
					mSuggestItemList.add(mSuggestItem);
					for (AddressItem item : mSuggestItemList) {
						String name = item.getName();
						String email = item.getEmail();
						String text = "";
						if (!SStringUtils.isEmpty(name)) {
							text += "\"" + name + "\"";
						}
						if (!SStringUtils.isEmpty(email)) {
							text += "<" + email + ">";
						}
						mSuggestItemToTextList.add(text);
					}
					return StringUtils.join(mSuggestItemToTextList, ",");
				}
			};
		}
		return filter;
	}

    /**
     * Matching compares upper-cased copies, but output slices come from the original, so letter
     * case is kept. Example: "Abc abc" with pattern "ab" gives template("Ab") + "c " +
     * template("ab") + "c". With no match the input is returned unchanged.
     */
    private static String highlightMatches(String in, String pattern, String highlightTemplate) {
        if(TextUtils.isEmpty(in)) return "";
        if(TextUtils.isEmpty(pattern)) return "";

        final String firstCmp = in.toUpperCase(); // 원본 텍스트
        final String secondCmp = pattern.toUpperCase(); // 검색하고자 하는 단어

        StringBuilder resultStr = null;
        int findPos, lastPos = 0;

        while ((findPos = firstCmp.indexOf(secondCmp, lastPos)) != -1) {
            if (resultStr == null) {
                resultStr = new StringBuilder();
            }

            resultStr.append(in, lastPos, findPos);
            resultStr.append(String.format(highlightTemplate, in.substring(findPos, findPos + secondCmp.length())));

            // Search resumes after the match, so overlapping occurrences are not highlighted
            // separately.
            lastPos = findPos + secondCmp.length();
        }
        
        if(null == resultStr) {
            return in;
        } else {
            resultStr.append(in, lastPos, in.length());
            return resultStr.toString();
        }
    }
}
