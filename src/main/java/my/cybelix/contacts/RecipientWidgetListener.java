/*
 * Selection observer for the recipient field; it declares no methods and only holds the panel.
 */
package my.cybelix.contacts;

import my.cybelix.messages.widget.SelectionObserver;

final class RecipientWidgetListener implements SelectionObserver {
	final RecipientPanel owner;

	RecipientWidgetListener(RecipientPanel owner) {
		this.owner = owner;
	}
}
