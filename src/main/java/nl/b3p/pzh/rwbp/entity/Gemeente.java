/*
 * JPA entity for a municipality with its province, optional region and outline. BouwplanUtils
 * compares its id for access and uses its geometry for a bbox, and ProvincieAdditionalVariable
 * uses its region to filter values.
 */
package nl.b3p.pzh.rwbp.entity;

import com.vividsolutions.jts.geom.Geometry;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Gemeente {

    @Id @GeneratedValue
    private Integer id;
    private String naam;
    @ManyToOne
    private Provincie provincie;
    @ManyToOne
    private Regio regio;
    @Column(columnDefinition = "geometry(Geometry,28992)")
    private Geometry theGeom;

    public Integer getId() { return id; }
    public String getNaam() { return naam; }
    public Provincie getProvincie() { return provincie; }
    public Regio getRegio() { return regio; }
    public Geometry getTheGeom() { return theGeom; }
}
