package net.nornefen.beautyb621c.frameapihitter;

public class ImageRecord {
    public String name;
    public String path;


    public ImageRecord(String name, String path, String id, String categoryId) {
        super();
        this.name = name;
        this.path = path;
    }
}
