/*
 * Looks up a server-supplied caption for one text view. The constructor stores the text view id
 * and a SharedPreferences instance, then builds a table from text view ids to preference keys.
 * getCaption reads the preference mapped to that id and returns it as display text, or null when
 * there is nothing usable.
 */
package com.alralor.people.celebwatch.activity.reg;

import android.content.SharedPreferences;

import java.util.Hashtable;

public class DynamicCaptionContent {

    private String textViewId;
    private SharedPreferences serverPreferences;
    private Hashtable<String, String> textViewIdToPreferencesMap;

    private String TRIAL_REMAINING_TIME_FORMAT = "";
    private String SUBSCRIBER_ACTIVATE_PROMPT = "registration_dont_have_account";
    private String TRIAL_INTRO_PROMPT = "latest_news_caption";
    private String TRIAL_ENDED_PROMPT_DISCLAIMER = "";
    private String SUBSCRIBER_SIGN_IN_PROMPT = "";
    private String EXISTING_SUBSCRIBER_PROMPT = "registration_already_set_up";
    private String FREE_TRIAL_BAR_BACKGROUND = "";
    private String SUBSCRIBER_ACTIVATE_DISCLAIMER = "";
    private String TRIAL_ENDED_PROMPT = "";

    public DynamicCaptionContent(String passedInTextViewId, SharedPreferences passedInSharedPreferences) {
        this.textViewId = passedInTextViewId;
        this.serverPreferences = passedInSharedPreferences;
        initializeMapping();
    }

    /**
     * Must run before getCaption, which reads this table; the constructor calls it for that
     * reason.
     */
    private void initializeMapping() {
        textViewIdToPreferencesMap = new Hashtable<String, String>();
        textViewIdToPreferencesMap.put(TRIAL_REMAINING_TIME_FORMAT, "trialRemainingTimeFormat");
        textViewIdToPreferencesMap.put(SUBSCRIBER_ACTIVATE_PROMPT, "subscriberActivatePrompt");
        textViewIdToPreferencesMap.put(TRIAL_INTRO_PROMPT, "trialIntroPrompt");
        textViewIdToPreferencesMap.put(TRIAL_ENDED_PROMPT_DISCLAIMER, "trialEndedPromptDisclaimer");
        textViewIdToPreferencesMap.put(SUBSCRIBER_SIGN_IN_PROMPT, "subscriberSignInPrompt");
        textViewIdToPreferencesMap.put(EXISTING_SUBSCRIBER_PROMPT, "existingSubscriberPrompt");
        textViewIdToPreferencesMap.put(FREE_TRIAL_BAR_BACKGROUND, "freeTrialBarBackground");
        textViewIdToPreferencesMap.put(SUBSCRIBER_ACTIVATE_DISCLAIMER, "subscriberActivateDisclaimer");
        textViewIdToPreferencesMap.put(TRIAL_ENDED_PROMPT, "trialEndedPrompt");
    }

    public String getCaption() {
        String newCaption = null;
        // An id with no entry in the table yields null without reading the preferences.
        if (textViewIdToPreferencesMap.containsKey(textViewId)) {
            String preferenceKey = textViewIdToPreferencesMap.get(textViewId);
            String value = serverPreferences.getString(preferenceKey, null);
            // Null and empty stored values both count as absent, so the caller gets null rather
            // than a blank caption.
            if (value != null && !value.equals("")) {
                // Turns the two-character sequence backslash-n stored in the preference into a
                // real line break, so a stored "Line one\nLine two" shows on two lines.
                value = value.replace("\\n", "\n");
                newCaption = value;                
            }
        }
        return newCaption;
    }
}
