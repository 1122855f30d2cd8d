/*
 * Creates a community profile by posting a name and an email to profiles/create, then wraps the
 * reply text in a CommunityProfile.
 */
package com.alralor.sdk.community.task;

import android.text.TextUtils;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityProfile;

public class CreateProfileTask extends CommunityTask<CommunityProfile> {
    // Don't allow creation without args
    private CreateProfileTask(CommunityRequest request) {
        super(request);
    }

    public CreateProfileTask(CommunityRequest request, String username, String email) {
        super(request);
        request.setRoute("profiles/create");
        request.setHttpMethod("POST");
        // An email with no @ gets a fixed domain appended, so the server receives an address form.
        // A null email is sent unchanged.
        if(email != null && email.indexOf("@") == -1) {
            email += "@users.example";
        }
        // Sanitize the username
        if(!TextUtils.isEmpty(username)) {
            // Strips everything except ASCII letters and digits, then keeps at most 15 characters:
            // "Jane Doe!" becomes "JaneDoe".
            username = username.replaceAll("[^A-Za-z0-9]", "");
            if(username.length() > 15) {
                username = username.substring(0, 15);
            }
        }
        request.addParameter("profile[name]", username);
        request.addParameter("profile[email]", email);
    }

    @Override
    public CommunityProfile run() throws Exception {
        // The text is passed on as executeRequest returned it, including null after a non-2xx
        // status.
        final String jsonString = executeRequest();
        return new CommunityProfile(jsonString);
    }
}
