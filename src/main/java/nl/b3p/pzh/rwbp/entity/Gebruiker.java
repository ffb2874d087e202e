/*
 * JPA entity for a login account, looked up by naam from the request principal and linked to a
 * municipality, a province, or both.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Gebruiker {

    @Id @GeneratedValue
    private Integer id;
    private String naam;
    @ManyToOne
    private Gemeente gemeente;
    @ManyToOne
    private Provincie provincie;

    public Gemeente getGemeente() { return gemeente; }
    public Provincie getProvincie() { return provincie; }
}
