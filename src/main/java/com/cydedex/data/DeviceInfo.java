package com.cydedex.data;

import com.cydedex.data.face.RegisteredFaceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What the cloud's face service lists for the user: the people registered for face recognition.
 */
public class DeviceInfo {

    public List<RegisteredFaceItem> registeredFaces = new ArrayList<>();
}
