/*
 * Edits, or in input mode 2 only shows, the text of a topic passed in the launching intent's
 * extras. Saving, through done, home, back, the back gesture, the editor's commit or state saving,
 * converts the text to markup. It writes the text and format back into that intent, returned as
 * the result, and into the process-wide PendingText holder. Discard, Escape and the editor's
 * cancel finish without saving, and discard also empties PendingText. A cursor toggle jumps
 * between the two ends of the text, and cursorAtStart keeps the menu icon in step.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import unnamed.ResourceIds;
import unnamed.MarkupText;
import unnamed.TextFormat;
import unnamed.DimenIds;
import unnamed.AlignmentIds;
import unnamed.MarkdownFormatter;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.MenuIds;
import unnamed.StringUtils;

public class TextInputActivity extends EditorActivity
{
    public TextView textView;
    public int inputMode;
    public Menu menu;
    public int insetHorizontal;
    public int insetVertical;
    public boolean richText;
    public OnBackInvokedCallback backCallback = null;

    /**
     * One shared instance holds the last saved text with its topic id, format and title. onCreate
     * and every saveText clear it first, so it only holds content written by the latest save.
     */
    public static class PendingText
    {
        public static final PendingText shared = new PendingText();

        public static PendingText getShared()
        {
            return shared;
        }

        public String text;
        public String topicId;
        public String topic;
        public TextFormat format;

        public void clear()
        {
            text = null;
            topicId = null;
            topic = null;
            format = TextFormat.PlainText;
        }

        /**
         * Null until set or clear runs. After clear it is PlainText.
         */
        public TextFormat getFormat() { return format; }

        public boolean hasContent()
        {
            // Both the topic id and the text must be non-empty. Saving an empty text therefore
            // leaves no pending content, even though the intent still carries "".
            return (!StringUtils.isEmpty(topicId) && !StringUtils.isEmpty(text));
        }

        public void set(String topicId, String text, TextFormat format, String topic)
        {
            this.topicId = topicId;
            this.text = text;
            this.format = format;
            this.topic = topic;
        }

        public String getText()
        {
            return this.text;
        }

        public String getTopicId()
        {
            return this.topicId;
        }

        public String getTopic()
        {
            // Never returns null, so callers get "" when no title was given.
            if (this.topic != null)
                return this.topic;

            return "";
        }
    }

    public TextInputActivity()
    {
    }

    /**
     * Names the move the toggle makes next, not where the cursor is. onResume puts the cursor at
     * the end and sets this to true, so the icon offers "move to start".
     */
    public boolean cursorAtStart = true;

    public final void updateToggleIcon()
    {
        // Requires the menu from onCreateOptionsMenu. onResume checks for null before calling.
        MenuItem item = menu.findItem(ViewIds.toggleCursor);
        if (cursorAtStart)
        {
            item.setIcon(AlignmentIds.cursorStartIcon);
            item.setTitle(ResourceIds.moveCursorToStart);
        }
        else
        {
            item.setIcon(AlignmentIds.cursorEndIcon);
            item.setTitle(ResourceIds.moveCursorToEnd);
        }
    }

    @Override
    public boolean onCommandSelected(int itemId)
    {
        if (itemId == android.R.id.home)
        {
            saveText();
            setResult(Activity.RESULT_OK, getIntent());
            finish();
            return true;
        }
        else if (itemId == ViewIds.toggleCursor)
        {
            toggleCursor();
            return true;
        }
        else if (itemId == ViewIds.done)
        {
            saveText();
            setResult(Activity.RESULT_OK, getIntent());
            finish();
            return true;
        }
        else if (itemId == ViewIds.discard)
        {
            // Discard calls no setResult, so the caller gets the result already set, by default
            // cancelled.
            PendingText.getShared().clear();
            finish();
            return true;
        }

        return super.onCommandSelected(itemId);
    }

    @Override
    public void onBackPressed()
    {
        // Saves and sets the result before super finishes the activity.
        saveText();
        setResult(Activity.RESULT_OK, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Resize the layout when the software keyboard is shown
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        PendingText.getShared().clear();

        String initialValue = getIntent().getStringExtra("TextInputStringValue");
        String initialTextFormat = getIntent().getStringExtra("TextInputTextFormat");
        // valueOf throws when the extra is missing or is not a TextFormat constant name, so
        // callers must always pass one.
        TextFormat textFormat = TextFormat.valueOf(initialTextFormat);
        inputMode = getIntent().getIntExtra("TextInputMode", 0);
        // The mode defaults to 0. Mode 2 picks the viewer layout, and saveText and the menu treat
        // it as read-only.
        if (inputMode == 2)
        {
            setContentView(LayoutIds.textViewerActivity);
        }
        else
        {
            setContentView(LayoutIds.textInputActivity);
        }
        insetHorizontal = getResources().getDimensionPixelSize(DimenIds.textInputHorizontalPadding);
        insetVertical = getResources().getDimensionPixelSize(DimenIds.textInputVerticalPadding);
        configureToolbar(true, false);

        textView = findViewById(ViewIds.textInput);
        textView.setScroller(new Scroller(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            findViewById(android.R.id.content).setOnApplyWindowInsetsListener((v, windowInsets) ->
            {
                // Combines system bars, cutout and keyboard insets. The toolbar grows by the top
                // inset, and the text keeps its own top padding. Example: a bottom inset of 48
                // with insetVertical 16 gives 64 bottom padding.
                Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars() |
                        WindowInsets.Type.displayCutout() |
                        WindowInsets.Type.ime());

                View w = getToolbar();
                if (w != null)
                {
                    w.setPadding(insets.left, insets.top, insets.right, 0);
                    ViewGroup.LayoutParams params = w.getLayoutParams();
                    params.height = actionBarHeight + insets.top;
                }

                textView.setPadding(insets.left + insetHorizontal,
                        textView.getPaddingTop(),
                        insets.right + insetHorizontal,
                        insets.bottom + insetVertical);

                // Consume the insets so they are not passed on to descendant views.
                return WindowInsets.CONSUMED;
            });
        }

        // On API 36 and up the back gesture saves and returns OK like onBackPressed. onDestroy
        // unregisters the callback.
        if (Build.VERSION.SDK_INT >= 36)
        {
            // Back gesture support
            backCallback = new OnBackInvokedCallback()
            {
                @Override
                public void onBackInvoked()
                {
                    saveText();
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
            };
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
        }

        // Load text from saved instance state
        boolean loadedFromInstanceState = (savedInstanceState != null);
        // A fresh start is always rich text. A re-created one keeps the flag saved in
        // onSaveInstanceState.
        if (loadedFromInstanceState)
        {
            richText = savedInstanceState.getBoolean("rtf_text");
        }
        else
        {
            richText = true;
        }
        if (richText && textView instanceof EditTextEx)
        {
            EditTextEx r = (EditTextEx) textView;
            r.setRichText(true);
            r.installActionModeCallbacks();
        }

        // Initial text is only set on a fresh start. A missing value becomes "". Markup is parsed
        // into spans only for RichText1 text that is not plain.
        if (!loadedFromInstanceState)
        {
            if (initialValue == null)
                initialValue = "";

            if (richText)
            {
                if (textFormat == TextFormat.RichText1)
                {
                    if (MarkupText.isPlainText(initialValue))
                        textView.setText(initialValue);
                    else
                        textView.setText(MarkupText.buildSpannable(initialValue, 0));
                }
                else
                    textView.setText(initialValue);
            }
            else
                textView.setText(initialValue);

            textView.clearComposingText();
        }


        if (inputMode == 1)
        {
            setTitle(ResourceIds.textInputTitle);
            textView.setHint(ResourceIds.textInputHint);
        }
        else if (inputMode == 2)
        {
            setTitle(ResourceIds.textViewerTitle);
            textView.setHint(ResourceIds.textInputHint);
        }

        String topicTitle = getIntent().getStringExtra("TextInputTopic");
        // Newlines become spaces and the title is trimmed. A blank title becomes null, which
        // clears the subtitle.
        if (topicTitle != null)
        {
            topicTitle = topicTitle.replace('\n', ' ');
            topicTitle = topicTitle.trim();
            if (topicTitle.isEmpty())
                topicTitle = null;
        }
        if (getActionBar() != null)
            getActionBar().setSubtitle(topicTitle);

        if (textView instanceof EditTextEx)
        {
            ((EditTextEx)textView).setCompletionListener(new EditTextEx.CompletionListener()
            {
                @Override
                public void cancel()
                {
                    finish();
                }

                @Override
                public void commit()
                {
                    saveText();
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.textInput, menu);
        this.menu = menu;
        updateActionItems(menu, true);
        convertMenuIcons(menu);
        // The viewer hides discard and the cursor toggle. Otherwise updateToggleIcon runs only
        // after this.menu is set, because it reads that field.
        if (inputMode == 2)
        {
            MenuItem discard = menu.findItem(ViewIds.discard);
            discard.setVisible(false);
            MenuItem changeCursorPos = menu.findItem(ViewIds.toggleCursor);
            changeCursorPos.setVisible(false);
        }
        else
        {
            // Change the cursor position icon depending on the state
            MenuItem changeCursorPos = menu.findItem(ViewIds.toggleCursor);
            changeCursorPos.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            updateToggleIcon();
        }
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cleanup callback
        if (Build.VERSION.SDK_INT >= 36)
        {
            if (backCallback != null)
            {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Escape with no modifiers closes without saving or setting a result.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && event.hasNoModifiers())
        {
            // Treat the Escape key as "cancel"
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_ESCAPE:
                    finish();
                    return true;

                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return onCommandSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the cursor returns to the end and the toggle state follows.
        if ((textView != null) && (textView instanceof EditText))
        {
            // Move the cursor to the end of the input
            EditText textEdit = (EditText)textView;
            // Runs on every resume, so the cursor returns to the end and the toggle state follows.
            textEdit.setSelection(textView.getText().length(), textView.getText().length());
            cursorAtStart = true;
            if (menu != null)
                updateToggleIcon();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the rich-text flag for onCreate. It also runs saveText, so the intent and
        // PendingText match the text at this point.
        outState.putBoolean("rtf_text", richText);
        saveText();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    public final void saveText()
    {
        // Clearing first means mode 2 leaves PendingText empty.
        PendingText.getShared().clear();

        if (inputMode != 2)
        {
            String textToUse;
            TextFormat textFormat = TextFormat.PlainText;

            if (richText && textView instanceof EditText)
            {
                // Convert the rich text to markup
                EditText textEdit = (EditText)textView;
                // Commits any pending keyboard composition so it is part of the converted text.
                // The format is RichText1 only when the formatter reports the text as not uniform,
                // and PlainText otherwise.
                textEdit.clearComposingText();
                MarkdownFormatter formatter = new MarkdownFormatter(textEdit.getText(), 0);
                textToUse = formatter.toMarkup();
                if (!formatter.isUniform())
                    textFormat = TextFormat.RichText1;
            }
            else
            {
                textToUse = textView.getText().toString();
            }

            // The result is written into the launching intent, which the callers pass to
            // setResult.
            Intent intent = getIntent();
            intent.putExtra("TextInputStringValue", textToUse);
            intent.putExtra("TextInputTextFormat", textFormat.name());

            String topicIdToUse = getIntent().getStringExtra("TextInputTopicID");
            String topic = getIntent().getStringExtra("TextInputTopic");
            PendingText.getShared().set(topicIdToUse, textToUse, textFormat, topic);
        }
    }

    public final void toggleCursor()
    {
        // Ignored when the view cannot take a selection.
        if (!(textView instanceof EditText))
            return;

        EditText textEdit = (EditText)textView;

        // Change cursor position to the alternative end
        if (cursorAtStart)
            textEdit.setSelection(0, 0);
        else
            textEdit.setSelection(textView.getText().length(), textView.getText().length());

        cursorAtStart = !cursorAtStart;
        updateToggleIcon();
    }
}
