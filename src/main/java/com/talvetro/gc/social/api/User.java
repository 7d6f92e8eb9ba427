package com.talvetro.gc.social.api;

import org.json.JSONObject;

/**
 * A user of a social platform, as bound to or imported into the game center.
 */
public class User {

    public String user_id;
    public String user_image_url;
    public String user_name;
    /** "m", "f" or "n" */
    public String gender;

    /**
     * Reads a Sina user object: id, profile_image_url, screen_name, gender. Missing keys give "".
     */
    static User fromSinaJson(JSONObject json) {
        User user = new User();
        user.user_id = json.optString("id");
        user.user_image_url = json.optString("profile_image_url");
        user.user_name = json.optString("screen_name");
        user.gender = json.optString("gender");
        return user;
    }

    @Override
    public String toString() {
        return "User[id=" + user_id + ", name=" + user_name + ", gender=" + gender + ", image=" + user_image_url + "]";
    }
}
