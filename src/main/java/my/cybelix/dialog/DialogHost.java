/*
 * Marks activities on which DialogManager may show queued dialogs.
 */
package my.cybelix.dialog;

public abstract interface DialogHost {}
