/*
 * Inflates the PIN pad and wires the ten digit keys and the delete key so each press goes to a
 * single OnPinKeyListener, which PinEntryFragment.attachKeypad installs. Clicks are registered
 * through InstrumentationCallbacks rather than directly on the view.
 */
package com.dorrifen.banking.android.logon.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dorrifen.banking.android.commons.base.BaseFragment;

import res.LayoutIds;
import res.LayoutRes;

/**
 * Shows the PIN pad keys and passes key presses on to a listener
 */
public class PinPadKeysFragment extends BaseFragment {

    private OnPinKeyListener keyListener;

    /**
     * A digit of -1 marks the delete key. The listener is read at click time, so one set after
     * binding still receives presses, while presses made with no listener are dropped.
     */
    public void bindKeyClick(View view, int viewId, final int digit) {

        InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById(viewId), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (keyListener == null) {
                    return;
                }

                if (digit != -1) {
                    keyListener.onKeyPressed(digit);
                } else {
                    keyListener.onDeletePressed();
                }
            }
        });
    }

    public void setKeyListener(OnPinKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here because the key views exist only once the layout has been inflated.
        bindKeyClick(view, LayoutIds.pin_key_0, 0);
        bindKeyClick(view, LayoutIds.pin_key_1, 1);
        bindKeyClick(view, LayoutIds.pin_key_2, 2);
        bindKeyClick(view, LayoutIds.pin_key_3, 3);
        bindKeyClick(view, LayoutIds.pin_key_4, 4);
        bindKeyClick(view, LayoutIds.pin_key_5, 5);
        bindKeyClick(view, LayoutIds.pin_key_6, 6);
        bindKeyClick(view, LayoutIds.pin_key_7, 7);
        bindKeyClick(view, LayoutIds.pin_key_8, 8);
        bindKeyClick(view, LayoutIds.pin_key_9, 9);
        bindKeyClick(view, LayoutIds.pin_key_delete, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_pin_pad_keys, container, false);
    }

    /**
     * Digits arrive as 0 to 9, and delete has its own callback.
     */
    public interface OnPinKeyListener {

        void onKeyPressed(int digit);

        void onDeletePressed();
    }
}
