package com.cydedex.user;

import java.io.Serializable;

/**
 * A user's or hub's logo picture, kept in UserInfo2.
 */
public class IpuLogo implements Serializable {

    private static final long serialVersionUID = 1L;
}
