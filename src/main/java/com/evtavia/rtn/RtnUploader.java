package com.evtavia.rtn;

import android.content.Context;
import android.content.ContextWrapper;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A singleton class for handling storage and sending of RTN records. 
 */
public class RtnUploader implements HttpCallback {
    
    /** The instance. */
    private static RtnUploader instance;

    /** The tag. */
    private String tag = RtnUploader.class.getName();

    /** The HTTP client. */
    private HttpInterface httpClient;

    /**
     * Instantiates a new rTN uploader.
     */
    private RtnUploader() {
        // The callback is this object, so completion of every post arrives in
        // httpInterfaceCallback.
        httpClient = new HttpInterface(this, StoragePaths.appName);
        httpClient.setContentType("application/x-www-form-urlencoded");
    }
    
    /**
     * Builds the upload body.
     *
     * @param cdbRecords the cdb records
     * @return the string
     */
    private String buildUploadBody(ArrayList<String> cdbRecords) {
        // Null and empty lists both give an empty body, which sendRTNDataOverHTTP treats as
        // nothing to send.
        StringBuilder uploadBody = new StringBuilder();
        if (cdbRecords == null) {
            DebugLog.info(tag, "null record list");
        } else if (cdbRecords.size() == 0) {
            DebugLog.info(tag, "empty record list");
        } else {
            int recordCount = cdbRecords.size();
            DebugLog.info(tag, "Number of RTN records to upload =", String.valueOf(recordCount));
            String fmt;
            int idx = 1;
            uploadBody.append("json={\"Updates\":[");
            // Records are joined with commas and no trailing comma; for three records the body is
            // json={"Updates":[r1,r2,r3]}.
            for (int i = 0; i < cdbRecords.size(); i++) {
                fmt = "%s,";
                // idx runs one ahead of i, so only the last record takes the format without a
                // comma.
                if (idx >= recordCount) {
                    fmt = "%s";
                }
                uploadBody.append(String.format(Locale.US, fmt, cdbRecords.get(i)));
                idx++;
            }
            uploadBody.append("]}");
        }
        return uploadBody.toString();
    }
    
    /**
     * Append record.
     *
     * @param recordData the record data
     * @return true, if successful
     */
    // write record to storage file
    private boolean appendRecord(String recordData) {
        boolean success = false;
        FileWriter fileWriter = null;
        // Locks on the same monitor as the rename in sendRTNDataOverHTTP, so a record is never
        // appended to a file while it is being moved aside.
        synchronized (this) {
            try {
                DebugLog.info(tag, "Writing CDB record:", recordData);
                // Opened in append mode; the file is created if absent and earlier records are
                // kept.
                fileWriter = new FileWriter(getRecordStoreFileName(), true);
                // Each record is stored as one line of URL-safe Base64 with no wrapping, so a
                // newline inside the record cannot split it when read back line by line.
                fileWriter.write(android.util.Base64.encodeToString(recordData.getBytes(),
                        android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP));
                fileWriter.write('\n');
                fileWriter.flush();
                success = true;
            } catch (FileNotFoundException fileNotFoundException) {
                DebugLog.error(tag, "writeRTNRecord: ", fileNotFoundException.getMessage());
            } catch (IOException e) {
                DebugLog.error(tag, "writeRTNRecord: ", e.getMessage());
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        DebugLog.error(tag, "writeRTNRecord: while closing output stream: ",
                                e.getMessage());
                    }
                }
            }
        }
        return success;
    }

    /**
     * Send http post.
     *
     * @param urlStr the url
     * @param data the data
     * @return true, if successful
     */
    private boolean sendHttpPost(String urlStr, String data) {
        boolean ret = true;
        try {
            // Returns true once the request is handed off; delivery is judged later in
            // httpInterfaceCallback.
            httpClient.sendHttpRequest(urlStr, 1, data);
        } catch (Exception exception) {
            DebugLog.error(exception.getMessage());
            ret = false;
        }
        return ret;
    }

    /**
     * method to get singleton reference for RtnUploader class.
     *
     * @return the single instance of RtnUploader.
     */
    public synchronized static RtnUploader getInstance() {
        if (instance == null) {
            instance = new RtnUploader();
        }
        return instance;
    }

    /**
     * Gets the record store file name.
     *
     * @return the record store file name
     */
    public static String getRecordStoreFileName() {
        // Both store files live in the same private "RTN" app directory, so the rename between
        // them stays inside one directory.
        Context appContext = App.getContext();
        ContextWrapper cw = new ContextWrapper(appContext);
        File userDirectory = cw.getDir("RTN", Context.MODE_PRIVATE);
        File userRecordStore = new File(userDirectory, "rtn_record.txt");
        return userRecordStore.toString();
    }

    /**
     * Get the file name for the file to "send over HTTP".  The benefit of using a temporary file
     * for the pending send is to allow additional RTN entries to accumulate while a send is in progress.
     *
     * @return the sending record store file name
     */
    public static String getSendingRecordStoreFileName() {
        Context appContext = App.getContext();
        ContextWrapper cw = new ContextWrapper(appContext);
        File userDirectory = cw.getDir("RTN", Context.MODE_PRIVATE);
        File userRecordStore = new File(userDirectory, "sending_rtn_record.txt");
        return userRecordStore.toString();
    }

    /**
     * Handler for HTTP callback events.
     *
     * @param userReq the user request
     */
    @Override
    public void httpInterfaceCallback(HttpRequest2 userReq) {
        int statusCode = 0;
        String serverResponse;
        if (userReq == null) {
            DebugLog.error(tag, "Recived null userReq object in callback");
            return;
        }
        try {
            DebugLog.info(tag, "Post data: ", userReq.getPostData());
            statusCode = httpClient.getStatusCode();
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    // Delete the temporary file since we successfully delivered its contents
                    File recStore = new File(getSendingRecordStoreFileName());
                    // The sending file is removed only when the response body is empty.
                    serverResponse = httpClient.getResponseData();
                    // An empty body is the success signal; any other text leaves the sending file
                    // to be sent again on the next call.
                    if (serverResponse.equals("") == true) {
                        if (recStore.exists() && recStore.delete() == false) {
                            DebugLog.error(tag, "Failed to delete ", getSendingRecordStoreFileName());
                        }
                        DebugLog.info(tag, "RTN data posted successfully.");

                    } else {
                        DebugLog.info(tag, "Failed to post RTN data over http");
                        DebugLog.info(tag, "Server response: ", serverResponse);
                    }
                    break;

                // On any non-200 status the sending file is left in place and is sent again on the
                // next call.
                default:
                    DebugLog.error(tag,
                            "Problem in communicating to server, received HTTP status code: ",
                            String.valueOf(statusCode));
            }
        } catch (Exception exception) {
            DebugLog.error(tag, exception.getMessage());
        }
    }

    /**
     * method to read files one by one.
     *
     * @param recFileToRead the record to read
     * @return arraylist of RTN records
     */
    public ArrayList<String> readRTNRecords(File recFileToRead) {
        ArrayList<String> rtnRecordList = new ArrayList<String>();
        String line;
        BufferedReader inputStream = null;
        try {
            // A missing file yields an empty list rather than null.
            inputStream = new BufferedReader(new FileReader(recFileToRead));
            while ((line = inputStream.readLine()) != null) {
                // Must match the flags used in appendRecord; a line that is not valid Base64
                // is logged and skipped.
                try {
                    byte[] decryptedData = android.util.Base64.decode(line,
                            android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
                    rtnRecordList.add(new String(decryptedData));
                } catch (IllegalArgumentException e) {
                    DebugLog.error(tag, "readRTNRecords: ", e.getMessage());
                }
            }
        } catch (FileNotFoundException e) {
            DebugLog.error(tag, "readRTNRecords: ", e.getMessage());
        } catch (IOException e) {
            DebugLog.error(tag, "readRTNRecords: ", e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    DebugLog.error(tag, "readRTNRecord: Error while closing inputstream: ",
                            exception.getMessage());
                }
            }
        }
        return rtnRecordList;
    }

    /**
     * method to send stored RTN records over HTTP.
     */
    public void sendRTNDataOverHTTP() {
        try {

            long fileSize;
            File sendingRecStore;

            // State 1 is taken to mean no request is pending; any other value makes this call a
            // no-op.
            int state = httpClient.getRequestState();
            if (state != 1) {
                // A post request is currently in progress, ignore this call
                DebugLog.warning(tag, "sendRTNOverHTTP ignored due to pending request");
                return;
            }

            File recStore = new File(getRecordStoreFileName());
            sendingRecStore = new File(getSendingRecordStoreFileName());

            // Rename the storage file so that new RTN entries can accumulate
            // while its contents are being sent.
            synchronized (this) {
                try {
                    // A leftover sending file from an unacknowledged post is resent first; new
                    // records stay in the store file until it is gone.
                    if (sendingRecStore.exists() == false) {
                        if (recStore.exists() == false) {
                            // no record to post
                            return;
                        }
                        // Rename the file, and proceed to send it
                        recStore.renameTo(sendingRecStore);
                    }
                } catch (java.lang.SecurityException exception) {
                    String errText = String.format("sendRTNOverHTTP: rename failed %s",
                            exception.getMessage());
                    DebugLog.error(tag, errText);
                    return;
                }
            }

            fileSize = sendingRecStore.length();
            final int RTN_MAX_FILE_SIZE = 60000;
            // Files over 60000 bytes or empty are deleted unsent, so their records are lost.
            if ((fileSize > RTN_MAX_FILE_SIZE) || (fileSize == 0)) {
                sendingRecStore.delete();
                DebugLog.error(tag,
                        "RTN file is too large or empty, ignoring sendRTNOverHTTP() and deleting existing contents");
                return;
            }
            ArrayList<String> rtnRecordList = readRTNRecords(sendingRecStore);
            if (rtnRecordList != null) {
                String uirlStr = ConfigManager.getInstance(App.getContext()).getCdbUploadUrl();
                String rtnRecords = buildUploadBody(rtnRecordList);
                if (StringUtils.isNullOrEmpty(rtnRecords) == false) {
                    sendHttpPost(uirlStr, rtnRecords.toString());
                }
            }
        } catch (Exception exception) {
            DebugLog.error(tag, exception.getMessage());
        }

    }

    /**
     * This is method is used to write rtn record to the storage file. Each RTN record is encoded
     * to android base64.
     *
     * @param rtnParams: The rtn data to write to store file
     * @return true on successful write, false otherwise.
     */
    public boolean writeRTNRecord(RtnParams rtnParams) {
        boolean success = false;
        try {
            ConnectionDetailsJsonBuilder builder = new ConnectionDetailsJsonBuilder(rtnParams);
            String jsonPayload = builder.getConnectionDetailsJSON();
            StringBuilder rtnRecord = new StringBuilder();
            rtnRecord.append("{");
            rtnRecord.append(jsonPayload);
            rtnRecord.append("}");
            String encryptedData = rtnRecord.toString();
            // The record is stored as built; encoding happens in appendRecord.
            success = appendRecord(encryptedData);
        } catch (Exception exception) {
            DebugLog.error(tag, "writeRTNRecord: ", exception.getMessage());
        }
        return success;
    }
}
