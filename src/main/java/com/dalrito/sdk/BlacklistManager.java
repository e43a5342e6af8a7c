/*
 * Keeps a list of package names and the subset currently installed, both persisted as JSON array
 * strings in the "bl" preferences under "df" and "dt". The constructor loads both, saveBlacklist
 * replaces the full list, and refreshInstalledBlacklist matches it against installed applications
 * and stores the result.
 */
package com.dalrito.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import java.util.Collection;

import com.dalrito.sdk.storage.ErrorReporter;
import com.dalrito.sdk.storage.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class BlacklistManager {

  private static SharedPreferences prefs = null;
  private Context context;
  private JSONArray blacklist;
  private JSONArray installedBlacklist;


  BlacklistManager(Context context) {
    this.context = context;
    // prefs is static, so each new instance replaces the handle all instances share.
    prefs = context.getSharedPreferences("bl", Context.MODE_PRIVATE);

    // Set before parsing so that a corrupt "dt" value leaves an empty array rather than null.
    installedBlacklist = new JSONArray();
    // Load the stored blacklist from preferences

    String s = prefs.getString("df", "[]");
    try {
      blacklist = new JSONArray(s);
    } catch (JSONException e) {
      blacklist = new JSONArray();
      ErrorReporter.log(354, e, 355, s);
    }
    try {
      installedBlacklist = new JSONArray(prefs.getString("dt", "[]"));
    } catch (JSONException e) {
      ErrorReporter.log(354, e, 355, "dt");
    }

  }

  public void saveBlacklist(JSONArray blacklistN) throws StorageException {
    // The field is replaced before the commit, so after a StorageException memory holds the new
    // list while storage may still hold the old one.
    blacklist = blacklistN;
    if (!prefs.edit().putString("df", blacklist.toString()).commit()) {
      throw new StorageException();
    }
    Logger.log(354, 361, blacklist.toString());
  }

  // Stores the blacklisted packages that are installed under "dt".
  public JSONArray refreshInstalledBlacklist() throws StorageException {
    Collection<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
    installedBlacklist = new JSONArray();
    // Results follow the blacklist's order; an entry listed twice yields two matches, and
    // non-string entries never equal a package name.
    for (int i = 0; i < blacklist.length(); i++) {
      for (ApplicationInfo applicationInfo : packages) {

        try {
          if (blacklist.get(i).equals(applicationInfo.packageName)) {
            installedBlacklist.put(applicationInfo.packageName);
          }
        } catch (JSONException e) {
          ErrorReporter.log(354, e, 356, i, blacklist.toString());
        }
      }
    }
    if (!prefs.edit().putString("dt", installedBlacklist.toString()).commit()) {
      throw new StorageException();
    }

    Logger.log(354, 362, installedBlacklist.toString());
    return installedBlacklist;
  }

  public JSONArray getInstalledBlacklist() {
    return installedBlacklist;
  }



}
