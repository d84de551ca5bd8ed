// A plain stand-in for the QR code scan screen (com.zxing.activity.CaptureActivity), whose camera
// cannot be had here: the scanned text is typed in, and the button returns it as RESULT_OK with
// the String extra "result". The UI is built in code.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
	public EditText input;
	public Button done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(this);
		input.setContentDescription("result");
		root.addView(input);
		done = new Button(this);
		done.setText("OK");
		done.setContentDescription("done");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("result", input.getText().toString()));
				finish();
			}
		});
		root.addView(done);
		setContentView(root);
	}
}
