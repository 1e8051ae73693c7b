/*
 * Holds the strings of one language file, parsed lazily on first lookup through a
 * ResourceValueParser and handler, with an optional fallback store consulted for missing ids. Only
 * a store not flagged as English accepts a fallback, so chains of fallbacks end at the English
 * store.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ResourceValueParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ResourceStore {

    private static String logTag = "OM.NotificationsMgr.ResourceStore";
    String path;
    Map<String, ResolvedString> strings = new HashMap<>();
    private boolean english = false;
    private ResourceStore fallback = null;
    private boolean loaded;

    ResourceStore(Locale locale, String path) {
        this.english = locale == Locale.US;
        this.path = path;
    }

    private void loadFile() {
        if (!loaded) {
            File file = new File(path);
            InputStream inputStream = null;
            try {
                // A missing file leaves loaded false, so every later lookup tries to read it
                // again.
                if (file.exists()) {
                    inputStream = new FileInputStream(file);
                    new ResourceValueParser(new ResourceStoreHandler(this)).readXML(inputStream);
                    // Set only after the parse completes; a parse error also leaves the store
                    // unloaded, so the next lookup retries.
                    loaded = true;
                    DebugLog.v(logTag, "Loaded strings from resource file = " + path);
                }
            } catch (FileNotFoundException fnf) {
                DebugLog.i(logTag, "File not found: " + file.getPath());
            } catch (Exception ex) {
                DebugLog.i(logTag, "Exception occured while processing file: " + file.getPath());
                ex.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        DebugLog.e(logTag, "IOException: ", ex.getMessage());
                    }
                }
            }
        }
    }

    final void clear() {
        // Resetting loaded makes the next lookup reread the file.
        if (loaded) {
            loaded = false;
            strings.clear();
        }
    }

    final boolean isEnglish() {
        return this.english;
    }

    final boolean hasString(String id) {
        boolean fileIsEmpty = strings.isEmpty();
        // Loads on demand; loadFile itself returns at once when the store is already loaded.
        if (!loaded || fileIsEmpty)
           loadFile();
        return strings.containsKey(id);
    }

    final ResolvedString getString(String strId) {
        if (!loaded)
            loadFile();

        // This placeholder, typed Text, is returned only when neither this store nor any fallback
        // has the id; a fallback's own placeholder comes back unchanged.
        ResolvedString found = new ResolvedString(this, "not_found", LabelType.Text, "String not found: " + strId + "in file:" + path);
        if (strings.containsKey(strId))
            found = (ResolvedString) strings.get(strId);
        else {
            if (fallback != null)
                found = fallback.getString(strId);
        }
        return found;
    }

    final void setFallback(ResourceStore resourceStore) {
        // An English store ignores this, so lookups stop there.
        if (!english)
            fallback = resourceStore;
    }
}
