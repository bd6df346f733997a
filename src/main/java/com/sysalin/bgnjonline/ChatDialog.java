package com.sysalin.bgnjonline;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sysalin.bgnjonline.swig.bgnjJNI;

/**
 * Chat window over the native chat log. Unsent text is kept in
 * MultiplayerManager.chatDraft between shows.
 */
public final class ChatDialog extends Dialog implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener
{
	private BgMain main;
	private boolean fullScreen;
	
	public ChatDialog(BgMain aOnlineActivity)
	{
		super(aOnlineActivity, android.R.style.Theme_NoTitleBar_Fullscreen);

		main = aOnlineActivity;
		// Size classes of 3 and up get a hidden status bar, a resize for the keyboard and a later
		// cleared FLAG_FULLSCREEN.
		fullScreen = main.layoutScale.sizeClass >= 3;
		
		// SYSTEM_UI_FLAG_FULLSCREEN exists only from API 16.
		if (fullScreen && Build.VERSION.SDK_INT >= 16)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		setContentView(R.layout.dialog_chat);
		setOnCancelListener(main);
		setOnDismissListener(main);
		setCancelable(true);
		setOwnerActivity(main);
		
		if (fullScreen)
			// Resize the dialog for the soft keyboard
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		((Button)findViewById(R.id.chat_done)).setOnClickListener(this);
		((Button)findViewById(R.id.chat_send)).setOnClickListener(this);
		
		EditText editText = (EditText)findViewById(R.id.chat_message);
		
		editText.setOnEditorActionListener(this);
		editText.addTextChangedListener(this);
		
		// Runs after the watcher is attached. Its setText also fires afterTextChanged, which
		// agrees with the explicit enable state.
		restoreDraft();
		
		WebView webView = (WebView)findViewById(R.id.chat_webview);
		
		GameUtil.configureWebView(webView, Color.WHITE);

		reloadContents();

		if (fullScreen)
			// Clear the full screen window flag on a later pass of the UI thread
			webView.post(new ClearFlagTask(this));
	}

	@Override
	public void onClick(View v) {
		if (v == findViewById(R.id.chat_done))
			// dismiss saves the text as a draft
			dismiss();
		else if (v == findViewById(R.id.chat_send))
			sendMessage();
	}
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND)
		{
			sendMessage();
			return true;
		}
	
		return false;
	}

	@Override
	public void cancel()
	{
		// Saves the chat draft, soft input reset
		saveDraft();
		resetInputMode();
		
		super.cancel();
	}
	
	@Override
	public void dismiss()
	{
		// Save contents as draft for next show
		saveDraft();

		resetInputMode();
		
		super.dismiss();
	}

	private void saveDraft()
	{
		String text = ((EditText)findViewById(R.id.chat_message)).getText().toString();
		// Empty text is stored as null so restoreDraft() takes the default branch.
		boolean isEmpty = text.length() == 0;
		MultiplayerManager onlineData = main.getOnlineController();
		
		if (isEmpty)
			onlineData.chatDraft = null;
		else
			onlineData.chatDraft = text;
	}
	
	private void resetInputMode() {
		if (fullScreen)
			// Reset soft input mode
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
	}
	
	private void sendMessage() {
		EditText editText = (EditText)findViewById(R.id.chat_message);
		String text = editText.getText().toString();
		boolean isEmpty = text.length() == 0;

		// Clear the input
		editText.setText("");
		
		// And hide the IME
		InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.chat_message).getWindowToken(), 0);
		findViewById(R.id.chat_message).clearFocus();
		
		// Empty input still clears the field and hides the keyboard, but nothing is logged or
		// sent.
		if (!isEmpty) {

			// The local copy is logged with flags 0 as player 0 before the text goes out, then the
			// view is rebuilt.
			bgnjJNI.Chat_AddMessage(0, GameUtil.formatTime(main), GameUtil.playerName(main, 0), text);
			bgnjJNI.Online_SendChatMessage(text);
			
			reloadContents();
		}
	}
	
	private void restoreDraft()
	{
		MultiplayerManager onlineData = main.getOnlineController();
		EditText editText = (EditText)findViewById(R.id.chat_message);
		Button sendButton = (Button)findViewById(R.id.chat_send);
		
		if (onlineData.chatDraft != null)
		{
			editText.setText(onlineData.chatDraft);
			// The draft is used up on restore; cancel or dismiss writes it back.
			onlineData.chatDraft = null;
			sendButton.setEnabled(true);
		} else
		{
			// Clear the input
			editText.setText("");
			// Default state, nothing to send
			sendButton.setEnabled(false);
		}
	}

	/**
	 * The asset base URL lets the chat HTML refer to bundled files by relative path.
	 */
	private void reloadContents() {
		((WebView)findViewById(R.id.chat_webview)).loadDataWithBaseURL("file:///android_asset/", bgnjJNI.Chat_GetContents(), "text/html", "utf-8", null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Disable send unless text
		boolean isEmpty = ((EditText)findViewById(R.id.chat_message)).getText().toString().length() == 0;
		((Button)findViewById(R.id.chat_send)).setEnabled(!isEmpty);
	}
	
	/**
	 * A non-null message is always logged. With no chat dialog and markUnread set, chat is marked
	 * unread, and for a non-null message the controls are redrawn if that changed the mark.
	 */
	public static void addMessage(BgMain main, int flags, boolean markUnread, String message)
	{
		ChatDialog dialog = main.getChatDialog();
		
		if (message != null)
		{
			// A fresh message, add it to the chat log
			bgnjJNI.Chat_AddMessage(flags, GameUtil.formatTime(main), GameUtil.playerName(main, flags), message);
			
			if (dialog != null)
				// Visible, rebuild contents
				dialog.reloadContents();
			else if (markUnread)
				main.setUnreadChat(1, true);
		}
		else if (markUnread && dialog == null)
			main.setUnreadChat(1, false);
	}

	/**
	 * Also drops the draft, so an open dialog shows the empty log and an empty, disabled send
	 * button.
	 */
	public static void onConnectionChanged(BgMain main)
	{
		MultiplayerManager onlineData = main.getOnlineController();
		ChatDialog dialog = main.getChatDialog();

		bgnjJNI.Chat_Clear();
		onlineData.chatDraft = null;
		
		if (dialog != null)
		{
			dialog.reloadContents();
			dialog.restoreDraft();
		}
	}
}
