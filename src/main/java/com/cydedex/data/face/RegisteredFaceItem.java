package com.cydedex.data.face;

import java.io.Serializable;

/**
 * A person registered for face recognition: their name and the path of a face picture on the
 * cloud's file server.
 */
public class RegisteredFaceItem implements Serializable {

    public String people_id;
    public String name;
    public String img_url;
}
