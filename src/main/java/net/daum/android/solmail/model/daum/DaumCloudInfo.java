/*
 * Serializable holder for a list of cloud link items, where the setter stores the given list and
 * the getter returns that same list, which is null until set.
 */
package net.daum.android.solmail.model.daum;

import java.io.Serializable;
import java.util.ArrayList;

public class DaumCloudInfo implements Serializable {
	private static final long serialVersionUID = -8121745385037150079L;
	
	private ArrayList<DaumCloudInfoItem> linkList;

	public ArrayList<DaumCloudInfoItem> getLinkList() {
		return linkList;
	}

	public void setLinkList(ArrayList<DaumCloudInfoItem> linkList) {
		this.linkList = linkList;
	}
	
}
