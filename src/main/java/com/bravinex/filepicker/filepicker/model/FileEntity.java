/*
 * Holds one listed file: a fixed id, name and path, plus a type, MIME type, size text and
 * selection flag that are set after construction. Identity rests on the path alone. Hash-based
 * sets and maps therefore treat two entities with the same path as one, whatever their id, type or
 * selection.
 */
package com.bravinex.filepicker.filepicker.model;

/**
 * One file the picker lists. Two entities are equal when their paths are.
 */
public class FileEntity {
    private final int id;
    private final String name;
    private final String path;
    private FileType fileType;
    private String mimeType;
    private String size;
    private boolean selected;

    public FileEntity(int id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The size in bytes, as text.
     */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileEntity)) {
            return false;
        }
        // Id, name and selection are ignored here. A selected and an unselected entity for the
        // same path are equal, and two entities whose paths are both null are equal.
        String other = ((FileEntity) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null path hashes to 0, and any other path hashes as its string does.
        return path == null ? 0 : path.hashCode();
    }
}
