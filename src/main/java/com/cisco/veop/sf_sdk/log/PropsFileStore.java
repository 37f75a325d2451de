package com.cisco.veop.sf_sdk.log;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Writes settings as a Java properties file.
 */
public class PropsFileStore {

    /**
     * Writes the properties to the file, replacing it; the name heads the file as its comment. A
     * relative path is taken in the app's files directory. A failure to write is thrown as an
     * unchecked exception.
     */
    public static void saveProps(Context context, String name, Map<String, String> props, String path) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(context.getFilesDir(), path);
        }
        Properties properties = new Properties();
        properties.putAll(props);
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, name);
        } catch (IOException e) {
            throw new RuntimeException("cannot write " + file, e);
        }
    }
}
