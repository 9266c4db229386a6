/*
 * Holds a frame category's sub-category id and title, the only two of its four constructor
 * arguments it keeps.
 */
package net.nornefen.beautyb621c.frameapihitter;

public class FrameCategory {
    public String subCategoryId;
    public String title;


    public FrameCategory(String subCategoryId, String title, String id, String categoryId) {
        super();
        this.subCategoryId = subCategoryId;
        this.title = title;
    }
}
