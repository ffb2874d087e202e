package nl.b3p.imagetool;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in voor de imagetool-bibliotheek van de maker: bronnen, bbox en maat van een afbeelding.
 */
public class CombineImageSettings {

    private final List<CombineImageUrl> urls = new ArrayList<>();
    private Bbox bbox;
    private int width;
    private int height;
    private int srid;
    private String mimeType;

    public void addUrl(CombineImageUrl url) {
        urls.add(url);
    }

    public List<CombineImageUrl> getUrls() {
        return urls;
    }

    public Bbox getBbox() {
        return bbox;
    }

    public void setBbox(String bbox) {
        this.bbox = new Bbox(bbox);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSrid(int srid) {
        this.srid = srid;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
