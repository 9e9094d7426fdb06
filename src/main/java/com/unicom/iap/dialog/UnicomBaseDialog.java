/*
 * Base for the SDK's dialogs. It has no title and a transparent background, and ignores touches
 * outside it. It loads resource ids through UICommonUtils and offers a lazily created,
 * non-cancelable spinner for use while a request runs.
 */
package com.unicom.iap.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

import com.unicom.iap.utils.UICommonUtils;

public class UnicomBaseDialog extends Dialog {

	protected ProgressDialog myProgressDialog;

	public UnicomBaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource( android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		UICommonUtils.initResourcesID(context);
	}

	protected void showProgress(String content) {

		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialog(getContext());
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The message is set only when the spinner is first built, so later calls with other
			// text keep showing the first message.
			myProgressDialog.setMessage(content);
			myProgressDialog.setCancelable(false);
			myProgressDialog.setCanceledOnTouchOutside(false);
		}

		if(!myProgressDialog.isShowing()){
			myProgressDialog.show();
		}
	}

	protected void closeProgress() {
		try {
			// Any exception thrown by dismiss is printed and ignored, so closing never fails for
			// the caller.
			if (myProgressDialog != null && myProgressDialog.isShowing())
				myProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
