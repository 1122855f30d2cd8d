// Stand-in for Facebook SDK 3: a Graph user, its fields keyed by Graph names (email, first_name...).
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
    Map<String, Object> asMap();

    String getFirstName();

    String getLastName();
}
