/*
 * Converts a HashMap of Long keys and Long values to and from text. The text is either a single
 * string of key=value pairs joined by commas, or a set of key=value strings. toString and toSet
 * write the formats that the two getInstanceWithData methods read.
 */
package net.daum.android.solmail.appwidget;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.daum.android.solmail.util.LogUtils;

public class ScrollWidgetAccountFolderMap<K, V> extends HashMap<K,V> {

	/**
	 * For example, "3=45,7=12" gives {3→45, 7→12}. A null string gives an empty map, and an entry
	 * without exactly two parts is skipped. A non-numeric part throws NumberFormatException, and a
	 * repeated key keeps its last value.
	 */
	public static ScrollWidgetAccountFolderMap<Long, Long> getInstanceWithData(String data) {
		ScrollWidgetAccountFolderMap<Long, Long> instance = new ScrollWidgetAccountFolderMap<Long,Long>();
		
		if (data != null) {
			String[] lines = data.split(SCROLL_WIDGET_CONFIG_DATA_LINE_DELIMITER);
			for(int i=0; i<lines.length; i++){
				String[] items = lines[i].split(SCROLL_WIDGET_CONFIG_DATA_COLUMN_DELIMITER);
				if(items.length == 2)
					instance.put(Long.parseLong(items[0]), Long.parseLong(items[1]));
			}
		}
		return instance;
	}
	
	/**
	 * Each set entry is one key=value pair. The same skip and exception rules apply as for the
	 * string form.
	 */
	public static ScrollWidgetAccountFolderMap<Long, Long> getInstanceWithData(Set<String> entries) {
		ScrollWidgetAccountFolderMap<Long, Long> instance = new ScrollWidgetAccountFolderMap<Long,Long>();
		
		if (entries != null) {
			String[] lines = null;
			Iterator<String> iterator = entries.iterator();
			while(iterator.hasNext()){
				lines = iterator.next().split(SCROLL_WIDGET_CONFIG_DATA_COLUMN_DELIMITER);
				if(lines.length == 2)
					instance.put(Long.parseLong(lines[0]), Long.parseLong(lines[1]));
			}
		}
		LogUtils.d(">>> instance: " + instance);
		return instance;
	}	
	
    @Override
    public String toString() {
		// HashMap order is unspecified, so the order of the pairs in the output can vary.
		Set<K> keys = keySet();
		StringBuffer sb = new StringBuffer();
		String result;
		
		for(K key : keys){
			sb.append(key + SCROLL_WIDGET_CONFIG_DATA_COLUMN_DELIMITER + get(key) + SCROLL_WIDGET_CONFIG_DATA_LINE_DELIMITER);
		}
		result = sb.toString();
		// Drops the trailing comma, and Math.max keeps an empty map's result as an empty string.
		result = result.substring(0, Math.max(result.length()-1, 0)); //마지막 delimiter 미포함
		return result;
    }
    
    public Set<String> toSet(){
		Set<K> keys = keySet();
		Set<String> result = new HashSet<String>();
		
		for(K key : keys){
			result.add(key + SCROLL_WIDGET_CONFIG_DATA_COLUMN_DELIMITER + get(key));
		}
		return result;
    }
  
    /**
     * String.split takes a regex, but neither delimiter has a special meaning in one.
     */
    public static final String SCROLL_WIDGET_CONFIG_DATA_COLUMN_DELIMITER = "=";
    public static final String SCROLL_WIDGET_CONFIG_DATA_LINE_DELIMITER = ",";
}
