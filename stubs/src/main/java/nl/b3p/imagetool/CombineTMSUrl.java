package nl.b3p.imagetool;

import java.awt.Graphics2D;
import java.io.IOException;

/**
 * Stand-in voor de imagetool-bibliotheek van de maker: een TMS-bron; de tegels die de bbox
 * dekken op de dichtstbijzijnde resolutie, als url + z/x/y.extension, rijen van onderen geteld.
 */
public class CombineTMSUrl extends CombineImageUrl {

    private Bbox serviceBbox;
    private int tileWidth;
    private int tileHeight;
    private String extension;
    private Double[] resolutions;

    @Override
    void draw(Graphics2D g, CombineImageSettings settings, long deadline) throws IOException {
        Bbox bbox = settings.getBbox();
        double scaleX = settings.getWidth() / (bbox.getMaxx() - bbox.getMinx());
        double scaleY = settings.getHeight() / (bbox.getMaxy() - bbox.getMiny());
        int z = 0;
        for (int i = 1; i < resolutions.length; i++) {
            if (Math.abs(resolutions[i] - 1 / scaleX) < Math.abs(resolutions[z] - 1 / scaleX)) {
                z = i;
            }
        }
        double spanX = resolutions[z] * tileWidth;
        double spanY = resolutions[z] * tileHeight;
        int firstRow = (int) Math.floor((bbox.getMiny() - serviceBbox.getMiny()) / spanY);
        for (int x = (int) Math.floor((bbox.getMinx() - serviceBbox.getMinx()) / spanX); serviceBbox.getMinx() + x * spanX < bbox.getMaxx(); x++) {
            for (int y = firstRow; serviceBbox.getMiny() + y * spanY < bbox.getMaxy(); y++) {
                double left = serviceBbox.getMinx() + x * spanX;
                double top = serviceBbox.getMiny() + (y + 1) * spanY;
                g.drawImage(CombineImagesHandler.fetch(getUrl() + z + "/" + x + "/" + y + "." + extension, deadline),
                        (int) Math.round((left - bbox.getMinx()) * scaleX), (int) Math.round((bbox.getMaxy() - top) * scaleY),
                        (int) Math.ceil(spanX * scaleX), (int) Math.ceil(spanY * scaleY), null);
            }
        }
    }

    public void setServiceBbox(Bbox serviceBbox) {
        this.serviceBbox = serviceBbox;
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setResolutions(Double[] resolutions) {
        this.resolutions = resolutions;
    }
}
