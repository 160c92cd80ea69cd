/*
 * Entry point for the consent form: a game builds a ConsentMode of three forms, each owning a
 * ConsentStatus, and showConsentMode hands it to a new service flow, whose listener receives a
 * result and a list of ConsentStatus when the form is dismissed.
 */
package com.galvivo;

import android.app.Activity;

import com.galvivo.analytics.consentmode.serviceflow.ConsentModeServiceFlow;

import java.util.List;

/**
 * Analytics API: the consent mode form and the consent statuses it reports.
 */
public class Analytics {

    /**
     * Shows the consent form of consentMode; a required form can only be submitted.
     */
    public static void showConsentMode(Activity activity, ConsentMode consentMode, boolean isRequire,
                                       ConsentModeListener listener) {
        // Nothing is kept here: each call builds a fresh flow from the activity and consentMode.
        new ConsentModeServiceFlow(activity, consentMode).show(isRequire, listener);
    }

    public interface ConsentModeListener {
        void onConsentModeDismissed(ResultAPI result, List<ConsentMode.ConsentStatus> statuses);
    }

    public static class ConsentMode {
        public final String title;
        public final String privacyPolicy;
        public final ConsentForm adUserData;
        public final ConsentForm adPersonalization;
        public final ConsentForm analyticsStorage;

        /**
         * Stores the references as given, without checks, so a null form stays null.
         */
        public ConsentMode(String title, String privacyPolicy, ConsentForm adUserData,
                           ConsentForm adPersonalization, ConsentForm analyticsStorage) {
            this.title = title;
            this.privacyPolicy = privacyPolicy;
            this.adUserData = adUserData;
            this.adPersonalization = adPersonalization;
            this.analyticsStorage = analyticsStorage;
        }

        /**
         * One consent asked for; its choice is kept for retentionPeriod seconds.
         */
        public static class ConsentForm {
            public final String id;
            public final String title;
            public final String content;
            public final ConsentStatus consentStatus;
            public final long retentionPeriod;
            /**
             * Stored as passed; null is accepted.
             */
            public final List<ConsentForm> subForms;

            public ConsentForm(String id, String title, String content, boolean isGranted,
                               long retentionPeriod, List<ConsentForm> subForms) {
                this.id = id;
                this.title = title;
                this.content = content;
                // Each form makes its own status under the same id, starting from isGranted.
                this.consentStatus = new ConsentStatus(id, isGranted);
                this.retentionPeriod = retentionPeriod;
                this.subForms = subForms;
            }
        }

        /**
         * The id is fixed, while the grant can still change through setGranted after the form is
         * built.
         */
        public static class ConsentStatus {
            public final String id;
            private boolean granted;
            /** When the choice was made and until when it holds, in epoch seconds; 0 before. */
            public long consentTime;
            public long expireTime;

            public ConsentStatus(String id, boolean granted) {
                this.id = id;
                this.granted = granted;
            }

            public boolean isGranted() {
                return granted;
            }

            public void setGranted(boolean granted) {
                this.granted = granted;
            }

            /**
             * Leaves the grant as it is and stamps times in whole seconds: at 5_500 ms,
             * consentTime becomes 5 (the division drops the 500 ms), and with a retentionPeriod of
             * 30, expireTime becomes 35.
             */
            public void consent(long retentionPeriod) {
                consentTime = System.currentTimeMillis() / 1000;
                expireTime = consentTime + retentionPeriod;
            }
        }
    }
}
