/*
 * Dialog fragment for typing a mind-map node's text, opened through create with the node, whether
 * it is new, and an optional undo entry. onCreateDialog loads the node's text into an EditTextEx
 * and opens an undo entry when none was passed; onResume shows the keyboard after a short delay
 * and, on wide enough screens, turns the neutral button into icon buttons for adding a child and a
 * sibling. Every way out (buttons, context menu, IME Done, editor key callbacks, cancel, dismiss)
 * ends in applyAction, which saves the text, closes the edit in the undo history and runs any
 * deferred add action. applyAction clears editedNode first, so only the first exit counts and the
 * onDismiss that follows each dismiss does nothing.
 */
package com.lanbevex.simplemind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AlignmentIds;
import unnamed.BaseDialogFragment;
import unnamed.DimenIds;
import unnamed.DrawableUtils;
import unnamed.LayoutIds;
import unnamed.MarkdownFormatter;
import unnamed.ResourceIds;
import unnamed.ScreenUtils;
import unnamed.TextFormat;
import unnamed.ViewIds;

public class NodeTextEditorDialog extends BaseDialogFragment implements DialogInterface.OnCancelListener,DialogInterface.OnClickListener {
	private EditTextEx editText;

	/**
	 * Set by create and cleared by applyAction; null afterwards means the edit is finished.
	 */
	private MindNode editedNode;
	/**
	 * Passed in or opened in onCreateDialog; handed to endEdit when the edit is kept or the node
	 * is new.
	 */
	private UndoHistory.HistoryEntry undoAction;
	private boolean newNode;
	/**
	 * Turns true on the first text change after editGuardTime; from then on a touch outside no
	 * longer cancels.
	 */
	private boolean userEdited;
	/**
	 * Set in onCreateDialog; it decides the title and how the neutral button behaves in onResume.
	 */
	private boolean noParentNode;
	private boolean hasParent; // 是否有父节点
	private boolean rightToLeft;
	private boolean richTextEnabled;
	/**
	 * True while the editor holds the node's text verbatim; false once markup was built into
	 * spans, and then the node's font flags become the formatter's default size level.
	 */
	private boolean rawTextMode;
	/**
	 * Only commitText sets this, so a normal commit keeps surrounding white space and a split
	 * commit trims it.
	 */
	private boolean trimOnCommit;
	/**
	 * Text changes before this time don't count as user edits; it starts at 0, so edits count at
	 * once until a configuration change moves it.
	 */
	private long editGuardTime;
	/**
	 * Created once in onResume on wide screens; the null check there stops repeated resumes from
	 * adding it twice.
	 */
	private Button siblingButton;

	/**
	 * Stores the arguments directly in fields; hasParent is taken from the node's parent at this
	 * moment.
	 */
	public static NodeTextEditorDialog create(MindNode node, boolean newNode, UndoHistory.HistoryEntry undoAction) {
		NodeTextEditorDialog result = new NodeTextEditorDialog();
		result.undoAction = undoAction;
		result.editedNode = node;
		result.newNode = newNode;
		result.hasParent = (node.getParent() != null);
		return result;
	}

	/**
	 * Context menu item IDs are these ordinals, so reordering the constants changes which item
	 * triggers which action.
	 */
	public enum EditAction {
		Cancel, Commit, AddChild, AddSibling;
	}

	/**
	 * Bound to Shift+Tab, and ignored for root nodes. With no selection it selects from the cursor
	 * to the end, so for "abcdef" with the cursor at 3, "def" is split off and "abc" stays on the
	 * node.
	 */
	private void selectAllAndCommit() {
		if (!hasParent) return; // 根节点不允许创建兄弟节点
		
		int textLength = editText.length();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start == end) {
			editText.setSelection(start, textLength);
		}
		commitText(0);
	}

	/**
	 * Cuts the selected text out of the editor, commits what remains to the node, then passes the
	 * cut text to the map's applyTextTo with the given offset. Nothing happens when either
	 * selection end lies outside 0..length, which covers a missing selection reported as -1.
	 */
	private void commitText(int offset) {
		int textLength = editText.length();
		int selectionStart = editText.getSelectionStart();
		int selectionEnd = editText.getSelectionEnd();

		if (selectionStart >= 0 && selectionStart <= textLength && selectionEnd >= 0 && selectionEnd <= textLength) {
			// A selection can run backwards, so its ends are ordered before taking the
			// subsequence.
			int start = Math.min(selectionStart, selectionEnd);
			int end = Math.max(selectionStart, selectionEnd);
			editText.clearComposingText();
			CharSequence selectedText = editText.getText().subSequence(start, end);
			String markupText;
			TextFormat textFormat;
			if (richTextEnabled && selectedText instanceof Spannable) {
				// Reads editedNode here, before applyAction clears it further down.
				int defaultFontSizeLevel = rawTextMode ? 0 : editedNode.getFontStyleFlags();
				MarkdownFormatter formatter = new MarkdownFormatter((Spannable)selectedText, defaultFontSizeLevel);
				markupText = formatter.toMarkup();
				if (formatter.isUniform())
					textFormat = TextFormat.PlainText;
				else
					textFormat = TextFormat.RichText1;
			} else {
				markupText = selectedText.toString();
				if (unnamed.MarkupParser.isPlainText(markupText))
					textFormat = TextFormat.PlainText;
				else
					textFormat = TextFormat.Markdown1;
			}
			String textForApply = markupText;
			if (textFormat == TextFormat.PlainText) // Remove eventual leading and trailing white space
				textForApply = textForApply.trim();
			// The selection is deleted before applyAction, so the node gets only the remaining
			// text.
			editText.getEditableText().delete(start, end);
			trimOnCommit = true;
			applyAction(EditAction.Commit);
			getMapView().getMindMap().applyTextTo(textForApply, textFormat, offset);
			dismiss();
		}
	}

	/**
	 * Takes editedNode and nulls it first, so repeated calls from cancel, dismiss and the button
	 * handlers act only once. Nothing is saved when the map has no document.
	 */
	private void applyAction(EditAction action) {
		MindNode node = editedNode;
		if (node != null) {
			editedNode = null;
			MindMapEditor mindMap = node.getOwner();
			if (mindMap.getHasDocument()) {
				node.editState = MindNode.EditState.Inactive;
				boolean cancel = action == EditAction.Cancel;
				TextFormat textFormat = node.getTextFormat();
				// Stays empty on cancel, which keeps isModified false.
				String text = "";
				if (!cancel) {
					if (richTextEnabled) {
						editText.clearComposingText();
						// with the MarkdownFormatter
						int defaultFontSizeLevel = rawTextMode ? 0 : node.getFontStyleFlags();
						MarkdownFormatter formatter = new MarkdownFormatter(editText.getText(), defaultFontSizeLevel);
						text = formatter.toMarkup();
						// With rich text formatting we guess the text format, by what is supported
						// by the target format
						if (formatter.isUniform())
							textFormat = TextFormat.PlainText;
						else
							textFormat = TextFormat.RichText1;
					}
					else {
						text = editText.getText().toString();
						if (unnamed.MarkupParser.isPlainText(text))
							textFormat = TextFormat.PlainText;
						else
							textFormat = TextFormat.Markdown1;
					}

					// Remove eventual leading and trailing white space
					if (trimOnCommit && textFormat == TextFormat.PlainText)
						text = text.trim();
				}
				// Modified means the text or the format differs from the node's; a cancel is never
				// modified.
				boolean isModified = !cancel &&
						(!text.equals(node.getRawText()) || textFormat != node.getTextFormat());
				if (isModified) {
					node.setText(text, textFormat);
					// Only a newly created node gets automatic word wrap and linked layout after
					// its first text.
					if (newNode) {
						if (StyleManager.getInstance().isApplyDefaultWordWrap())
							node.autoWrap();
						if (!node.hasFreeLayout())
							NodeLayout.layoutLinked(node);
					}
				}
				mindMap.updateLayout();
				// The only root of a map is never removed, even when it is a new node whose edit
				// was canceled.
				boolean lastEmptyMutableItem  = (node.getParent() == null && mindMap.getRootNodes().size() <= 1);
				// A canceled new node with no children is removed; an unchanged existing node ends
				// through finishEditIfCurrent without using undoAction; every other case closes
				// the undo entry.
				if (newNode && cancel && !lastEmptyMutableItem && node.getChildCount() == 0)
					mindMap.removeNodeTree(node);
				else if (!isModified && !newNode) {
					mindMap.finishEditIfCurrent(null);
				} else {
					mindMap.endEdit(undoAction);
				}
				// Execute deferred actions
				switch (action) {
				case AddChild:
					mindMap.addChildNode();
					break;
				case AddSibling:
					mindMap.addSiblingBelow();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// onCancel and onDismiss both send Cancel; after a commit both do nothing because
		// editedNode is already null.
		applyAction(EditAction.Cancel);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				applyAction(EditAction.Commit);
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				applyAction(EditAction.AddChild);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				applyAction(EditAction.Cancel);
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Text restored or re-laid out in the next 500 ms is not taken as a user edit.
		editGuardTime = System.currentTimeMillis() + 500;
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Finds the action whose ordinal equals the item ID; the Cancel item only closes the menu,
		// and the method returns true even for unknown IDs.
		for (EditAction action : EditAction.values()) {
			if (item.getItemId() == action.ordinal()) {
				if (action != EditAction.Cancel) {
					applyAction(action);
					dismiss();
				}
				break;
			}
		}
        return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		menu.setHeaderTitle(ResourceIds.g4);
		// Item IDs are EditAction ordinals, matching the lookup in onContextItemSelected.
		menu.add(0, EditAction.AddChild.ordinal(), 0, ResourceIds.f4);
		menu.add(0, EditAction.AddSibling.ordinal(), 0, ResourceIds.k);
		menu.add(0, EditAction.Cancel.ordinal(), 0, ResourceIds.o0);

        // Register the listener to each menu item
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onContextItemSelected(item);
                return true;
            }
        };
        // Each item gets a listener that calls onContextItemSelected directly.
        for (int i=0, size=menu.size(); i<size; ++i) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setOnMenuItemClickListener(listener);
        }
	}

	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		Dialog result;
		// Without a node, only a message with a single button is shown.
		if (editedNode == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(ResourceIds.C6));
			builder.setMessage(ResourceIds.h4);
			builder.setPositiveButton(ResourceIds.B4, null);
			result = builder.create();
			result.setCanceledOnTouchOutside(true);
		}
		else {
			rightToLeft =  getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
			if (undoAction == null)
				undoAction = editedNode.getOwner().beginEdit(getResources().getString(ResourceIds.C6));
			// A node still in the DefaultNode state starts with an empty editor and is treated as
			// being created.
			boolean initialEdit = editedNode.editState == MindNode.EditState.DefaultNode;
			editedNode.editState = !newNode && !initialEdit ? MindNode.EditState.Editing : MindNode.EditState.Creating;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View view = getActivity().getLayoutInflater().inflate(LayoutIds.s, null);
			int maxWidth = getResources().getDimensionPixelSize(DimenIds.U);
			// Minimum width is 70% of the screen width, capped at the DimenIds.U size: on a 1000
			// px wide screen that is 700 px unless the cap is smaller.
			view.setMinimumWidth(Math.min(Math.round(ScreenUtils.getScreenSize(getActivity()).x * 0.7f), maxWidth));
			editText = view.findViewById(ViewIds.m4);
			editText.setHint(ResourceIds.i4);
			
			richTextEnabled = true;
			editText.setRichText(richTextEnabled);
			rawTextMode = true;
			if (richTextEnabled) {
				if (!initialEdit) {
					// Markup whose raw text is plain goes in unchanged and keeps rawTextMode true;
					// otherwise it is built into spans with the node's font flags and rawTextMode
					// turns false.
					switch (editedNode.getTextFormat()) {
						case Markdown1: {
							boolean plainText = unnamed.MarkupParser.isPlainText(editedNode.getRawText());
							if (plainText) {
								editText.setText(editedNode.getRawText());
							}
							else {
								editText.setText(unnamed.MarkupParser.buildSpannable(editedNode.getRawText(),
										editedNode.getFontStyleFlags()));
								rawTextMode = false;
							}
							break;
						}
						case RichText1: {
							boolean plainText = unnamed.MarkupText.isPlainText(editedNode.getRawText());
							if (plainText) {
								editText.setText(editedNode.getRawText());
							}
							else {
								rawTextMode = false;
								editText.setText(unnamed.MarkupText.buildSpannable(editedNode.getRawText(),
										editedNode.getFontStyleFlags()));
							}
							break;
						}
						case PlainText:
							editText.setText(editedNode.getRawText());
							break;
					}
				}
			} else {
				if (!initialEdit)
					editText.setText(editedNode.getRawText());
			}
			TextWatcher watcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Only the first change that passes the guard counts; after it, touches
					// outside stop canceling, so typed text is not thrown away.
					if (!userEdited && System.currentTimeMillis() > editGuardTime) {
						userEdited = true;
						Dialog dialog = getDialog();
						if (dialog != null)
							dialog.setCanceledOnTouchOutside(false);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			editText.addTextChangedListener(watcher);
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// IME Done commits, hides the keyboard and dismisses; the method returns false
					// for every action, including this one.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						applyAction(EditAction.Commit);
						InputMethodManager imm = (InputMethodManager)getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null)
							imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
						dismiss();
					}
					return false;
				}
			});

			editText.installActionModeCallbacks();
			// The editor's own cancel and commit callbacks close the dialog the same way the
			// buttons do.
			editText.setCompletionListener(new EditTextEx.CompletionListener() {
				@Override
				public void cancel() {
					applyAction(EditAction.Cancel);
					dismiss();
				}

				@Override
				public void commit() {
					applyAction(EditAction.Commit);
					dismiss();
				}
			});
			editText.setShiftTabHandler(new EditTextEx.ShiftTabListener() {
				@Override
				public void onShiftTab() {
					selectAllAndCommit();
				}
			});

			// The fragment handles all three buttons in onClick: commit, add child and cancel.
			builder.setPositiveButton(ResourceIds.B4, this);
			builder.setNeutralButton(ResourceIds.g4, this);
			builder.setNegativeButton(ResourceIds.o0, this);
			// Root nodes get their own title; otherwise new and existing nodes get different
			// titles.
			noParentNode=editedNode.getParent() == null;
			if (noParentNode)
				builder.setTitle(ResourceIds.j4);
			else if(newNode)
				builder.setTitle(ResourceIds.l);
			else builder.setTitle(ResourceIds.C6);
			result = builder.create();
			// Touching outside cancels until userEdited turns this off.
			result.setCanceledOnTouchOutside(true);
			// 注意：不默认显示键盘，让 onResume() 通过 postDelayed 100ms 延迟显示
			((AlertDialog)result).setView(view, 0, 0, 0, 0);
		}
		return result;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		applyAction(EditAction.Cancel);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (editText != null) {
			// Puts the cursor after any existing text.
			if (editText.getText().length() > 0)
				editText.setSelection(editText.getText().length());
			// Focus and the keyboard are requested after 100 ms; a NullPointerException from a
			// dialog that is already gone is caught and printed.
			editText.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (editText != null) {
							if (editText.requestFocus()) {
								InputMethodManager imm = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								if (imm != null)
									imm.showSoftInput(editText, 1);
							}
						}
					} catch (NullPointerException x) {
						x.printStackTrace();
					}
				}
			}, 100);
		}

		// This runs on every resume; nothing below happens while the dialog has no neutral button.
		Button neutralBtn = ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL);
		if (neutralBtn != null) {
			styleDialogButtons();
			// The icons below are tinted with the neutral button's default text color so they
			// match the text buttons.
			final int defaultTextColor = neutralBtn.getTextColors().getDefaultColor();
			// 仅当屏幕足够宽时创建额外的兄弟节点按钮
			if (siblingButton == null && !noParentNode && neutralBtn.getParent() instanceof ViewGroup
					&& hasRoomForSiblingButton() ) {
				// Reached only when no sibling button exists yet, the node has a parent, the
				// button sits in a ViewGroup and the screen is wide enough; the sibling button is
				// inserted right after the neutral one.
				ViewGroup dialogButtonLayout = (ViewGroup)neutralBtn.getParent();
				siblingButton = new Button(neutralBtn.getContext());
				Drawable buttonBackground = neutralBtn.getBackground();
				// The background is copied through its constant state, so the new button gets its
				// own drawable instead of sharing the neutral button's state.
				siblingButton.setBackground(buttonBackground.getConstantState().newDrawable(getResources()));
				siblingButton.setMinHeight(neutralBtn.getMinHeight());
				siblingButton.setText("");
				siblingButton.setTextColor(neutralBtn.getTextColors());
				BitmapDrawable siblingDrawable = DrawableUtils.getTintedBitmapDrawable(getActivity(),
						AlignmentIds.E7,
						defaultTextColor);
				// In right-to-left layouts the icon goes on the right side.
				siblingButton.setCompoundDrawablesWithIntrinsicBounds(rightToLeft ? null : siblingDrawable, null, rightToLeft ? siblingDrawable : null, null);
				// Width is the larger of the neutral button's minimum height and 1.8 times the
				// icon width: a 40 px icon gives 72 px, which beats a 48 px height.
				int width = Math.max(neutralBtn.getMinHeight(), siblingDrawable.getIntrinsicWidth() * 9 / 5);
				siblingButton.setMaxWidth(width);
				siblingButton.setMinimumWidth(width);
				siblingButton.setMinWidth(width);
				dialogButtonLayout.addView(siblingButton, dialogButtonLayout.indexOfChild(neutralBtn) + 1);
				// 将按钮宽度设为与兄弟节点按钮相同
				neutralBtn.setMaxWidth(width);
				neutralBtn.setMinWidth(width);
				neutralBtn.setMinimumWidth(width);
				// A click listener set on the Button replaces the dialog's own button handling, so
				// these handlers call dismiss themselves.
				siblingButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						applyAction(EditAction.AddSibling);
						dismiss();
					}
				});
				siblingButton.setLongClickable(true);
				siblingButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// A long press shows the action's label as a toast, because the button
						// shows only an icon.
						Toast.makeText(getActivity(), ResourceIds.k, Toast.LENGTH_SHORT).show();
						return true;
					}
				});
				neutralBtn.setText("");
				// 将中性按钮改为添加子节点
				BitmapDrawable childDrawable = DrawableUtils.getTintedBitmapDrawable(getActivity(),
						AlignmentIds.p7,
						defaultTextColor);
				neutralBtn.setCompoundDrawablesWithIntrinsicBounds(rightToLeft ? null : childDrawable, null, rightToLeft ? childDrawable : null, null);
				neutralBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						applyAction(EditAction.AddChild);
						dismiss();
					}
				});
				neutralBtn.setLongClickable(true);
				neutralBtn.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Toast.makeText(getActivity(), ResourceIds.f4, Toast.LENGTH_SHORT).show();
						return true;
					}
				});
				dialogButtonLayout.requestLayout();
			}
			// For a root node, or when no sibling button was made, the neutral button keeps its
			// label and gets this listener.
			if (noParentNode || (siblingButton == null)) {
				// 作为普通按钮工作，有上下文菜单提供
				neutralBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A root node can't get siblings, so the button adds a child at once.
						if (noParentNode) {
							BitmapDrawable moreDrawable = DrawableUtils.getTintedBitmapDrawable(getActivity(),
									AlignmentIds.X8,
									defaultTextColor);
							neutralBtn.setCompoundDrawablesWithIntrinsicBounds(rightToLeft ? null : moreDrawable,  null, rightToLeft ? moreDrawable : null, null);
							applyAction(EditAction.AddChild);
							dismiss();
						} else
						{
							// The button is registered only around openContextMenu, so it shows
							// the add-child, add-sibling and cancel menu for this click and is
							// unregistered afterwards.
							registerForContextMenu(neutralBtn);
							getDialog().openContextMenu(neutralBtn);
							unregisterForContextMenu(neutralBtn);
						}
					}
				});
			}
		}
	}

	/**
	 * Compares the screen width in pixels with the DimenIds.J dimension.
	 */
	private boolean hasRoomForSiblingButton() {
		return ScreenUtils.getScreenSize(getActivity()).x >= getResources().getDimensionPixelSize(DimenIds.J);
	}
}
