/*
 * Groups print-job strings under a string key, so jobs for one key can be appended, read back as a
 * copy, counted, or dropped together; a concurrent map holds one synchronized list per key.
 */
package com.alvolio.pos.wifihelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrintJobStore {
    private final Map<String, List<String>> jobMap = new ConcurrentHashMap<>();

    public void addJob(String qrString, String printJsonString) {
        // computeIfAbsent creates the list atomically, so concurrent first adds for one key share
        // a single list.
        jobMap.computeIfAbsent(qrString, k -> Collections.synchronizedList(new ArrayList<>())).add(printJsonString);
    }

    public List<String> getJobs(String qrString) {
        List<String> list = jobMap.get(qrString);
        // Callers get a new list, so changing it never touches the stored jobs; unknown keys give
        // an empty list, not null.
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public int getJobCount(String qrString) {
        List<String> list = jobMap.get(qrString);
        return list != null ? list.size() : 0;
    }

    public void clear(String qrString) {
        jobMap.remove(qrString);
    }
}
