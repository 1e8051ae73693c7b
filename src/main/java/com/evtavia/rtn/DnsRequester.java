package com.evtavia.rtn;

import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * A wrapper class for sending DNS requests through the default resolver.
 */
public final class DnsRequester {

	/** The initialized. */
	private boolean initialized;


	/**
	 * Instantiates a new dns requester.
	 */
	public DnsRequester() {
		initialized = false;
	}

	/**
	 * method to initialize dns resolver.
	 */
	private synchronized void initResolver() {
		try {
			// The flag makes setup run once per instance; it is set only if no exception occurs,
			// so a failure is retried next call.
			if (initialized == false) {
				// The resolver setting (host:port) points the queries at a given DNS server.
				String server = App.getContext().getString(R.string.server_rtn_dns_resolver);
				if (server.length() > 0) {
					SimpleResolver simple = new SimpleResolver(server.substring(0, server.lastIndexOf(':')));
					simple.setPort(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
					Lookup.setDefaultResolver(new ExtendedResolver(new Resolver[] { simple }));
				}
				Resolver resolver = Lookup.getDefaultResolver();

				if (resolver.getClass() == ExtendedResolver.class) {
					// Limit retries when the default resolver is of this type.
					((ExtendedResolver) resolver).setRetries(1);
				}
				initialized = true;
			}
		} catch (Exception exception) {
			DebugLog.error("OM.DNSUtil",
					"initializeDnsParams: exception:", exception.getMessage());
		}
	}

	/**
	 * method to send dns request to Dnsrecord query.
	 * @param queryString: string by which dns record will be queried.
	 * @param timeout: timeout for dns response.
	 * @param dnsResponse: returns the dns response received.
	 * @return true if successful and false otherwise.
	 */
	public final Boolean sendDNSRequest(String queryString, int timeout,
			StringBuilder dnsResponse) {

		DebugLog.info("OM.DNSUtil", "Start sendDNSRequest: query="
				, queryString);

		boolean success = false;

		try {
			if (initialized == false) {
				initResolver();
			}
			Name qName;

			// Construct DNS Query (record type 255).
			qName = Name.fromString(queryString);
			// Type 255 asks for any record type.
			Lookup lookup = new Lookup(qName, 255);
			// Disabling the cache forces a fresh network query every time.
			lookup.setCache(null);
			Resolver resolver = Lookup.getDefaultResolver();
			// The resolver timeout is 100 ms under the caller's limit, or the full limit when that
			// is 100 ms or less.
			int lct = timeout - 100;
			if (lct <= 0) {
				lct = timeout;
			}
			resolver.setTimeout(0, lct);

			lookup.run();

			// Extract the DNS response
			Record[] records = lookup.getAnswers();
			if (records != null) {
				for (int ii = 0; ii < records.length; ii++) {
					// Only the first answer goes to dnsResponse; all are logged.
					if (ii == 0) {                          //Copying first query anwser only.
						dnsResponse.append(records[ii].rdataToString());
					}
					DebugLog.info("OM.DNSUtil", "DNS RESPONSE :" + records[ii].rdataToString());
				}
			} else {
				DebugLog.info("OM.DNSUtil", "DNS RESPONSE : <empty>, DNS Error:"
						, lookup.getErrorString());
			}
			// True even when there are no answers; false only on an exception.
			success = true;

		} catch (Exception exception) {
			DebugLog.error("OM.DNSUtil", exception.getMessage());
		}
		DebugLog.info("OM.DNSUtil", "End sendDNSRequest: query="
				, queryString);
		return success;
	}

}
