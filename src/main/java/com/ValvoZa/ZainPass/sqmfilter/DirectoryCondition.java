/*
 * Classifies a log record by whether it carries a non-empty directoryId attribute, and checks that
 * against the configured value "personal" or "provisioned"; sourceValue is ignored.
 */
package com.ValvoZa.ZainPass.sqmfilter;

import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.sqm.LogRecord;

final public class DirectoryCondition extends RuleCondition {
   // Methods //
   private static boolean hasDirectoryId( final LogRecord logRecord ) {

      return ( logRecord.containsAttribute( "directoryId" ) &&
              !StringUtils.isNullOrEmpty( logRecord.getAtrributeValue( "directoryId" ) ) );
   }

   @Override
   final public boolean isConditionSatisfied( final LogRecord logRecord,
                                              final String sourceValue ) {
      boolean result = false;
      final String configValue = this.getConditionValue( );

      // An empty or unknown configured value never matches, whatever the record holds.
      if ( !StringUtils.isNullOrEmpty( configValue ) ) {
         if ( configValue.equalsIgnoreCase( "personal" ) ) {
            result = !hasDirectoryId( logRecord );
         } else if ( configValue.equalsIgnoreCase( "provisioned" ) ) {
            result = hasDirectoryId( logRecord );
         }
      }

      return result;
   }
}
