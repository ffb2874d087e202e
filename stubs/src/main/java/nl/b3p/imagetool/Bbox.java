package nl.b3p.imagetool;

/**
 * Stand-in voor de imagetool-bibliotheek van de maker: een bbox "minx,miny,maxx,maxy".
 */
public class Bbox {

    private final double minx;
    private final double miny;
    private final double maxx;
    private final double maxy;

    public Bbox(String bbox) {
        String[] tokens = bbox.split(",");
        minx = Double.parseDouble(tokens[0]);
        miny = Double.parseDouble(tokens[1]);
        maxx = Double.parseDouble(tokens[2]);
        maxy = Double.parseDouble(tokens[3]);
    }

    public double getMinx() {
        return minx;
    }

    public double getMiny() {
        return miny;
    }

    public double getMaxx() {
        return maxx;
    }

    public double getMaxy() {
        return maxy;
    }
}
