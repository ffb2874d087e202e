package nl.b3p.imagetool;

import java.awt.Graphics2D;
import java.io.IOException;

/**
 * Stand-in voor de imagetool-bibliotheek van de maker: een bron van een gecombineerde afbeelding.
 */
public abstract class CombineImageUrl {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Haalt de bron op en tekent die over de bbox van de settings, voor de deadline (ms).
     */
    abstract void draw(Graphics2D g, CombineImageSettings settings, long deadline) throws IOException;
}
