/*
 * Measures latency by running the system ping command against a URL's host, with ten probes one
 * second apart and a one-second wait for each reply. As each reply line is read, its time value
 * goes to onLatencyProgress. The summary lines after the '---' separator are collected as the
 * output. On exit code 0, onPostExecute passes that summary and the server to
 * onLatencyTestComplete; failures produce an empty result with status false.
 */
package com.ValvoZa.ZainPass.connectionquality;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;

final class LatencyTestTask extends QualityTask<URL, Long, TestResult> {
    private static String LOG_TAG = "OM.LatencyTask";
    private LatencyListener listener;

    public LatencyTestTask(LatencyListener listener){
        this.listener = listener;
    }

    @Override
    protected TestResult doInBackground(URL... params) {
        TestResult result = null;
        final String commandString = "ping -c 10 -i 1 -W 1 " + params[0].getHost();
        Process p = null;

        try {
            p = Runtime.getRuntime().exec(commandString);

            InputStreamReader reader = new InputStreamReader(p.getInputStream());
            LineNumberReader lnreader = new LineNumberReader(reader );
            String output = new String();
            // Only lines after the first line starting with '---' are collected. The separator
            // line itself is left out, because print is set after the append.
            boolean print = false;

            while(true) {
                String aux=lnreader.readLine();

                if(aux==null) {
                    break;
                }

                if(aux.contains("icmp_seq")) {
                    parsePingLine(aux);
                }

                if(print) {
                  output += aux + "\n";
                }
                if(aux.startsWith("---")) {
                  print = true;
                }
            }

            // Checked only after ping's output has ended, so cancellation waits for the process to
            // stop writing. A null result means onPostExecute reports nothing.
            if(this.isCancelled()) {
                DebugLog.info(LOG_TAG, "cancelled latency task");
                return null;
            }

            // A non-zero exit code fails the test and drops the collected output.
            final int retValue = p.waitFor();

            if(retValue == 0) {
                DebugLog.info(LOG_TAG, "LatencyTask: ", output.trim());
                result = new TestResult(output, true);
                result.setServer(params[0]);
            } else {
                DebugLog.info(LOG_TAG, "ping test failed", output.trim());
                result = new TestResult("", false);
            }
        } catch (IOException e) {
            DebugLog.error(LOG_TAG, "IOException:", e.getMessage());
            result = new TestResult("", false);
        } catch (InterruptedException e) {
            DebugLog.error(LOG_TAG, "InterruptedException:", e.getMessage());
            result = new TestResult("", false);
        }
        finally {
            // destroy runs on every path, including cancellation.
            if (p != null) {
                p.destroy();
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Example: '64 bytes from h: icmp_seq=1 ttl=57 time=12.3 ms' is split into tokens from
     * icmp_seq onward. Only 'time=12.3' splits into exactly two parts with key time, so 12.3 is
     * reported. A value that is not a number is logged and skipped.
     */
    private void parsePingLine(String line) {
        DebugLog.info(LOG_TAG, line);
        int index = line.indexOf("icmp_seq");

        String substr = "";
        try {
            if(index != -1) {
                    substr = line.substring(index, line.length());
                    String[] split = substr.split(" ");

                    for(String s : split) {
                        if(s != null) {
                            String[] params = s.split("=");
                            if(params.length == 2) {
                                String key = params[0];
                                String val = params[1];
                                if(key.compareToIgnoreCase("time") == 0) {
                                    listener.onLatencyProgress(Float.valueOf(val));
                                }
                            }
                        }
                    }
            }
        } catch (IndexOutOfBoundsException e) {
            DebugLog.error(LOG_TAG, "IndexOutOfBoundsException:", e.getMessage());
            DebugLog.info(LOG_TAG, substr);
        }
        catch (NumberFormatException n) {
            DebugLog.error(LOG_TAG, "NumberFormatException:", n.getMessage());
        }
    }

    @Override
    protected void onPostExecute(TestResult result) {
        // Cancelled runs return null and are not reported.
        if(listener != null && result != null) {
            listener.onLatencyTestComplete(result.getServer(), result.getPingOutput(), result.getStatus());
        }
        super.onPostExecute(result);
    }
}
