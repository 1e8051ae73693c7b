/*
 * Applies the SQM filter configuration to log records. Every call looks up the configured
 * RecordFilter list and picks the first filter whose type matches the record's type ignoring case.
 * It then delegates to that filter, either to decide whether the record is recorded or to rewrite
 * its attributes. A single shared instance is created lazily.
 */
package com.ValvoZa.ZainPass.sqmfilter;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.sqm.LogRecord;

import java.util.ArrayList;
import java.util.Iterator;

public class SqmFilterManager {

    // Attributes //
    private static SqmFilterManager instance = null;

    // Methods //

    // filter records from the SQM filter config, or null if there is no config
    private static ArrayList getFilterRecords(){
        // Reads the config from ConfigManager on each call, and returns null when no SQM filter
        // config is set.
        return ConfigManager.getInstance( App.getContext( ) )
                        .getSQMFilterConfig() != null ? ConfigManager
                        .getInstance( App.getContext( ) ).getSQMFilterConfig()
                        .getFilterRecords() : null;
    }

    // Static //
    public static SqmFilterManager getInstance( ) {

        // Double-checked creation: the instance is built inside the class lock on first use and
        // reused afterwards.
        if ( instance == null ) {
            synchronized ( SqmFilterManager.class ){
                if ( instance == null ) {
                    instance = new SqmFilterManager( );
                }
            }
        }

        return instance;
    }

    // Methods //
    // apply the filter for a given log record
    public void applyFilter( final LogRecord logRecord ) {

        try {
            ArrayList filterRecords = getFilterRecords( );
            if ( filterRecords != null ) {
                final Iterator itr = filterRecords.iterator( );

                while ( itr.hasNext( ) ) {

                    final RecordFilter filter = (RecordFilter)itr.next( );

                    // Only the first matching filter is applied, so any later filter for the same
                    // type is ignored. A filter with a null type throws here, and the catch below
                    // handles it.
                    if ( filter.getType( ).equalsIgnoreCase( logRecord.getRecType( ) ) )
                    {
                        DebugLog.info( "SQMFilters",
                                "record found applying SQMFilters on " + filter.getType( ) );
                        filter.applyFilter( logRecord );
                        return;
                    }
                }
            }
        } catch ( Exception ex ) {
            // Any exception is logged and swallowed, so the caller is never interrupted. The
            // record keeps whatever changes transforms made before the failure.
            DebugLog.error( "SQMFilters", "Exception in applying sqmFilter:", ex.getMessage( ) );
            return;
        }
    }

    // return true if the logging is disabled for the incoming logRecord
    public boolean isRecordingDisabled( final LogRecord logRecord ) {

        final String logRecType = logRecord.getRecType( );

        final Iterator itr;

        // Unlike applyFilter, this lookup is not wrapped in a try, so exceptions reach the caller.
        // With no config or no matching filter, recording stays enabled.
        ArrayList filterRecords = getFilterRecords( );
        if ( filterRecords != null ) {
            itr = filterRecords.iterator( );

            while ( itr.hasNext( ) ) {

                final RecordFilter filter = (RecordFilter)itr.next( );

                if ( filter.getType( ).equalsIgnoreCase( logRecType ) ) {
                    return filter.isRecordingDisabled( logRecord );
                }
            }
        }
        return false;
    }

}
