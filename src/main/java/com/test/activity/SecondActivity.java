/*
 * Builds the test_main screen, attaches an IconAd with the testdev key to the button1 image, and
 * relabels the moreappbtn button so that each press opens another SecondActivity.
 */
package com.test.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lorbemex.iconad.IconAd;
import com.lorbemex.moreapp.MoreApp;

public class SecondActivity extends Activity {
	MoreApp moreApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_main);
		ImageView button1 = (ImageView) findViewById(R.id.button1);
		new IconAd(this, "testdev", button1);

		Button btn = (Button) findViewById(R.id.moreappbtn);
		btn.setText("Second Button");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No intent flags are set, so every press pushes a new instance onto the back
				// stack.
				Intent intent = new Intent(SecondActivity.this,
						SecondActivity.class);
				startActivity(intent);
			}
		});
	}

}
