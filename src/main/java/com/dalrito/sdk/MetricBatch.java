/*
 * Collects MetricEntry rows in memory for AnalyticsDatabase.insertMetrics, which writes each entry
 * as one row.
 */
package com.dalrito.sdk;

import android.os.Debug;

import java.util.ArrayList;
import java.util.List;

public class MetricBatch {
  List<MetricEntry> entries = new ArrayList<MetricEntry>();
  public MetricBatch() {

  }
  public void addEntry(String key, String value, int metric) {
    entries.add(new MetricEntry(key,value,metric));
  }
  public void addEntry(String value, int metric) {
    addEntry(DeviceInfo.currentTimestamp(),value,metric);
  }
  public void addMemoryInfo(String key) {

    Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
    Debug.getMemoryInfo(memoryInfo);
    // The key argument becomes the entry's value and total PSS its metric; the row key becomes the
    // current timestamp.
    addEntry(key,memoryInfo.getTotalPss());
  }
}
