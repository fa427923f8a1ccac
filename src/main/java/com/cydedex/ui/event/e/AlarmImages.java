package com.cydedex.ui.event.e;

/**
 * The pictures of an alarm, as the cloud lists them in an alarm's "image_url" JSON array.
 */
class AlarmImages {

    /** One picture: its name on the file server. */
    static class ImageInfo {
        String image_url;
    }
}
