/*
 * Holds one owner's table of actions per event, filled by parsing a named XML file from a given
 * directory. Parsing is handed to a loader listener that appends straight into actionsByEvent, so
 * loadFile fills the table as a side effect.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.CustomEventParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class ActionStore {
	final StoreOwner owner;
	private final String fileName;
	/**
	 * Raw map from EventType to an ArrayList of BaseAction; resolveActions later removes masked
	 * entries from these lists in place.
	 */
	Map actionsByEvent = null;

	ActionStore(StoreOwner owner, String fileName) {
		this.owner = owner;
		this.fileName = fileName;
		this.actionsByEvent = new HashMap();
	}

	/**
	 * Returns the live list rather than a copy, or null when the event has no entry.
	 */
	final ArrayList getActions(EventType eventType) {
		if( actionsByEvent.containsKey(eventType) ) {
			return (ArrayList) actionsByEvent.get(eventType);
		}
		return null;
	}

	/**
	 * Returns true whenever the file exists, even when parsing fails partway, so any entries read
	 * before the failure stay in the table.
	 */
	final boolean loadFile(String path) {
		final File configFile = new File(path, fileName);
		try {
			// A missing file returns false, which lets loadStores try the next directory.
			if( configFile.exists() ) {
				CustomEventParser parser = new CustomEventParser(new ActionStoreLoader(this));
				InputStream input = new FileInputStream(configFile);
				try {
					parser.readXML(input);
				}
				catch(Exception e) {
					DebugLog.error("OM.EventActionsStore", "Exception:", e.getMessage());
				}
				finally {
					try {
						input.close();
					}
					catch (IOException e) {
						DebugLog.error("OM.EventActionsStore", "IOException: ", e.getMessage());
					}
				}
				return true;
			}
		} catch (FileNotFoundException e) {
			DebugLog.info("OM.EventActionsStore", "Exception occurred while reading file..." + e.getMessage());
		}
		catch (Exception e) {
			DebugLog.info("OM.EventActionsStore", "Exception occurred while reading file...");
			e.printStackTrace();
		}
		return false;
	}

}
