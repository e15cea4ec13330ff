package my.cybelix.dialer;

import com.jalvatra.sip.j;
import com.jalvatra.sip.n;
import com.jalvatra.sip.r;
import com.jalvatra.util.Uri;

/**
 * Only the e callback acts: it posts message 6, which makes DialerHandler clear the dialpad. All
 * other events are ignored.
 */
final class RegistrationSipListener implements r {
	
	final DialerActivity activity;

	private RegistrationSipListener(DialerActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored.
	 */
	RegistrationSipListener(DialerActivity activity, byte b) {
		this(activity);
	}

	@Override
	public final void a(n appCall) {}

	@Override
	public final void b(n appCall) {}

	@Override
	public final void c(n appCall) {}

	@Override
	public final void d(n appCall) {}

	@Override
	public final void e(n appCall) {
		activity.handler.sendEmptyMessage(6);
	}

	@Override
	public final void a(n appCall, int error) {}

	@Override
	public final void a(n appCall, String dtmf) {}

	@Override
	public final void b(n appCall, int videoMode) {}

	@Override
	public final void f(n appCall) {}

	@Override
	public final void a(n appCall, Uri referTo) {}
	
	@Override
	public final void a(j conference) {}
}
