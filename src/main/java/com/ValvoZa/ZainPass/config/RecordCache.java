/*
 * A raw HashMap that NetworkListCache fills with "ssid:encryption" keys mapped to
 * NetworkRecordList values.
 */
package com.ValvoZa.ZainPass.config;

import java.util.HashMap;

public final class RecordCache extends HashMap
{
}
