package chaos.tech.batterysaverpro.model;

/**
 * Size and free space of a storage, in MB.
 */
public class StorageDetails {
    public long total;
    public long free;
}
