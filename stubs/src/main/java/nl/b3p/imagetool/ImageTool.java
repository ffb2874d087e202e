package nl.b3p.imagetool;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/**
 * Stand-in voor de imagetool-bibliotheek van de maker: schrijft een afbeelding met ImageIO.
 */
public class ImageTool {

    public static void writeImage(BufferedImage img, String mimeType, OutputStream out) throws IOException {
        ImageIO.write(img, mimeType.substring(mimeType.indexOf('/') + 1), out);
    }
}
