package com.ValvoZa.ZainPass.Ui.notifications;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A string read from a resource file. A File string names a file in the resource file's folder,
 * whose content is read once, when first asked for.
 */
public final class ResolvedString {

    private static final String TAG = "OM.ResolvedString";
    final ResourceStore store;
    final String id;
    final LabelType type;
    private final String value;
    private String content;

    ResolvedString(ResourceStore store, String id, LabelType type, String value) {
        this.store = store;
        this.id = id;
        this.type = type != null ? type : LabelType.Text;
        this.value = value != null ? value : "";
    }

    final String getText() {
        if (content == null) {
            content = type == LabelType.File ? readFile() : value;
        }
        return content;
    }

    final String getValue() {
        return getText();
    }

    private String readFile() {
        File file = new File(new File(store.path).getParentFile(), value);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            DebugLog.e(TAG, "Cannot read resource file " + file.getPath() + ": " + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
