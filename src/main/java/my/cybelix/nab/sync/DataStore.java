/*
 * Storage the visitor receives alongside data commands: it keeps a string per location pair and
 * inserts, looks up, updates and removes data items.
 */
package my.cybelix.nab.sync;

import java.util.List;

import my.cybelix.nab.location.LocationPair;

public interface DataStore
{
    public String getData(LocationPair uri);
    public void putData(LocationPair uri, String md5);

    public long insert(DataItem uri);

    public List findAllByUri(LocationPair uri);

    public void saveAll(List data);

    public void remove(DataItem data);

    public boolean exists(DataItem data);

    public boolean delete(DataItem data);

    public boolean update(DataItem data);
}
