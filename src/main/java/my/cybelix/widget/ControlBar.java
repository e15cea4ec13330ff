/*
 * Button group whose layout and button IDs come from a ControlBarConfig. Without one, it inflates
 * the default bottom bar layout and registers no buttons. setConfig stores the config and re-runs
 * initButtons, which re-inflates and then lets the config bind to the bar.
 */
package my.cybelix.widget;

import android.content.Context;
import android.util.AttributeSet;

import my.cybelix.R;

/**
 * Control bar with basic configuration implementation. Customize by supplying ControlBarConfig
 */
public class ControlBar extends ButtonGroupView {

	private ControlBarConfig config;

	public ControlBar(Context context, AttributeSet attrs) {
		// The base constructor calls initButtons while config is still null, so the first
		// inflation uses the default layout.
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return config != null ? config.getLayoutId() : R.layout.bottom_bar;
	}

	@Override
	protected int[] getButtonIds() {
		return config != null ? config.getButtonIds() : null;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// After detach, later releases skip the config.
		this.config = null;
	}

	@Override
	protected final void onButtonUp(GroupButton button) {
		super.onButtonUp(button);

		if (config != null) {
			config.onButtonUp(button);
		}
	}

	/**
	 * Initialize buttons as view's layout changed.
	 */
	@Override
	public final void initButtons() {
		super.initButtons();

		if (config != null) {
			config.bindBar(this);
		}
	}

	public final void setConfig(ControlBarConfig config) {
		this.config = config;
		initButtons();
	}

}
