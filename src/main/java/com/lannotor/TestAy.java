/*
 * Shows the lay_tab_image layout and keeps its own context; it adds no other behaviour.
 */
package com.lannotor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class TestAy extends Activity {

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_tab_image);
		context = this;

	}

}
