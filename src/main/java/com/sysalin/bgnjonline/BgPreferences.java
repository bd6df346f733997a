/*
 * Builds the settings screen in code from the ITEMS table, with no layout file and nothing kept in
 * the framework's preference storage. onCreate makes one preference per row, a ListPreference when
 * the row lists choices and a check box otherwise, and seeds each one from getValue. Each change
 * goes through onPreferenceChange to setValue, which writes into the pending Settings or the live
 * state's OnlineSettings. Values travel as ints: a check box is 0 or 1, and a list choice is its
 * index in the row. Both switches must use the same keys as ITEMS, because any key that neither of
 * them names falls through to the long-matches-only option.
 */
package com.sysalin.bgnjonline;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.OnlineSettings;
import com.sysalin.bgnjonline.swig.Settings;

/**
 * The settings screen. It shows and edits the pending settings that BgMain copied before opening
 * it, and the online options of the live state; BgMain.onResume applies the pending settings.
 */
public final class BgPreferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    // Key, title, and the choices of a list (none for a check box).
    private static final String[][] ITEMS = {
        {"useSounds", "Sounds"},
        {"autoMatchSound", "Sound when an opponent is found"},
        {"displayPips", "Pip counts", "Off", "On", "Both players"},
        {"displayPointNumbers", "Point numbers"},
        {"displayEquity", "Win chances"},
        {"displayCheckerCounts", "Checker counts"},
        {"showPossibleMoves", "Highlight possible moves"},
        {"checkerSpeed", "Checker speed", "Normal", "Fast", "Fastest", "Slow", "Slowest"},
        {"reverseDirection", "Reverse board direction"},
        {"oneTapMoves", "One-tap moves"},
        {"leftSideDiceTap", "Tap the left side to roll"},
        {"autoRoll", "Roll automatically"},
        {"manualDice", "Manual dice"},
        {"autoBearoff", "Bear off automatically"},
        {"autoplayForcedMoves", "Play forced moves automatically"},
        {"autoEndTurn", "End turn automatically"},
        {"confirmDoubles", "Confirm doubles"},
        {"confirmExit", "Confirm exit"},
        {"lockOrientation", "Lock orientation"},
        {"savedMatchExportType", "Match file export type", "Match file (.mat)", "Text (.txt)", "SGF (.sgf)"},
        {"enableOnlinePlay", "Online play"},
        {"preferredMatchLength", "Online match length", "Any", "One game", "Longer match"},
        {"longMatchesOnly", "Long matches only"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is created empty and filled row by row, so the order of ITEMS is the order
        // the player sees.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

        for (String[] item : ITEMS) {
            Preference pref;
            // The current value is read afresh from the native state each time the screen is
            // created, so the widgets start from what BgMain copied into the pending settings.
            int value = getValue(item[0]);

            // Rows with more than two entries carry list choices from index 2 on. For example, the
            // seven-entry checkerSpeed row gives five choices, Normal to Slowest, stored as 0 to
            // 4.
            if (item.length > 2) {
                ListPreference list = new ListPreference(this);
                String[] entries = new String[item.length - 2];
                String[] values = new String[entries.length];

                for (int i = 0; i < entries.length; i++) {
                    entries[i] = item[i + 2];
                    // Entry values are the choice indexes as strings, so Fast is stored as 1.
                    // Reordering the choices in ITEMS therefore changes what each stored number
                    // means.
                    values[i] = Integer.toString(i);
                }
                list.setEntries(entries);
                list.setEntryValues(values);
                list.setValue(Integer.toString(value));
                // With "%s", the summary shows the label of the selected entry.
                list.setSummary("%s");
                list.setDialogTitle(item[1]);
                pref = list;
            } else {
                CheckBoxPreference box = new CheckBoxPreference(this);
                // Any non-zero value counts as checked.
                box.setChecked(value != 0);
                pref = box;
            }
            pref.setKey(item[0]);
            pref.setTitle(item[1]);
            // Turning persistence off keeps the framework's preferences file out of it; the native
            // state is the only place these values live.
            pref.setPersistent(false);
            pref.setOnPreferenceChangeListener(this);
            screen.addPreference(pref);
        }
        setPreferenceScreen(screen);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A check box delivers a Boolean, which becomes 1 or 0. A list delivers its entry value
        // string, which parses back to the choice index; for example, "2" for Fastest gives 2.
        int value = newValue instanceof Boolean ? ((Boolean) newValue ? 1 : 0) : Integer.parseInt(newValue.toString());

        // Each change is written through at once. Returning true lets the widget take the new
        // value.
        setValue(preference.getKey(), value);
        return true;
    }

    private static int getValue(String key) {
        // Both handles are fetched on each call rather than cached.
        Settings s = BgnjApi.getPendingSettings();
        OnlineSettings o = BgnjApi.getTheState().getOnlineSettings();

        switch (key) {
        case "useSounds": return s.getSoundEnabled();
        case "autoMatchSound": return s.getMatchSound();
        case "displayPips": return s.getPipCountMode();
        case "displayPointNumbers": return s.getShowPointNumbers();
        case "displayCheckerCounts": return s.getDisplayCheckerCounts();
        case "showPossibleMoves": return s.getShowHints();
        case "checkerSpeed": return s.getCheckerSpeed();
        case "reverseDirection": return s.getReverseDirection();
        case "oneTapMoves": return s.getOneTapMoves();
        case "leftSideDiceTap": return s.getLeftSideDiceTap();
        case "autoRoll": return s.getAutoRoll();
        // manualDice and displayEquity are read from the live state through BgnjApi, while
        // setValue writes these two keys into the pending Settings.
        case "manualDice": return BgnjApi.getManualDiceSetting(BgnjApi.getTheState());
        case "displayEquity": return BgnjApi.showEquity(BgnjApi.getTheState());
        case "autoBearoff": return s.getAutoBearoff();
        case "autoplayForcedMoves": return s.getAutoplayForcedMoves();
        case "autoEndTurn": return s.getAutoEndTurn();
        case "confirmDoubles": return s.getConfirmDoubles();
        case "confirmExit": return s.getConfirmExit();
        case "lockOrientation": return s.getLockOrientation();
        case "savedMatchExportType": return s.getExportFormat();
        case "enableOnlinePlay": return o.getOnlineEnabled();
        case "preferredMatchLength": return o.getPreferredMatchLength();
        // Any key not matched above lands here, not only longMatchesOnly.
        default: return o.getLongMatchesOnly();
        }
    }

    private static void setValue(String key, int value) {
        Settings s = BgnjApi.getPendingSettings();
        OnlineSettings o = BgnjApi.getTheState().getOnlineSettings();

        // Writes to the pending Settings take effect only when BgMain.onResume applies them. The
        // three online keys change the live OnlineSettings straight away.
        switch (key) {
        case "useSounds": s.setUseSounds(value); break;
        case "autoMatchSound": s.setAutoMatchSound(value); break;
        case "displayPips": s.setDisplayPips(value); break;
        case "displayPointNumbers": s.setDisplayPointNumbers(value); break;
        case "displayCheckerCounts": s.setDisplayCheckerCounts(value); break;
        case "showPossibleMoves": s.setShowPossibleMoves(value); break;
        case "checkerSpeed": s.setCheckerSpeed(value); break;
        case "reverseDirection": s.setReverseDirection(value); break;
        case "oneTapMoves": s.setOneTapMoves(value); break;
        case "leftSideDiceTap": s.setLeftSideDiceTap(value); break;
        case "autoRoll": s.setAutoRoll(value); break;
        case "manualDice": s.setManualDice(value); break;
        case "displayEquity": s.setDisplayEquity(value); break;
        case "autoBearoff": s.setAutoBearoff(value); break;
        case "autoplayForcedMoves": s.setAutoplayForcedMoves(value); break;
        case "autoEndTurn": s.setAutoEndTurn(value); break;
        case "confirmDoubles": s.setConfirmDoubles(value); break;
        case "confirmExit": s.setConfirmExit(value); break;
        case "lockOrientation": s.setLockOrientation(value); break;
        case "savedMatchExportType": s.setSavedMatchExportType(value); break;
        case "enableOnlinePlay": o.setOnlineEnabled(value); break;
        case "preferredMatchLength": o.setPreferredMatchLength(value); break;
        default: o.setLongMatchesOnly(value); break;
        }
    }

    /**
     * Writes the state, settings included, to its file.
     */
    public static void save(BgMain main) {
        GameUtil.saveState(main);
    }
}
