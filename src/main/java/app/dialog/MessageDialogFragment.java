/*
 * Shows a message dialog whose text is a string resource id passed through newInstance, and keeps
 * the screen on while it is up. onCreateDialog adds the keep-screen-on flag to the hosting
 * activity's window and onDismiss clears it, so those two steps must stay paired.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.ralrerio.app.R;

import logging.AppLogger;

public class MessageDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MessageDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_message, null);
        TextView textView = dialogView.findViewById(R.id.text_message);
        // Arguments exist when the fragment comes from newInstance. A fragment created without
        // them hides the text view instead of failing.
        if (getArguments() != null) {
            textView.setText(getString(getArguments().getInt("message")));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        builder.setView(dialogView);
        builder.setCancelable(false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return builder.create();
    }

    /**
     * Stores the resource id under "message", the key onCreateDialog reads back with getString.
     */
    public static MessageDialogFragment newInstance(int message) {
        Bundle args = new Bundle();
        MessageDialogFragment fragment = new MessageDialogFragment();
        args.putInt("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // With no activity the window flag cannot be cleared, so only the dialog itself is
            // dismissed.
            dialog.dismiss();
        }
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // FragmentManager throws IllegalStateException when asked to show after the activity saved
        // its state. The exception is logged instead of crashing, and the dialog is simply not
        // shown.
        try {
            super.show(fm, tag);
        } catch (IllegalStateException e) {
            AppLogger.exception(e);
        }
    }
}
