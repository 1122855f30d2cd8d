/*
 * Shows the entry screen that offers either a free-trial sign-up or subscriber sign-in. The
 * latest-news caption comes from stored preferences through DynamicCaptionContent. When none is
 * stored, a background text task fetches captions and writes them into the default shared
 * preferences, without changing the caption already on screen.
 */
package com.alralor.people.celebwatch.activity.reg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.service.GetDynamicTextTask;
import com.alralor.people.celebwatch.utils.ErrorHelper;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.util.NetworkUtils;

import java.util.Map;

public class RegistrationSignInOrTrialActivity extends RegistrationBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reg_sign_in_trial);
        SharedPreferences sharedSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        TextView captionContainer = (TextView)findViewById(R.id.latest_news_caption);
        DynamicCaptionContent latestNewsCaption = new DynamicCaptionContent("latest_news_caption", sharedSharedPrefs);
        String newCaption = latestNewsCaption.getCaption();
        // An empty string counts as missing here, not only null.
        if (newCaption != null && !newCaption.equalsIgnoreCase("")) {
            captionContainer.setText(newCaption);
        } else {
            // Fetched captions go to preferences only, so the layout's default text stays until
            // this screen is created again.
            getDynamicTextCaptions();
        }

        Button mGetFreeTrialButton = (Button)findViewById(R.id.btn_get_free_trial);
        mGetFreeTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                gotoFreeTrialSignUpScreen();
            }
        });

        Button mSubscriberSignInButton = (Button)findViewById(R.id.btn_subscriber_sign_in);
        mSubscriberSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                gotoSignInScreen();
            }
        });
    }

    private void gotoFreeTrialSignUpScreen() {
        // Free-trial sign-up is gated on the network; subscriber sign-in opens without a check and
        // leaves the network test to that screen's sign-in step.
        if (NetworkUtils.isNetworkReachable(this)) {
            Intent signInIntent = new Intent(this, FreeTrialSignupActivity.class);
            startActivity(signInIntent);
        } else {
            ErrorHelper.showOfflineError(this);
        }
    }

    private void gotoSignInScreen(){

        Intent signInIntent = new Intent(this, RegistrationSignInActivity.class);
        startActivity(signInIntent);

    }

    /**
     * Registers the result callback, then starts the task; on success each returned key and value
     * is saved as a string preference under that same key.
     */
    public void getDynamicTextCaptions(){
        GetDynamicTextTask dynamicTextTask = new GetDynamicTextTask();

        dynamicTextTask.registerOnCompleteCallback(new Task.Callback<Map<String, String>>() {
            @Override
            public void onTaskProgress(Integer progress) {

            }

            @Override
            public void onTaskSuccess(Map<String, String> captions) {
                // Each entry opens and applies its own editor. An empty map writes nothing, and
                // keys already stored are overwritten.
                for(Map.Entry<String, String> item: captions.entrySet()){
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(RegistrationSignInOrTrialActivity.this);
                    SharedPreferences.Editor preferencesEditor = sharedPrefs.edit();
                    preferencesEditor.putString(item.getKey(), item.getValue());
                    preferencesEditor.apply();
                }
            }

            @Override
            public void onTaskFailure(Task.Error error, boolean isCanceled) {
                // A failure is only logged; the default caption stays, and the fetch runs again
                // the next time this screen finds no stored caption.
                Log.d("Task failure", error.toString());
            }
        });

        dynamicTextTask.start();
    }


}
