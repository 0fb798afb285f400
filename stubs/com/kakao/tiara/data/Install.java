// Stand-in for the Tiara analytics SDK's install record (the SDK is not served): the values the app
// reads from its install referrer, kept as given; nothing is sent.
package com.kakao.tiara.data;

/**
 * Holds install-referrer values set through the nested Builder; each field keeps what its setter
 * received, and stays null if that setter is never called.
 */
public class Install {
    public final String referrer, campaign, medium, source, term, content;
    public final String referrerClickTime, installBeginTime, firstLaunchTime;

    private Install(Builder b) {
        referrer = b.referrer;
        campaign = b.campaign;
        medium = b.medium;
        source = b.source;
        term = b.term;
        content = b.content;
        referrerClickTime = b.referrerClickTime;
        installBeginTime = b.installBeginTime;
        firstLaunchTime = b.firstLaunchTime;
    }

    public static class Builder {
        private String referrer, campaign, medium, source, term, content;
        private String referrerClickTime, installBeginTime, firstLaunchTime;

        public Builder referrer(String v) { referrer = v; return this; }
        public Builder campaign(String v) { campaign = v; return this; }
        public Builder medium(String v) { medium = v; return this; }
        public Builder source(String v) { source = v; return this; }
        public Builder term(String v) { term = v; return this; }
        public Builder content(String v) { content = v; return this; }
        public Builder referrerClickTime(String v) { referrerClickTime = v; return this; }
        public Builder installBeginTime(String v) { installBeginTime = v; return this; }
        public Builder firstLaunchTime(String v) { firstLaunchTime = v; return this; }

        public Install build() {
            return new Install(this);
        }
    }
}
