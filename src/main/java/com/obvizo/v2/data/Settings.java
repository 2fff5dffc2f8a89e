/*
 * Reads settings.json from assets once, keeps its "gbsettings" object for the life of the process
 * and answers typed lookups into it, mostly per section under "sections". Lookups use org.json's
 * opt methods, so a missing key gives a default such as false or 0, or a null object, instead of
 * throwing.
 */
package com.obvizo.v2.data;

import android.graphics.Color;

import com.obvizo.dedsecapp.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Scanner;

public class Settings {

    private static JSONObject sGbsettings;

    /**
     * Loads on first use; a missing asset or bad JSON becomes IllegalStateException, and because
     * sGbsettings stays null the next call tries again.
     */
    private static JSONObject gbsettings() {
        if (sGbsettings == null) {
            try (Scanner in = new Scanner(App.get().getAssets().open("settings.json"), "UTF-8")) {
                // The delimiter \A matches only at the start of input, so next() returns the whole
                // file as one token.
                sGbsettings = new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("gbsettings");
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return sGbsettings;
    }

    private static JSONObject section(String pSectionId) {
        // An unknown section id gives null; a file without "sections" would throw
        // NullPointerException here.
        return gbsettings().optJSONObject("sections").optJSONObject(pSectionId);
    }

    public static boolean hasGbsettingsSection(String pSectionId) {
        return section(pSectionId) != null;
    }

    public static String getGbsettingsStartsection() {
        return gbsettings().optString("startsection");
    }

    /**
     * This and the getters below assume the section exists and throw NullPointerException for an
     * unknown id; hasGbsettingsSection checks first.
     */
    public static String getGbsettingsSectionsTitle(String pSectionId) {
        return section(pSectionId).optString("title");
    }

    public static int getGbsettingsSectionsButtoncolor(String pSectionId) {
        // Color.parseColor accepts forms such as "#RRGGBB" and adds full alpha, so "#E53935"
        // becomes 0xFFE53935; text it cannot parse throws IllegalArgumentException.
        return Color.parseColor(section(pSectionId).optString("buttoncolor"));
    }

    public static int getGbsettingsSectionsButtonbackgroundcolor(String pSectionId) {
        return Color.parseColor(section(pSectionId).optString("buttonbackgroundcolor"));
    }

    public static String getGbsettingsSectionsTitlefontUrlfont(String pSectionId) {
        // Needs a "titlefont" object in the section, else NullPointerException, as for the size
        // and color below.
        return section(pSectionId).optJSONObject("titlefont").optString("urlfont");
    }

    public static int getGbsettingsSectionsTitlefontSize(String pSectionId) {
        // 0 when the size is missing.
        return section(pSectionId).optJSONObject("titlefont").optInt("size");
    }

    public static int getGbsettingsSectionsTitlefontColor(String pSectionId) {
        return Color.parseColor(section(pSectionId).optJSONObject("titlefont").optString("color"));
    }

    public static boolean getGbsettingsSectionsPopupdisabled(String pSectionId) {
        // False when absent, as for openexternal.
        return section(pSectionId).optBoolean("popupdisabled");
    }

    public static String getGbsettingsSectionsPopuptext(String pSectionId) {
        return section(pSectionId).optString("popuptext");
    }

    public static boolean getGbsettingsSectionsOpenexternal(String pSectionId) {
        return section(pSectionId).optBoolean("openexternal");
    }
}
