/*
 * Serializable list of cloud links, passed between screens as an intent extra, as CloudWebActivity
 * does with PARAM_CLOUD_INFO.
 */
package net.daum.android.solmail.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CloudInfo implements Serializable {
	private static final long serialVersionUID = -8121745385037150079L;

	private ArrayList<CloudInfoItem> linkList;

	public ArrayList<CloudInfoItem> getLinkList() {
		return linkList;
	}

	public void setLinkList(ArrayList<CloudInfoItem> linkList) {
		this.linkList = linkList;
	}
}
