/*
 * Plain data holder for one stored record: a nullable boxed id, a start and end time as longs, a
 * float rotation, and six strings describing a file, its type, its extension and two paths. Every
 * field has a matching getter and setter that copy the value straight in or out, with no checks or
 * conversions, so nulls and any numbers pass through unchanged. SecretDaoSession registers this
 * class as the entity handled by EntitySecretDao.
 */
package com.lanrolix.mini.secret;

public class EntitySecret {

    /**
     * Boxed so it can hold null, which is what the no-argument constructor leaves it as; the
     * primitive fields below default to 0 instead.
     */
    private Long entityId;

    /**
     * Stored exactly as given: this class applies no unit and keeps no ordering between startTime
     * and endTime.
     */
    private long startTime;
    private long endTime;
    private float rotation;
    private String fileName;
    private String mimeType;
    private String extension;
    private String thumbnailPath;
    private String filePath;
    private String nameF;

    /**
     * Takes fields in declaration order, and callers must pass them in that exact order. Swapping
     * startTime and endTime, or two of the strings, compiles without error.
     */
    public EntitySecret(Long entityId, long startTime, long endTime, float rotation,
            String fileName, String mimeType, String extension, String thumbnailPath, String filePath,
            String nameF) {
        this.entityId = entityId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.rotation = rotation;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.extension = extension;
        this.thumbnailPath = thumbnailPath;
        this.filePath = filePath;
        this.nameF = nameF;
    }

    /**
     * Leaves entityId and all string fields null, and startTime, endTime and rotation at 0.
     */
    public EntitySecret() {
    }

    /**
     * May return null, so code that unboxes the result to a primitive long throws
     * NullPointerException on an entity whose id was never set.
     */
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

    public float getRotation() {
        return this.rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getNameF() {
        return this.nameF;
    }

    public void setNameF(String nameF) {
        this.nameF = nameF;
    }
}
