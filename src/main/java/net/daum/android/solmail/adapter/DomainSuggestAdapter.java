/*
 * Suggests email domains while the user types an address. The filter splits the typed text at '@',
 * keeps the stored domains that start with the typed domain part, and publishes them as the row
 * list along with the user id part. Each row, and each chosen completion, is that user id, '@' and
 * a suggested domain.
 */
package net.daum.android.solmail.adapter;

import android.content.Context;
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
import net.daum.android.solmail.widget.MailLayoutInflater;

public class DomainSuggestAdapter extends BaseAdapter implements Filterable{
    public static final String TAG = "DomainSuggestAdapter";

    private Context context;
    /**
     * This is written by publishResults on the UI thread and read by getView and
     * convertResultToString.
     */
    private String userId;


    /**
     * Candidate domains, kept by reference from the constructor; an entry containing '*' is never
     * suggested.
     */
    private List<String> domains = new ArrayList<String>();
    /**
     * Current matches shown as rows; publishResults replaces the whole list.
     */
    private List<String> suggestions = new ArrayList<String>();

    public DomainSuggestAdapter(Context context,List<String> domains) {
        this.context = context;
        this.domains = domains;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MailLayoutInflater.inflate(context, R.layout.domain_suggest_row, null);
        }
        
        TextView userIdText = (TextView) convertView.findViewById(R.id.userid_assist);
        TextView domainText = (TextView) convertView.findViewById(R.id.domain_text);
        String domain = getItem(position);
        
        userIdText.setText(userId+"@");
        domainText.setText(domain);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                
                if (constraint != null) {
                    String[] split = constraint.toString().split("@");
                    
                    if(split.length == 2 && !TextUtils.isEmpty(split[0].trim()) && !TextUtils.isEmpty(split[1].trim())) {
                        String domain = split[1].trim();
                        
                        List<String> domainList = new ArrayList<String>();
                        for (String data : domains) {
                            if (data.startsWith(domain) && !data.contains("*")) {
                                domainList.add(data);
                            }
                        }
                        
                        results.values = domainList;
                        results.count = domainList.size();
                    }
                }
                
                return results;
            }
            
            @Override
            protected final void publishResults(CharSequence constraint,
                    FilterResults results) {
            	
                // Null values, from input that did not qualify, leave the previous suggestions and
                // user id in place. A valid input that matches no domain sets an empty list, which
                // clears the rows.
                if (results.values instanceof List) {
                    userId = constraint.toString().split("@")[0].trim();
                    suggestions = (List<String>) results.values;
                    notifyDataSetChanged();
                }
            }
            
            @Override
            public final CharSequence convertResultToString(Object resultValue) {
                return userId + "@" + resultValue;
            }

        };
    }

}
