/*
 * Callback the adapter fires after item state or data changes.
 */
package my.cybelix.contacts.copy;

interface RefreshListener {
    void onRefresh();
}
