/*
 * Names the connection modes a quality record can report; ConnectionTestListener always records
 * Internet.
 */
package com.ValvoZa.ZainPass.sqm;

enum ConnectionMode {
   Internet,
   VPN,
   Corporate
}
