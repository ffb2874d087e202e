package nl.b3p.imagetool;

import java.awt.Graphics2D;
import java.io.IOException;

/**
 * Stand-in voor de imagetool-bibliotheek van de maker: een WMS GetMap-url over de hele bbox.
 */
public class CombineWmsUrl extends CombineImageUrl {

    @Override
    void draw(Graphics2D g, CombineImageSettings settings, long deadline) throws IOException {
        g.drawImage(CombineImagesHandler.fetch(getUrl(), deadline), 0, 0, settings.getWidth(), settings.getHeight(), null);
    }
}
