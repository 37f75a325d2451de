package com.cisco.veop.client.screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.appcache.LocalizedStrings;
import com.cisco.veop.client.appcache.ParentalSettings;
import com.cisco.veop.client.appcache.ScreenRouter;
import com.cisco.veop.sf_ui.views.StyledTextView;
import com.vodafone.pearlandroid.R;

/**
 * The parental PIN prompt, shown over a screen: a keypad for the 4 digits of the PIN. In
 * VERIFICATION mode the PIN opens the lock of its source; in UPDATE mode the current PIN, a new
 * PIN and the new PIN again change the PIN. The back end checks the PIN (ParentalSettings). The
 * listener hears once: accepted, or cancelled (by the cancel key, Back, or a prompt that comes
 * after it). While it waits for its PIN it is ScreenRouter's pending request.
 */
@SuppressLint("ViewConstructor")
public class PinPromptScreen extends RelativeLayout {

    public enum Mode {
        UPDATE, VERIFICATION
    }

    public interface PinPromptListener {
        void onAccepted();

        void onCancelled();
    }

    private static final int PIN_LENGTH = 4;
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "<"};

    private final Mode mode;
    private final ScreenRouter.PinSource source;
    private final PinPromptListener listener;
    private final ScreenRouter.PendingRequest request;

    private final StyledTextView titleView;
    private final StyledTextView digitsView;
    private final StyledTextView messageView;

    private final StringBuilder digits = new StringBuilder();
    /** UPDATE mode: the current PIN and the new PIN, once entered. */
    private String currentPin = null;
    private String newPin = null;
    /** True while the back end checks a PIN. */
    private boolean checking = false;
    private boolean finished = false;

    public PinPromptScreen(Context context, Mode mode, ScreenRouter.PinSource source, PinPromptListener listener) {
        super(context);
        this.mode = mode;
        this.source = source;
        this.listener = listener;

        ClientUiCommon.setBackgroundGradient(this, ClientUiCommon.dialogGradient);
        setClickable(true);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(ClientUiCommon.BUTTON_HEIGHT * 6,
                LayoutParams.WRAP_CONTENT);
        columnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(column, columnParams);

        titleView = createText(context, ClientUiCommon.LABEL_TEXT_SIZE);
        column.addView(titleView);
        digitsView = createText(context, ClientUiCommon.LABEL_TEXT_SIZE);
        column.addView(digitsView);
        messageView = createText(context, ClientUiCommon.DESCRIPTION_TEXT_SIZE);
        column.addView(messageView);

        // The keypad: three keys a row; the empty key cancels, "<" takes the last digit back.
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; ++i) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                column.addView(row);
            }
            final String key = KEYS[i];
            StyledTextView button = createText(context, ClientUiCommon.BUTTON_TEXT_SIZE);
            button.setLayoutParams(new LinearLayout.LayoutParams(ClientUiCommon.BUTTON_HEIGHT * 2, ClientUiCommon.BUTTON_HEIGHT));
            button.setText(key.isEmpty() ? LocalizedStrings.getInstance().getString(R.string.DIC_CANCEL) : key);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey(key);
                }
            });
            row.addView(button);
        }

        showStep(null);

        request = new ScreenRouter.PendingRequest(source, new Runnable() {
            @Override
            public void run() {
                finish(false);
            }
        });
        ScreenRouter.getInstance().setPending(request);
    }

    /** Back cancels the prompt. */
    public boolean handleBack() {
        finish(false);
        return true;
    }

    private StyledTextView createText(Context context, int textSize) {
        StyledTextView text = new StyledTextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.REGULAR_FONT));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text.setTextColor(ClientUiCommon.PRIMARY_COLOR.getColor());
        text.setPadding(0, ClientUiCommon.SPACING, 0, ClientUiCommon.SPACING);
        return text;
    }

    private void onKey(String key) {
        if (finished || checking) {
            return;
        }
        if (key.isEmpty()) {
            finish(false);
        } else if (key.equals("<")) {
            if (digits.length() > 0) {
                digits.setLength(digits.length() - 1);
            }
        } else {
            digits.append(key);
        }
        digitsView.setText("\u2022\u2022\u2022\u2022".substring(0, digits.length()));
        if (digits.length() == PIN_LENGTH) {
            String pin = digits.toString();
            digits.setLength(0);
            onPinEntered(pin);
        }
    }

    private void onPinEntered(String pin) {
        if (mode == Mode.VERIFICATION) {
            check(pin, null);
        } else if (currentPin == null) {
            currentPin = pin;
            showStep(null);
        } else if (newPin == null) {
            newPin = pin;
            showStep(null);
        } else if (!newPin.equals(pin)) {
            newPin = null;
            showStep(R.string.DIC_PIN_CODE_MISMATCH);
        } else {
            check(currentPin, newPin);
        }
    }

    /** Asks the back end: to open the lock with the PIN, or, with a new PIN, to change it. */
    private void check(String pin, String changedPin) {
        checking = true;
        ParentalSettings.PinListener answer = new ParentalSettings.PinListener() {
            @Override
            public void onPinChecked(boolean accepted) {
                checking = false;
                if (accepted) {
                    finish(true);
                } else {
                    currentPin = null;
                    newPin = null;
                    showStep(R.string.DIC_PIN_CODE_INVALID_RETRY);
                }
            }

            @Override
            public void onError(Exception exception) {
                checking = false;
                showStep(R.string.DIC_PIN_CODE_UNVERIFIABLE);
            }
        };
        if (changedPin == null) {
            ParentalSettings.getInstance().verifyPin(source, pin, answer);
        } else {
            ParentalSettings.getInstance().changePin(pin, changedPin, answer);
        }
    }

    /** Shows what to enter next, with a message about the last entry (null for none). */
    private void showStep(Integer messageResId) {
        int titleResId = mode == Mode.VERIFICATION ? R.string.DIC_PIN_CODE_ENTRY
                : currentPin == null ? R.string.DIC_PIN_CODE_ENTER_CURRENT
                : newPin == null ? R.string.DIC_PIN_CODE_ENTER_NEW : R.string.DIC_PIN_CODE_CONFIRM_NEW;
        titleView.setText(LocalizedStrings.getInstance().getString(titleResId));
        digitsView.setText("");
        messageView.setText(messageResId != null ? LocalizedStrings.getInstance().getString(messageResId) : "");
    }

    private void finish(boolean accepted) {
        if (finished) {
            return;
        }
        finished = true;
        ScreenRouter.getInstance().clearPending(request);
        if (accepted) {
            listener.onAccepted();
        } else {
            listener.onCancelled();
        }
    }
}
