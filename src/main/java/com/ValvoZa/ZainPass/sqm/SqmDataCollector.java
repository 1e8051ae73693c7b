/*
 * Process-wide singleton that writes log records to disk and reads them back. WriteSQMRecord asks
 * the filter manager whether the record's type is disabled, lets it filter the record, formats the
 * record with the stored context and passes the text to writeToDisk. writeToDisk writes the record
 * file, appending or replacing as the record asks, and also appends to a text copy. The context is
 * a static field replaced on every getInstance call, so file paths follow the context passed most
 * recently.
 */
package com.ValvoZa.ZainPass.sqm;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.sqmfilter.SqmFilterManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public final class SqmDataCollector {
    private static Context context;
    static SqmDataCollector instance = null;
    static Object lock = new Object();

    /**
     * Makes sure the SQM directory exists; a failure is only logged, and later writes then fail
     * inside writeToDisk.
     */
    private SqmDataCollector(Context cntext) {
        File sqDir = cntext.getDir("SQM", Context.MODE_PRIVATE);
        try {
            if (!sqDir.exists() && !sqDir.mkdirs()) {
                DebugLog.error("OM.SQMDataCollector", "unable to create SQM directory");
            }
        } catch (Exception e) {
            DebugLog.error("OM.SQMDataCollector", String.format("unable to create SQM direcotry %s", e.getMessage()));
        }
    }

    private static StatusCode writeToDisk(LogRecord logRecord, String formattedRecord) {
        StatusCode dwRet = StatusCode.ERR_SUCCESS;
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(logRecord.getFileName(context), logRecord.appendFile()));
            writer.write(formattedRecord);
            writer.close();
            // Also keep a size-capped plain-text copy of every record
            String name = logRecord.getFileName(context) + ".txt";
            File logFile = new File(name);
            // Once the text copy exceeds 50000 bytes it is deleted, and a new copy starts with
            // this record.
            if (logFile.length() > 50000) {
                logFile.delete();
            }
            BufferedWriter textWriter = new BufferedWriter(new FileWriter(name, true));
            textWriter.write(formattedRecord);
            textWriter.close();
            return StatusCode.ERR_SUCCESS;
        } catch (Exception e) {
            DebugLog.error("OM.SQMDataCollector", String.format("SQM Data Collector: Exception in WriteToDisk %s", e.getMessage()));
            return dwRet;
        }
    }

    public static synchronized SqmDataCollector getInstance(Context cntext) {
        // The shared context is replaced on every call, even when the instance already exists.
        context = cntext;
        if (instance == null) {
            instance = new SqmDataCollector(cntext);
        }
        return instance;
    }

    /**
     * Reads the whole record file in 1024-character chunks; any error, including a missing file,
     * yields an empty string.
     */
    public final String ReadFromDisk(LogRecord logRecord) {
        String ret = "";
        try {
            StringBuffer buffer = new StringBuffer(1024);
            char[] cbuf = new char[1024];
            BufferedReader reader = new BufferedReader(new FileReader(logRecord.getFileName(context)));
            while (true) {
                int nch = reader.read(cbuf);
                // read returns -1 at end of stream, which ends the loop.
                if (nch <= 0) {
                    break;
                }
                buffer.append(cbuf, 0, nch);
            }
            reader.close();
            ret = buffer.toString();
            return ret;
        } catch (Exception e) {
            DebugLog.error("OM.SQMDataCollector", String.format("SQM Data Collector: Exception in ReadFromDisk %s", e.getMessage()));
            return ret;
        }
    }

    public final StatusCode WriteSQMRecord(LogRecord logRecord) {
        StatusCode dwRet = StatusCode.ERR_SUCCESS;
        if (logRecord == null) {
            return StatusCode.ERR_FAIL_INVALID_INPUT_PARAMS;
        }
        try {
            // A disabled record is skipped without being written, and the call still returns
            // ERR_SUCCESS.
            if (SqmFilterManager.getInstance().isRecordingDisabled(logRecord)) {
                DebugLog.info("OM.SQMDataCollector", "SQMFilters has turned off recording of " + logRecord.getRecType() + " : " + logRecord.getSubRecType());
            } else {
                SqmFilterManager.getInstance().applyFilter(logRecord);
                String formattedRecord = logRecord.getFormattedRecord(context);
                // A null formatted record aborts with ERR_FAIL before anything is written.
                if (formattedRecord == null) {
                    return StatusCode.ERR_FAIL;
                }
                dwRet = writeToDisk(logRecord, formattedRecord);
                DebugLog.info("OM.SQMDataCollector", "formattedRecord: " + formattedRecord);
            }
            return dwRet;
        } catch (Exception e) {
            // Any exception from filtering or formatting is reported as ERR_FAIL.
            return StatusCode.ERR_FAIL;
        }
    }

    /**
     * Writes caller-supplied text directly and skips the null check, the filters and the
     * formatting.
     */
    public final StatusCode WriteSQMRecord(LogRecord logRecord, String sqmDataRecord) {
        return writeToDisk(logRecord, sqmDataRecord);
    }
}
