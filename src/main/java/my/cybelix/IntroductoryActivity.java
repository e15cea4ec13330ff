/*
 * Shows four introductory slides as the root layout's background, with taps on the left half going
 * back and taps on the right half going forward. Going past the last slide resets the settings and
 * opens LoginActivity.
 */
package my.cybelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class IntroductoryActivity extends VippieActivity implements View.OnClickListener {
	private static final int[] slideImages = { R.drawable.introductory_slide_1, R.drawable.introductory_slide_2,
			R.drawable.introductory_slide_3, R.drawable.introductory_slide_4 };

	private LinearLayout rootLayout;
	private LinearLayout leftSide;
	private LinearLayout rightSide;
	/**
	 * Index into slideImages; it stays within 0 to 3 while a slide is shown.
	 */
	private int currentSlide = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introductory_activity);

		rootLayout = (LinearLayout) findViewById(R.id.introductory_root_layout);
		leftSide = (LinearLayout) findViewById(R.id.introductory_left_side);
		rightSide = (LinearLayout) findViewById(R.id.introductory_right_side);

		leftSide.setOnClickListener(this);
		rightSide.setOnClickListener(this);

		rootLayout.setBackgroundResource(slideImages[currentSlide]);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.introductory_left_side:
			// The first slide has no previous one, so a left tap there does nothing.
			if (this.currentSlide > 0) {
				this.currentSlide--;
				rootLayout.setBackgroundResource(slideImages[currentSlide]);
			}
			break;

		case R.id.introductory_right_side:
			this.currentSlide++;
			// From index 3 a right tap makes the index 4, equal to the array length, which ends
			// the introduction instead of reading past the array.
			if (this.currentSlide >= slideImages.length) {
				// end of slides
				VippieApplication.getSettings().resetSettings();

				// Clear activity stack
				Intent intent = new Intent(this,LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				rootLayout.setBackgroundResource(slideImages[currentSlide]);
			}
			break;

		}
	}
}
