package my.cybelix.nab.sync;

/**
 * Item carried by a data command; parsing sets id from the source URI and id2 from the target URI.
 */
public interface DataItem {

    public long getId2();

    public void setId(Long id);

    public void setId2(long id);

    public Long getId();

    public String getType();

    public void setData(String data);

    public String getData();

    public Operation getOperation();

    public void setOperation(Operation operation);
}
