/*
 * Lists blocked players from GameStateStore, offers to email the list, and deletes an entry after
 * a long press and confirmation. The stored list is a flat array of pairs with the name at each
 * odd index, so list position i maps to array index i * 2 + 1 for display and i * 2 for removal.
 * When the list is empty, blockedPlayers is set to null and a single placeholder row is shown,
 * which long presses ignore.
 */
package com.sysalin.bgnjonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public final class BlockListDialog extends Dialog implements DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener
{
	private ArrayList names;
	private String[] blockedPlayers;
	private BgMain main;
	private ArrayAdapter adapter;
	private int selectedIndex;

	public BlockListDialog(BgMain activity)
	{
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);

		main = activity;
		
		setContentView(R.layout.dialog_blocklist);
		setCancelable(true);
		setOwnerActivity(main);
		
		((Button)findViewById(R.id.bl_done)).setOnClickListener(this);
		((Button)findViewById(R.id.bl_email)).setOnClickListener(this);
		
		((ListView)findViewById(R.id.bl_list)).setOnItemLongClickListener(this);
		loadList();
	}
	
	private void loadList()
	{
		ListView listView = (ListView)findViewById(R.id.bl_list);
		
		blockedPlayers = GameStateStore.loadOpponentList(main);
		
		if (blockedPlayers == null || blockedPlayers.length == 0)
		{
			// No players blocked
			blockedPlayers = null;

			names = new ArrayList(1);
			names.add(main.getString(R.string.No_players_blocked));
		} else
		{
			// A store of [a, Alice, b, Bob] gives two rows, Alice and Bob.
			int length = blockedPlayers.length / 2;
			names = new ArrayList(length);
		
			for (int index = 0; index < length; index++)
				names.add(blockedPlayers[index * 2 + 1]);
		}
		
        adapter = new ArrayAdapter(main, android.R.layout.simple_list_item_1, names);

		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v == findViewById(R.id.bl_done)) {
			dismiss();
			return;
		}
		
		// The email body is built from a fresh load of the store, not from the rows on screen.
		if (v == findViewById(R.id.bl_email))
		{
			StringBuilder builder = new StringBuilder();
			String[] players = GameStateStore.loadOpponentList(main);
			String subject = main.getString(R.string.blocklist_subject);

			builder.append(main.getString(R.string.blocklist_body));
			
			if (players != null && players.length > 0)
			{
				int length = players.length;

				for (int index = 1; index < length; index += 2)
				{
					builder.append(players[index]);
					builder.append("\n");
				}
			} else
			{
				// No players blocked
				builder.append(main.getString(R.string.No_players_blocked));
				builder.append("\n");
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
			intent.setType("message/rfc822");

	        main.startActivity(Intent.createChooser(intent, main.getString(R.string.Send_mail)));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (blockedPlayers == null)
			return true; // no players blocked, "none" message

		// ArrayAdapter item ids equal positions, so id is the row index.
		selectedIndex = (int) id;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		String name = (String) names.get(selectedIndex);
		
		builder.setCancelable(true);
		builder.setMessage(String.format(main.getString(R.string.blocklist_delete_format), name));
		builder.setPositiveButton(R.string.OK, this);
		builder.setNegativeButton(R.string.Cancel, this);
		builder.show();

		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			int index = selectedIndex;
			// The pair's first element sits at index * 2; removing Bob at row 1 passes 2.
			GameStateStore.removeOpponentAt(main, index * 2);
			
			// With one row left, reloading the list brings back the placeholder and sets
			// blockedPlayers to null.
			if (names.size() == 1)
				loadList();	// Last entry removed, rebuild the list
			else {
				names.remove(index);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
