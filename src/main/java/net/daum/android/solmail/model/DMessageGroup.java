package net.daum.android.solmail.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMessageGroup {
	
	private List<String> groups = new ArrayList<String>();
	private Map<String, List<SMessage>> children = new HashMap<String, List<SMessage>>();

	/**
	 * Walks the list once in order, appending each message to the bucket of the first DateGroup
	 * whose startTime is below its received date. Only the single "GROUP" bucket with startTime 0
	 * exists here. So a non-empty list yields one group holding every message, and an empty list
	 * yields none.
	 */
	public DMessageGroup(List<SMessage> list) {
		final String strGroup = "GROUP";
		final List<DateGroup>dateGroupList;

		dateGroupList = new ArrayList<DateGroup>();
		dateGroupList.add(new DateGroup(strGroup));

		String groupName = "";
		List<SMessage> child = null;

		int count = list.size();
		for(int i=0; i<count; i++) {
			SMessage message = list.get(i);

			long receivedDate = message.getReceivedDate();

			// Raises zero or negative dates to 1 so that they still exceed startTime 0 and are
			// never skipped.
			if(receivedDate<=0){
				receivedDate = 1;
			}

			for(DateGroup dateGroup:dateGroupList) {
				if(receivedDate<=dateGroup.startTime) {
					continue;
				}
				// The bucket is looked up or created only when the group name changes. Otherwise
				// child carries over from the previous message.
				if(!groupName.equals(dateGroup.name)){
					
					groupName = dateGroup.name;
					
					if(groups.contains(groupName)) {
						child = children.get(groupName);
					}else{
						groups.add(groupName);
						child = new ArrayList<SMessage>();
						children.put(groupName, child);
					}
				}
				break;
			}

			// child was set by this or an earlier iteration, because every date passes the only
			// DateGroup.
			child.add(message);
		}
	}

	public List<String> getGroup() {
		return groups;
	}
	
	public Map<String, List<SMessage>> getChild() {
		return children;
	}

	final class DateGroup {
		String name;
		long startTime = 0;

		public DateGroup(String name) {
			this.name = name;
		}
	}
}
