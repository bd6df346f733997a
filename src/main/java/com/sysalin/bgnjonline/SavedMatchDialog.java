/*
 * Shows a full-screen, multi-select list of the matches in the native match list, and mails the
 * checked ones as file attachments. The constructor asks native code to build the list, reads its
 * size once into matchCount, and refreshList fills the ListView; every later change to the checks
 * passes through updateButtons. The Email button counts the checked rows, and above 25 it sets
 * pendingAction and asks for confirmation; on OK, the dialog callback unchecks the extra rows
 * before calling sendMatches. sendMatches exports each checked match into the cache directory in
 * the configured format and hands content URIs for the files to a send-multiple chooser.
 */
package com.sysalin.bgnjonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.SavedMatch;
import com.sysalin.bgnjonline.swig.State;
import com.sysalin.bgnjonline.swig.bgnjJNI;

import java.io.File;
import java.util.ArrayList;

/**
 * Displays a list of matches to be emailed.
 */
public final class SavedMatchDialog
    extends Dialog
    implements DialogInterface.OnClickListener, View.OnClickListener,
               AdapterView.OnItemClickListener
{
    private int matchCount;
    private BgMain activity;
    
    /** Pending operation for the secondary confirmation dialog */ 
    private int pendingAction;

    public SavedMatchDialog(BgMain activity)
    {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;
        setContentView(R.layout.dialog_savedmatch);
        setCancelable(true);
        setOwnerActivity(this.activity);
        
        BgnjApi.getTheState();

        // All four buttons start disabled; refreshList at the end of the constructor calls
        // updateButtons, which sets their real states from matchCount and the checks.
        Button b = (Button)findViewById(R.id.sm_select_all);
        b.setOnClickListener(this);
        b.setEnabled(false);

        b = (Button)findViewById(R.id.sm_select_none);
        b.setOnClickListener(this);
        b.setEnabled(false);

        b = (Button)findViewById(R.id.sm_email);
        b.setOnClickListener(this);
        b.setEnabled(false);

        b = (Button)findViewById(R.id.sm_done);
        b.setOnClickListener(this);
        b.setEnabled(false);
        
        pendingAction = 0;

        ListView lv = (ListView)findViewById(R.id.sm_lv);
        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setOnItemClickListener(this);

        // Generate and look at the match list
        BgnjApi.generateMatchList(BgnjApi.getTheState());
        // matchCount is read only here, and every loop over list rows below uses it as its bound,
        // so list positions must match the native list's indices.
        matchCount = bgnjJNI.MatchList_GetNumMatches();

        refreshList();
    }

    private void refreshList()
    {
        final ListView lv = (ListView)findViewById(R.id.sm_lv);

        ArrayAdapter<String> aa;
        if (matchCount == 0) {
            String[] items = {activity.getString(R.string.No_recent_matches)};
            // matchCount stays 0 in this case, so the row loops never run and Email, Select all
            // and Select none stay disabled.
            aa = new NoRecentMatchesAdapter(this, activity, items);
        } else {
            String[] items = new String[matchCount];

            // Row i shows native entry i, which is why sendMatches can pass a list position
            // straight to MatchList_GetFilenum.
            for (int i = 0; i < matchCount; ++i) {
                items[i] = bgnjJNI.MatchList_GetDisplayString(i);
            }

            int layout;
            // sizeClass 3 and up uses the _l row layout, anything smaller the _m one.
            if (activity.layoutScale.sizeClass >= 3) {
                layout = R.layout.multi_choice_l;
            } else {
                layout = R.layout.multi_choice_m;
            }
            
            aa = new ArrayAdapter<String>(activity, layout, items);
        }
        lv.setAdapter(aa);
        updateButtons();
    }

    @Override
    public final void onItemClick(AdapterView<?> a, View v, int position, long id)
    {
        // Update the "email selected" button based on the selection state
        updateButtons();
    }

    private void updateButtons()
    {
        final ListView lv = (ListView)findViewById(R.id.sm_lv);
        final Button email = (Button)findViewById(R.id.sm_email);
        final Button done = (Button)findViewById(R.id.sm_done);
        final Button selectAll = (Button)findViewById(R.id.sm_select_all);
        final Button selectNone = (Button)findViewById(R.id.sm_select_none);

        BgnjApi.getTheState();

        // The only valid time to enable the email button is if a list
        // item is selected
        boolean anySelected = false;
        // Stops at the first checked row; with an empty list the loop does not run, so Email is
        // disabled.
        for (int i = 0; i < matchCount; ++i) {
            if (lv.isItemChecked(i)) {
                anySelected = true;
                break;
            }
        }
        email.setEnabled(anySelected);
        // Done is enabled whenever this runs, even for an empty list, so the dialog can always be
        // closed.
        done.setEnabled(true);
        if (matchCount == 0) {
            selectAll.setEnabled(false);
            selectNone.setEnabled(false);
        } else {
            selectAll.setEnabled(true);
            selectNone.setEnabled(true);
        }
    }
    
    @Override
    public final void onClick(View v)
    {
        // Buttons are told apart by comparing the clicked view with the registered views by
        // identity.
        if (v == findViewById(R.id.sm_select_all)) {
            setAllChecked(true);
            return;
        }
        if (v == findViewById(R.id.sm_select_none)) {
            setAllChecked(false);
            return;
        }
        if (v == findViewById(R.id.sm_email)) {
            // Make sure it doesn't get too big
            final ListView lv = (ListView)findViewById(R.id.sm_lv);
            int selected = 0;
            for (int i = 0; i < matchCount; ++i) {
                if (lv.isItemChecked(i)) {
                    ++selected;
                }
            }
            
            // For example, 30 checked rows open the confirmation, while 25 or fewer go straight to
            // sendMatches; pendingAction is set before show so the answer can be matched to this
            // dialog.
            if (selected > 25) {
                final AlertDialog.Builder b = new AlertDialog.Builder(activity);
                pendingAction = 1;
                final String msg = activity.getString(R.string.Too_many_matches_email);
                b.setCancelable(true);
                b.setMessage(msg);
                b.setTitle(activity.getString(R.string.Too_many_matches_selected));
                b.setPositiveButton(R.string.OK, this);
                b.setNegativeButton(R.string.Cancel, this);
                b.show();
                return;
            }
            sendMatches();
            return;
        }

        if (v == findViewById(R.id.sm_done)) {
            dismiss();
            return;
        }
    }

    private void setAllChecked(boolean b)
    {
        ListView lv = (ListView)findViewById(R.id.sm_lv);

        for (int i = 0; i < matchCount; ++i) {
            // setItemChecked does not call onItemClick, so the buttons are refreshed explicitly
            // afterwards.
            lv.setItemChecked(i, b);
        }
        updateButtons();
    }

    private void sendMatches()
    {
        final ListView lv = (ListView)findViewById(R.id.sm_lv);
        State theState = BgnjApi.getTheState();
        int format = theState.getSettings().getExportFormat();
        File cacheDir = activity.getCacheDir();
        // Without a cache directory nothing is exported or sent, and the buttons are left as they
        // are.
        if (cacheDir == null) {
            return;
        }
        
        int selected = 0;
        for (int i = 0; i < matchCount; ++i) {
            if (lv.isItemChecked(i)) {
                ++selected;
            }
        }

        if (selected == 0) {
            return;
        }
    
        // The suffix is filled into both the subject and body formats; one checked match gives an
        // empty suffix and two or more give the plural one.
        final String plural = (selected > 1 ? activity.getString(R.string.sm_file_plural_suffix) : "");
        final String subject = activity.getString(R.string.sm_subject_fmt, plural);
        final String body    = activity.getString(R.string.sm_body_fmt,    plural);

        // Build up an array of the chosen attachments
        ArrayList<Uri> uris = new ArrayList<Uri>();
        File file;
        SavedMatch savedMatch;
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority(GameUtil.getPackageName(activity) + ".savedMatchProvider");

        int attachedCount = 0;
        for (int i = 0; i < matchCount; ++i) {
            if (!lv.isItemChecked(i)) {
                continue;
            }
            
            // A filenum of 20 yields no attachment and does not count toward the cap; -2 first
            // saves the current match under that number, then loads it like any other.
            int filenum = bgnjJNI.MatchList_GetFilenum(i);
            if (filenum == 20) {
                savedMatch = null;
            } else {
                if (filenum == -2) {
                    // Save the current match first
                    State t = BgnjApi.getTheState();
                    GameUtil.saveMatch(activity, t.getSavedMatch(), -2);
                }
                savedMatch = GameUtil.loadMatch(activity, filenum);
            }

            if (savedMatch != null) {
                // Convert to selected format
                long ms = 1000 * savedMatch.getHeader().getTimestamp();
                final String date = DateFormat.format(activity.getString(R.string.sm_filename_fmt), ms).toString();

                String suffix;
                // Export format 1 gives .txt, 2 gives .sgf and any other value .mat; the same
                // format is passed to the export, so the name's suffix matches the contents.
                switch (format) {
                    case 1:
                        suffix = ".txt";
                        break;

                    case 2:
                        suffix = ".sgf";
                        break;

                    default:
                        suffix = ".mat";
                        break;
                }

                String fileName = String.format("%s%s", date, suffix);
                file = new File(cacheDir, fileName);
                BgnjApi.exportSavedMatchToFile(savedMatch, file.getAbsolutePath(), format);

                uriBuilder.path(file.getName());
                uris.add(uriBuilder.build());
 
                // The loaded match is freed right after its export and is not used again in this
                // pass.
                BgnjApi.freeSavedMatch(savedMatch);
                
                ++attachedCount;
                // Only matches that loaded are counted, so at most 25 files are attached even when
                // more rows are checked.
                if (attachedCount >= 25) {
                    break;
                }
            }
        }
        
        // If every checked row was skipped, the chooser still opens with an empty attachment list.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("text/plain");
        this.activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.Send_mail)));

        updateButtons();
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        // The pending action is cleared before it is acted on, so Cancel or a later answer cannot
        // repeat it.
        int pending = pendingAction;
        pendingAction = 0;

        if (pending == 1) {
            if (id == AlertDialog.BUTTON_POSITIVE) {
                // Remove extras from the list
                ListView lv = (ListView)findViewById(R.id.sm_lv);
                int checked = 0;
                for (int i = 0; i < matchCount; ++i) {
                    if (lv.isItemChecked(i)) {
                        ++checked;
                        // Keeps the first 25 checked rows in list order; with 30 checked, the 26th
                        // to 30th are unchecked before sending, and sendMatches refreshes the
                        // buttons.
                        if (checked > 25) {
                            lv.setItemChecked(i, false);
                        }
                    }
                }
                sendMatches();
            }
        }
    }
}
