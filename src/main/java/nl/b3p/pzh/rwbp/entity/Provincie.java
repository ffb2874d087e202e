/*
 * JPA entity for a province; its id decides province users' access in BouwplanUtils, and its
 * geometry gives their map bbox when they have no municipality.
 */
package nl.b3p.pzh.rwbp.entity;

import com.vividsolutions.jts.geom.Geometry;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Provincie {

    @Id @GeneratedValue
    private Integer id;
    private String naam;
    @Column(columnDefinition = "geometry(Geometry,28992)")
    private Geometry theGeom;

    public Integer getId() { return id; }
    public Geometry getTheGeom() { return theGeom; }
}
