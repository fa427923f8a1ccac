package com.cydedex.data;

import java.io.Serializable;

/**
 * What the registration steps collect, handed from step to step.
 */
public class RegisterAccountData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 1 by email, 2 by phone. */
    public int login_type;
    public String email;
    public String phone_region;
    public String phone_number;
    public String password;
    public String verify_id;
    public String verify_code;
    public String firstname;
    public String lastname;
    public String birthday;
    public int gender;
}
