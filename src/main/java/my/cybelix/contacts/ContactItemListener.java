package my.cybelix.contacts;

/**
 * Groups click and context menu callbacks and adds no methods.
 */
public abstract interface ContactItemListener extends ItemClickListener, ContextMenuListener
{
}
