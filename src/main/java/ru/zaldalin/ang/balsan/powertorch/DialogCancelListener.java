/*
 * Cancels the dialog when its button is pressed; it serves as the negative button of MActivity's
 * help dialog.
 */
package ru.zaldalin.ang.balsan.powertorch;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	final MActivity activity;

	DialogCancelListener(MActivity mActivity) {
		activity = mActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
