package nl.b3p.imagetool;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in voor de imagetool-bibliotheek van de maker: haalt binnen maxResponseTime (ms) de
 * bronnen op, tekent ze op volgorde in een afbeelding van de gevraagde maat en schrijft die weg;
 * een bron die faalt wordt gelogd en overgeslagen.
 */
public class CombineImagesHandler {

    private static final Log log = LogFactory.getLog(CombineImagesHandler.class);

    public static void combineImage(OutputStream out, CombineImageSettings settings, String mimeType, int maxResponseTime) throws Exception {
        long deadline = System.currentTimeMillis() + maxResponseTime;
        BufferedImage img = new BufferedImage(settings.getWidth(), settings.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (CombineImageUrl url : settings.getUrls()) {
            try {
                url.draw(g, settings, deadline);
            } catch (IOException ex) {
                log.warn("Bron overgeslagen: " + url.getUrl() + ": " + ex);
            }
        }
        g.dispose();
        ImageTool.writeImage(img, mimeType, out);
    }

    static BufferedImage fetch(String url, long deadline) throws IOException {
        int rest = (int) (deadline - System.currentTimeMillis());
        if (rest <= 0) {
            throw new IOException("tijd verstreken");
        }
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(rest);
        connection.setReadTimeout(rest);
        try (InputStream in = connection.getInputStream()) {
            BufferedImage img = ImageIO.read(in);
            if (img == null) {
                throw new IOException("geen afbeelding");
            }
            return img;
        }
    }
}
