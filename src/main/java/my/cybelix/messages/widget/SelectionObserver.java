package my.cybelix.messages.widget;

/**
 * Observer that can be set on a {@link ContactInputEditText}.
 */
public interface SelectionObserver {
}
