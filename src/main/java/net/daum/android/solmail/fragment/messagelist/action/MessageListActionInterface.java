/*
 * Declares the actions a message list can apply to a set of selected messages. Each method takes
 * the selection as an ArrayList of SMessage. Trash and archive each come in two forms: one with
 * only the list, and one that also takes two boolean flags.
 */
package net.daum.android.solmail.fragment.messagelist.action;

import java.util.ArrayList;

import net.daum.android.solmail.model.SMessage;

public interface MessageListActionInterface {
	public void actionSpam(ArrayList<SMessage> messages);

	public void actionReWrite(ArrayList<SMessage> messages);

	public void actionTransmit(ArrayList<SMessage> messages);

	public void actionTrash(ArrayList<SMessage> messages, boolean trash, boolean trashSync);

	public void actionTrash(ArrayList<SMessage> messages);

	public void actionCancelSpam(ArrayList<SMessage> messages);

	public void actionArchive(ArrayList<SMessage> messages);

	public void actionArchive(ArrayList<SMessage> messages, boolean archive, boolean archiveSync);

	public void actionDelete(ArrayList<SMessage> messages);

	public void actionMove(ArrayList<SMessage> messages);

	public void actionSearch(ArrayList<SMessage> messages);

	/**
	 * seen gives the state to set on every message in the list.
	 */
	public void actionRead(ArrayList<SMessage> messages, boolean seen);
}
