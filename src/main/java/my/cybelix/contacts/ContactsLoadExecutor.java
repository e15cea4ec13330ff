/*
 * Runs contact load tasks one at a time on a single background thread until shutdown.
 */
package my.cybelix.contacts;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ContactsLoadExecutor {

	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public final synchronized void submit(BaseContactsLoadTask task) {
		if(executor != null) {
			executor.submit(task);
		}
	}

	public final synchronized void shutdown() {
		if(this.executor != null){
			// shutdownNow interrupts the running task; the field is then nulled, so later submit
			// calls are silently dropped.
			this.executor.shutdownNow();
			this.executor = null;
		}
	}
}
