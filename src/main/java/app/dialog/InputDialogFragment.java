/*
 * Builds an AlertDialog from fragment arguments with an optional title, an HTML message with
 * tappable links, confirm and cancel buttons and a text field. It reports confirm, cancel or the
 * keyboard's done action, with the typed text, to an InputDialogListener. The factories only fill
 * the argument bundle; onCreateDialog reads it and stores the dialog and input field, which
 * onCreateView, running afterwards, uses to attach its text watcher and layout listener. Unless
 * empty input is allowed, the confirm button stays disabled and greyed while the field is empty,
 * and this is checked again on every edit and on resume.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zenvalio.R;

import span.ColorLinkSpan;

public class InputDialogFragment extends DialogFragment {
    /**
     * Null unless the dialog was created with an input field. Every method that touches it checks
     * this first, except the editor-action handler, which is only ever attached to it.
     */
    private EditText inputField;
    private boolean allowEmptyInput;
    private Drawable tintedIcon;
    /**
     * The dialog built in onCreateDialog, kept so the text watcher and onResume can reach its
     * positive button.
     */
    private Dialog dialog;
    private InputDialogListener listener;
    /**
     * Handed back to the listener with every result; type 101 also switches the confirm button to
     * the highlighted styling.
     */
    private int dialogType;

    // --- Static factory methods ---

    public static InputDialogFragment newInstance(int title, int message, int confirm, int cancel, int dialogType) {
        // Passes a null message string so the message resource is used, and builds no input field.
        return createInstance(title, null, message, confirm, cancel, dialogType, false, null, false, 0, false, -1);
    }

    public static InputDialogFragment newInputInstance(int title, int message, int confirm, int cancel, int dialogType,
                                                       boolean withInput, String inputText, boolean allowEmptyInput,
                                                       int maxChars, boolean showKeyboard, int inputType) {
        return createInstance(title, null, message, confirm, cancel, dialogType, withInput,
                inputText, allowEmptyInput, maxChars, showKeyboard, inputType);
    }

    public static InputDialogFragment newInstanceWithMessage(int title, String message, int confirm, int cancel, int dialogType) {
        // A message resource of -1 makes onCreateDialog fall back to the literal message string,
        // which may contain HTML links.
        return createInstance(title, message, -1, confirm, cancel, dialogType, false, null, false, 0, false, -1);
    }

    /**
     * Title, confirm and cancel may each be -1 to omit that part, and a message resource of -1
     * falls back to the message string. A maxChars of 0 or less means no length limit, and an
     * inputType of -1 leaves the field's type unchanged.
     */
    public static InputDialogFragment createInstance(int title, String messageStr, int messageRes, int confirm, int cancel, int dialogType, 
                                                     boolean useInput, String inputText, boolean allowEmptyInput, int maxChars, boolean showKeyboard, int inputType) {
        InputDialogFragment fragment = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title_resource", title);
        args.putInt("message_resource", messageRes);
        args.putString("message_string", messageStr);
        args.putInt("confirm", confirm);
        args.putInt("cancel", cancel);
        args.putInt("dialogType", dialogType);
        args.putBoolean("with_input", useInput);
        args.putString("input_text", inputText);
        args.putInt("max_characters", maxChars);
        args.putBoolean("show_keyboard", showKeyboard);
        args.putBoolean("allow_empty_input", allowEmptyInput);
        args.putInt("input_type", inputType);
        fragment.setArguments(args);
        return fragment;
    }

    // --- Lifecycle + UI Setup ---

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        int titleRes = args.getInt("title_resource", -1);
        String title;
        if (titleRes == -1) {
            title = null;
        } else {
            title = getResources().getString(titleRes);
        }

        // A message resource wins over the string; with neither, the message view is hidden below.
        int messageRes = args.getInt("message_resource", -1);
        String message;
        if (messageRes != -1) {
            message = getResources().getString(messageRes);
        } else {
            message = args.getString("message_string", null);
        }

        dialogType = args.getInt("dialogType");
        int confirm = args.getInt("confirm");
        int cancel = args.getInt("cancel");
        boolean withInput = args.getBoolean("with_input");
        allowEmptyInput = args.getBoolean("allow_empty_input", false);
        String initialText = args.getString("input_text");
        int maxChars = args.getInt("max_characters");
        boolean showKeyboard = args.getBoolean("show_keyboard");
        int inputType = args.getInt("input_type");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        // A value of -1 leaves the button out entirely. AlertDialog dismisses itself after either
        // button's handler runs.
        if (confirm != -1) {
            builder.setPositiveButton(confirm, this::onConfirm);
        }

        if (cancel != -1) {
            builder.setNegativeButton(cancel, this::onCancel);
        }

        ViewGroup dialogView = (ViewGroup) requireActivity().getLayoutInflater()
                .inflate(R.layout.dialog_with_input_fragment, null);
        TextView titleView = dialogView.findViewById(R.id.dialogWithInputPrompt);
        TextView messageView = dialogView.findViewById(R.id.dialogWithInputMessage);

        if (title != null) {
            titleView.setText(title);
            // The message takes the body text colour only when a title is shown; without a title
            // it keeps the layout's styling.
            messageView.setTextColor(ContextCompat.getColor(requireContext(), R.color.body_text));
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (message != null) {
            messageView.setVisibility(View.VISIBLE);
            linkifyMessage(messageView, message);
        } else {
            messageView.setVisibility(View.GONE);
        }

        builder.setView(dialogView);

        if (withInput) {
            inputField = dialogView.findViewById(R.id.dialogWithInputInputSpace);
            inputField.setVisibility(View.VISIBLE);
            inputField.setOnEditorActionListener(this::onEditorAction);

            if (inputType != -1) {
                // OR-ing keeps the class and flags already set on the field and adds the requested
                // ones.
                inputField.setInputType(inputField.getInputType() | inputType);
            }

            if (maxChars > 0) {
                InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxChars)};
                inputField.setFilters(filters);
            }

            if (initialText != null) {
                // Truncation must come first because the length filter also cuts text passed to
                // setText, and setSelection with the untruncated length would point past the end.
                // For maxChars 5 and "abcdefgh", the field gets "abcde" and the cursor goes to 5.
                if (maxChars > 0 && initialText.length() > maxChars) {
                    initialText = initialText.substring(0, maxChars);
                }
                inputField.setText(initialText);
                inputField.setSelection(initialText.length());
            }
        }

        AlertDialog alertDialog = builder.create();

        // Once the field gains focus, the listener sets the dialog window's soft input mode so the
        // keyboard is shown.
        if (withInput && showKeyboard) {
            inputField.setOnFocusChangeListener((v, hasFocus) -> showKeyboardOnFocus(alertDialog, v, hasFocus));
            inputField.requestFocus();
        }

        // Button styling waits for show, since the AlertDialog's buttons only exist once it is
        // shown.
        alertDialog.setOnShowListener(this::styleConfirmButton);
        dialog = alertDialog;
        return alertDialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment calls onCreateDialog before onCreateView, so inputField is already set
        // here whenever the dialog has one.
        if (inputField != null) {
            if (!allowEmptyInput) {
                inputField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        // Here the enabled state follows the text alone. The colour switches
                        // between the type-dependent button colour and the status_secondary grey.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() > 0);

                        int color = (inputField.getText().length() > 0)
                            ? ContextCompat.getColor(
                                requireContext(),
                                InputDialogFragment.this.dialogType == 101 ? R.color.bright_button_text : R.color.button_text
                              )
                            : ContextCompat.getColor(requireContext(), R.color.status_secondary);
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                    }
                });
            }

            inputField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // One-shot flag, since this global layout listener stays registered and fires on
                // every later layout pass.
                private boolean laidOut = false;

                @Override
                public void onGlobalLayout() {
                    if (laidOut) return;
                    laidOut = true;

                    // Only prefilled text triggers focus and the soft keyboard on first layout; an
                    // empty field relies on the showKeyboard option instead.
                    if (inputField != null && inputField.getText().length() > 0) {
                        inputField.requestFocus();
                        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(inputField, 0);
                    }
                }
            });
        }
        // The default returns no view, so the dialog keeps the layout set on the builder in
        // onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog never survives the screen being covered or the app
        // going to the background. No listener callback is sent for that dismissal.
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // By onResume the dialog has been shown in onStart, so getButton returns the real positive
        // button. This restores its enabled state and colour from whatever text the field holds.
        if (inputField != null) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setEnabled(allowEmptyInput || inputField.getText().length() > 0);

            int color = inputField.getText().length() > 0
                ? ContextCompat.getColor(requireContext(), dialogType == 101 ? R.color.bright_button_text : R.color.button_text)
                : ContextCompat.getColor(requireContext(), R.color.status_secondary);
            positiveButton.setTextColor(color);
        }
    }

    // --- Helpers ---

    private void styleConfirmButton(DialogInterface dialogInterface) {
        // Guards against the show callback arriving after the fragment is detached, when
        // requireContext would throw.
        if (!isAdded()) return;

        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button == null) return;

        if (dialogType == 101) {
            button.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.greenrounded_button_background));
            // The dialog's text button tints any background to its own (clear) colour.
            button.setBackgroundTintList(null);
            // Kept in a field; the icon is tinted white and placed at the start of the button
            // text.
            tintedIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_check_circle_white_24);
            tintedIcon.setTint(ContextCompat.getColor(requireContext(), R.color.white));
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(tintedIcon, null, null, null);
        }

        // Unlike the text watcher's grey, the empty-field colour here is dark_grey. With no input
        // field, or with empty input allowed, the normal colour applies.
        int color = (inputField == null || allowEmptyInput || inputField.getText().length() > 0)
            ? ContextCompat.getColor(requireContext(), dialogType == 101 ? R.color.bright_button_text : R.color.button_text)
            : ContextCompat.getColor(requireContext(), R.color.dark_grey);
        button.setTextColor(color);
        button.setTypeface(button.getTypeface(), Typeface.BOLD);
    }

    private void linkifyMessage(TextView messageView, String messageHtml) {
        // Html.fromHtml turns anchors into URLSpans. Each one is swapped for a ColorLinkSpan over
        // the same range and flags, and clicking it opens the URL with an ACTION_VIEW intent.
        Spanned spanned = Html.fromHtml(messageHtml);
        // The copy carries the same span objects, so the URLSpans found on spanned can be located
        // and removed on ss.
        SpannableString ss = new SpannableString(spanned);
        URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan urlSpan : spans) {
            ClickableSpan clickableSpan = new ColorLinkSpan(ContextCompat.getColor(requireContext(), R.color.button_text), false) {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlSpan.getURL())), null);
                }
            };
            int start = ss.getSpanStart(urlSpan);
            int end = ss.getSpanEnd(urlSpan);
            int flags = ss.getSpanFlags(urlSpan);
            ss.removeSpan(urlSpan);
            ss.setSpan(clickableSpan, start, end, flags);
        }
        messageView.setText(ss);
        // A touch listener is used instead of a movement method; handleLinkTouch finds and fires
        // the span under the finger.
        messageView.setOnTouchListener((v, event) -> handleLinkTouch(v, event));
    }

    private void hideKeyboard() {
        Activity activity = getActivity();
        if (inputField != null && activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputField.isFocused()) {
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
            }
        }
    }

    // --- Listener model ---

    public void setListener(InputDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the dialog type the fragment was created with, so one listener can
     * tell dialogs apart. The button handlers pass null text when there is no input field.
     */
    public interface InputDialogListener {
        void onConfirm(int dialogType, String inputText);
        void onCancel(int dialogType, String inputText);
    }

    // --- Actions ---

    private boolean onEditorAction(View v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String text = inputField.getText().toString();
            // Returning true consumes the done action, so when empty input is disallowed the
            // dialog stays open and nothing is reported.
            if (!allowEmptyInput && text.isEmpty()) return true;
            hideKeyboard();
            if (listener != null) listener.onConfirm(dialogType, text);
            dismiss();
            return true;
        }
        // Other editor actions are left to the default handling.
        return false;
    }

    private static void showKeyboardOnFocus(AlertDialog dialog, View view, boolean hasFocus) {
        if (hasFocus) {
            // ALWAYS_VISIBLE keeps the soft keyboard up for this window once the field has focus.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private static boolean handleLinkTouch(View widget, MotionEvent event) {
        TextView buffer = (TextView) widget;
        Spanned spannable = Spannable.Factory.getInstance().newSpannable(buffer.getText());

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Translates the touch from view coordinates to layout coordinates: subtract the total
            // padding, then add the scroll offset so scrolled text maps correctly.
            x -= buffer.getTotalPaddingLeft();
            y -= buffer.getTotalPaddingTop();
            x += buffer.getScrollX();
            y += buffer.getScrollY();

            Layout layout = buffer.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] spans = spannable.getSpans(off, off, ClickableSpan.class);
            // no span under the touch: also try the line above and the line below
            for (int offsetModifier = -1; offsetModifier <= 2; offsetModifier += 3) {
                if (spans.length != 0) break;
                line += offsetModifier;
                if (line >= 0 && line < layout.getLineCount()) {
                    off = layout.getOffsetForHorizontal(line, x);
                    spans = spannable.getSpans(off, off, ClickableSpan.class);
                }
            }

            // Both down and up are consumed over a link so the up event is delivered here too, but
            // the click fires only on up. Returning false elsewhere lets other touches fall
            // through.
            if (spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) spans[0].onClick(buffer);
                return true;
            }
        }
        return false;
    }

    private void onConfirm(DialogInterface dialog, int which) {
        // Stays null when there is no input field; the keyboard is hidden before the listener
        // runs.
        String input = null;
        if (inputField != null) {
            input = inputField.getText().toString();
            hideKeyboard();
        }
        if (listener != null) listener.onConfirm(dialogType, input);
     }

    private void onCancel(DialogInterface dialog, int which) {
        String input = null;
        if (inputField != null) {
            input = inputField.getText().toString();
            hideKeyboard();
        }
        if (listener != null) listener.onCancel(dialogType, input);
    }
}
