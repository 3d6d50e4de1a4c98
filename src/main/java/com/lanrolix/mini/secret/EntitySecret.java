package com.lanrolix.mini.secret;

/**
 * Plain data holder. The id is a boxed Long and may be null, while the other numeric fields are
 * primitives and read as 0 when unset.
 */
public class EntitySecret {

    private Long entityId;

    private long startTime;
    private long endTime;
    private float ratio;
    private String nameA;
    private String nameB;
    private String nameC;
    private String nameD;
    private String nameE;
    private String nameF;

    /**
     * Takes fields in declaration order, and callers must pass them in that exact order. Swapping
     * startTime and endTime, or two name strings, compiles without error.
     */
    public EntitySecret(Long entityId, long startTime, long endTime, float ratio,
            String nameA, String nameB, String nameC, String nameD, String nameE,
            String nameF) {
        this.entityId = entityId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.ratio = ratio;
        this.nameA = nameA;
        this.nameB = nameB;
        this.nameC = nameC;
        this.nameD = nameD;
        this.nameE = nameE;
        this.nameF = nameF;
    }

    /**
     * Leaves entityId and all name fields null, and startTime, endTime and ratio at 0.
     */
    public EntitySecret() {
    }

    public Long getEntityId() {
        return this.entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public float getRatio() {
        return this.ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getNameA() {
        return this.nameA;
    }

    public void setNameA(String nameA) {
        this.nameA = nameA;
    }

    public String getNameB() {
        return this.nameB;
    }

    public void setNameB(String nameB) {
        this.nameB = nameB;
    }

    public String getNameC() {
        return this.nameC;
    }

    public void setNameC(String nameC) {
        this.nameC = nameC;
    }

    public String getNameD() {
        return this.nameD;
    }

    public void setNameD(String nameD) {
        this.nameD = nameD;
    }

    public String getNameE() {
        return this.nameE;
    }

    public void setNameE(String nameE) {
        this.nameE = nameE;
    }

    public String getNameF() {
        return this.nameF;
    }

    public void setNameF(String nameF) {
        this.nameF = nameF;
    }
}
