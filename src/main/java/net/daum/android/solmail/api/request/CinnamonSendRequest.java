/*
 * Collects a mail's subject, body, sender, recipient lists, attachments and composer data through
 * a chained builder, then freezes them into a request whose toString is its Gson JSON. Callers set
 * what they need on SendRequestBuilder and call build, and the constructor copies each builder
 * field across. The builder's Context is not carried over, so it never reaches the JSON. Recipient
 * and attachment lists start empty, so lists that are never set serialize as [] rather than being
 * left out.
 */
package net.daum.android.solmail.api.request;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.api.model.CinnamonSendAddress;
import net.daum.android.solmail.api.model.CinnamonSendAttachment;
import net.daum.android.solmail.api.model.SendOptionalData;

public class CinnamonSendRequest {

	private String subject;
	private String contents;
	private CinnamonSendAddress from;
	private List<CinnamonSendAddress> toList = new ArrayList<CinnamonSendAddress>();
	private List<CinnamonSendAddress> ccList = new ArrayList<CinnamonSendAddress>();
	private List<CinnamonSendAddress> bccList = new ArrayList<CinnamonSendAddress>();
	private List<CinnamonSendAttachment> attachments = new ArrayList<CinnamonSendAttachment>();
	private String composerTime;
	private String composerId;
	private SendOptionalData optionalData;
	private boolean isDraft;

	/**
	 * Takes the builder's list references as they are, so later changes to a list passed to a
	 * setter still show in this request.
	 */
	public CinnamonSendRequest(SendRequestBuilder builder) {
		subject = builder.subject;
		contents = builder.contents;
		toList = builder.toList;
		ccList = builder.ccList;
		bccList = builder.bccList;
		from = builder.from;
		attachments = builder.attachments;
		composerTime = builder.composerTime;
		composerId = builder.composerId;
		optionalData = builder.optionalData;
		isDraft = builder.isDraft;
	}

	/**
	 * Gson writes each field under its Java name, e.g. toList and isDraft; fields left null are
	 * omitted under Gson's default settings.
	 */
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public static class SendRequestBuilder {
		private Context context;
		private String subject;
		private String contents;
		private List<CinnamonSendAddress> toList = new ArrayList<CinnamonSendAddress>();
		private List<CinnamonSendAddress> ccList = new ArrayList<CinnamonSendAddress>();
		private List<CinnamonSendAddress> bccList = new ArrayList<CinnamonSendAddress>();
		private CinnamonSendAddress from;
		private List<CinnamonSendAttachment> attachments = new ArrayList<CinnamonSendAttachment>();
		private String composerTime;
		private String composerId;
		private SendOptionalData optionalData;
		private boolean isDraft;

		public SendRequestBuilder(Context c) {
			this.context = c;
		}

		public SendRequestBuilder setSubject(String subject) {
			this.subject = subject;
			return this;
		}

		public SendRequestBuilder setContents(String contents) {
			this.contents = contents;
			return this;
		}

		/**
		 * Passing null here replaces the empty default, and the field is then dropped from the
		 * JSON instead of being sent as [].
		 */
		public SendRequestBuilder setToList(List<CinnamonSendAddress> toList) {
			this.toList = toList;
			return this;
		}

		public SendRequestBuilder setCcList(List<CinnamonSendAddress> cc) {
			this.ccList = cc;
			return this;
		}

		public SendRequestBuilder setBccList(List<CinnamonSendAddress> bcc) {
			this.bccList = bcc;
			return this;
		}

		public SendRequestBuilder setFrom(CinnamonSendAddress from) {
			this.from = from;
			return this;
		}

		public SendRequestBuilder setAttachments(List<CinnamonSendAttachment> a) {
			this.attachments = a;
			return this;
		}

		public SendRequestBuilder setComposerTime(String t) {
			this.composerTime = t;
			return this;
		}

		public SendRequestBuilder setComposerId(String c) {
			this.composerId = c;
			return this;
		}

		public SendRequestBuilder setOptionalData(SendOptionalData optionalData) {
			this.optionalData = optionalData;
			return this;
		}

		public SendRequestBuilder setIsDraft(boolean isDraft) {
			this.isDraft = isDraft;
			return this;
		}

		/**
		 * Each call makes a new request from the builder's current values, so one builder can
		 * yield several requests that share the same lists.
		 */
		public CinnamonSendRequest build() {
			return new CinnamonSendRequest(this);
		}
	}

}
