package com.cydedex.social;

/**
 * An account of a social sign-in service: which service, the user's id there, name and email.
 */
public class SocialUser {

    public String platform;
    public String id;
    public String name;
    public String email;

    public SocialUser(String platform, String id, String name, String email) {
        this.platform = platform;
        this.id = id;
        this.name = name;
        this.email = email;
    }
}
