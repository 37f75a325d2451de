package com.cisco.veop.sf_sdk.storage.db;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * Keeps the databases opened through it in the app's cache directory: they hold nothing that
 * cannot be built again.
 */
public class DatabaseContext extends ContextWrapper {
    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        return new File(getCacheDir(), name);
    }
}
