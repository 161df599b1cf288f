/*
 * Collects a four-digit PIN from key presses forwarded by a PinPadKeysFragment and reports it to a
 * PinEntryListener. In NORMAL mode the fourth digit passes the PIN straight on. In SETUP mode the
 * first full PIN is held while the user enters it again, and only a matching second entry is
 * passed on, while a mismatch shows an error and restarts at CREATE. The mode is read from the
 * arguments in onViewCreated, which also binds the dot views, so digits must not arrive before the
 * view exists.
 */
package com.dorrifen.banking.android.logon.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrifen.banking.android.commons.base.BaseFragment;

import logging.Logger;
import res.DrawableRes;
import res.LayoutIds;
import res.LayoutRes;

/**
 * A Fragment used for displaying a 4-digit PIN entry view.
 */
public class PinEntryFragment extends BaseFragment {

    private static final String TAG = PinEntryFragment.class.getSimpleName();

    private static final String PIN_MODE_KEY = "pin_mode";

    public enum PinMode {
        SETUP,
        NORMAL
    }

    public enum PinStage {
        CREATE,
        CONFIRM
    }

    private TextView errorText;

    private PinEntryListener listener;

    /**
     * Holds the first SETUP entry, and while it is empty the fragment is still at the CREATE
     * stage.
     */
    private String firstPin = "";

    /**
     * Holds zero to four digits, and its length is also the index of the next dot to fill.
     */
    private String currentPin = "";

    private ImageView[] pinDots = new ImageView[4];

    private PinMode pinMode;

    private void clearDots() {
        for (int i = 0; i < pinDots.length; i++) {
            clearDot(i);
        }
    }

    private void clearDot(int i) {
        pinDots[i].setImageDrawable(null);
    }

    private int pinLength() {
        return this.currentPin.length();
    }

    /**
     * The mode travels in the arguments and is read back in onViewCreated.
     */
    public static PinEntryFragment newInstance(PinMode pinMode) {
        PinEntryFragment fragment = new PinEntryFragment();
        Bundle data = new Bundle(1);
        data.putSerializable(PIN_MODE_KEY, pinMode);
        fragment.setArguments(data);

        return fragment;
    }

    /**
     * Example in SETUP: entering 1234 stores it, clears the dots and moves to CONFIRM. Entering
     * 1234 again reaches the listener, while 1243 shows the error and CREATE discards both PINs.
     */
    private void onPinComplete() {
        if (pinMode == PinMode.SETUP) {
            if (firstPin.length() == 0) {
                firstPin = currentPin;
                clearDots();
                setStage(PinStage.CONFIRM);
            } else if (firstPin.equals(currentPin)) {
                if (listener != null) {
                    listener.onPinEntered(currentPin);
                }
            } else {
                errorText.setVisibility(View.VISIBLE);
                errorText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                clearDots();
                setStage(PinStage.CREATE);
            }
        } else {
            listener.onPinEntered(currentPin);
        }
    }

    private void appendDigit(int digit) {
        // Digits after the fourth are ignored until something clears currentPin. In NORMAL mode
        // nothing here does, so the pad stays full until reset or a delete.
        if (pinLength() == 4) {
            return;
        }
        errorText.setVisibility(View.GONE);
        this.currentPin += Integer.toString(digit);
        Logger.debug(TAG, "Pin length is now: " + pinLength());
        // Example: after "12" the length is 2, so the dot at index 1 is filled. SETUP uses its own
        // filled drawable.
        int index = pinLength() - 1;
        if (pinMode == PinMode.NORMAL) {
            pinDots[index].setImageResource(DrawableRes.pin_dot_filled);
        } else {
            pinDots[index].setImageResource(DrawableRes.pin_dot_filled_setup);
        }
        if (pinLength() == 4) {
            onPinComplete();
        }
    }

    private void deleteDigit() {
        if (pinLength() == 0) {
            return;
        }
        // Example: "12" becomes "1", and the new length 1 is exactly the index of the dot that
        // showed the removed digit.
        this.currentPin = this.currentPin.substring(0, pinLength() - 1);
        Logger.debug(TAG, "Pin length is now: " + pinLength());
        int clearedDigit = pinLength();
        clearDot(clearedDigit);
    }

    /**
     * Always empties the current entry but leaves dots to the callers, and CREATE also forgets the
     * first PIN.
     */
    private void setStage(PinStage stage) {
        currentPin = "";

        if (stage == PinStage.CREATE) {
            firstPin = "";
        }

        if (listener != null) {
            listener.onStageChanged(stage);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorText = view.findViewById(LayoutIds.pin_error_text);
        pinDots[0] = view.findViewById(LayoutIds.pin_dot_1);
        pinDots[1] = view.findViewById(LayoutIds.pin_dot_2);
        pinDots[2] = view.findViewById(LayoutIds.pin_dot_3);
        pinDots[3] = view.findViewById(LayoutIds.pin_dot_4);

        // If for whatever reason this is not specified, fall back to regular 'login' mode, rather than setup
        this.pinMode = PinMode.NORMAL;
        // With arguments present, the mode comes from them, and without them NORMAL is kept.
        Bundle args = getArguments();
        if (args != null) {
            this.pinMode = (PinMode) args.getSerializable(PIN_MODE_KEY);
        }
        // Only NORMAL mode gives the dots a background drawable.
        if (this.pinMode == PinMode.NORMAL) {
            for (ImageView pinDot : pinDots) {
                pinDot.setBackgroundResource(DrawableRes.pin_dot_background);
            }
        }
        // Firstly, display the prompt to create a pin, THEN display the prompt confirming the created pin
        setStage(PinStage.CREATE);

        // Notifies the listener after the CREATE stage has already been reported.
        if (listener != null) {
            listener.onClear();
        }
    }

    /**
     * Clears the dots and drops both stored PINs so the fragment can take a fresh entry.
     */
    public void reset() {
        clearDots();
        setStage(PinStage.CREATE);
    }

    /**
     * Replaces the keypad's single listener, and a null keypad is ignored.
     */
    public void attachKeypad(PinPadKeysFragment keys) {
        if (keys != null) {
            keys.setKeyListener(new PinPadKeysFragment.OnPinKeyListener() {

                @Override
                public void onKeyPressed(int digit) {
                    appendDigit(digit);
                }

                @Override
                public void onDeletePressed() {
                    deleteDigit();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_pin_entry, container, false);
    }

    public void setListener(PinEntryListener listener) {
        this.listener = listener;
    }

    /**
     * onViewCreated overwrites pinMode, so a mode set here before the view exists does not last.
     */
    public void setMode(PinMode pinMode) {
        this.pinMode = pinMode;
    }

    public interface PinEntryListener {

        void onStageChanged(PinStage stage);

        void onClear();

        void onPinEntered(String currentPin);
    }
}
