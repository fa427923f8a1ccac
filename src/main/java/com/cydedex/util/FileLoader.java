package com.cydedex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads whole files, such as a downloaded firmware image.
 */
public class FileLoader {

    /**
     * The bytes of the file name in dir; an empty name reads dir itself as the file. Null when it
     * cannot be read.
     */
    public static byte[] readFileBytes(String dir, String name) {
        try {
            return Files.readAllBytes(new File(dir, name).toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
