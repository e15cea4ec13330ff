package my.cybelix.nab.sync;

/**
 * Item carried by a data command; parsing sets the server id from the source URI and the local id
 * from the target URI.
 */
public interface DataItem {

    public long getLocalId();

    public void setServerId(Long id);

    public void setLocalId(long id);

    public Long getServerId();

    public String getType();

    public void setData(String data);

    public String getData();

    public Operation getOperation();

    public void setOperation(Operation operation);
}
