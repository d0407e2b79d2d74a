package ag.a24h.api.models.system;

import ag.common.data.DataLongObject;

/**
 * Where a push leads: a page type and its id.
 */
public class Destination {
    public String type;
    public String src;
    public String title;
    public String description;
    private long id;
    private String stringId;
    private long parentId;

    public Destination() {
    }

    public Destination(long id, String type, long parentId) {
        this.id = id;
        this.type = type;
        this.parentId = parentId;
    }

    /**
     * @throws NumberFormatException for a value that is no id
     */
    public void setId(String id) {
        this.stringId = id;
        this.id = DataLongObject.getLong(id);
    }

    public long getId() {
        return id;
    }

    public String getStringId() {
        return stringId;
    }
}
