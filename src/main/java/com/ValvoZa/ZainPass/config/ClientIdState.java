package com.ValvoZa.ZainPass.config;

// State of the client id retrieval
enum ClientIdState {
 	INIT,
 	RETRIEVING_CLIENT_ID,
 	RECEIVED_CLIENT_ID;
}
