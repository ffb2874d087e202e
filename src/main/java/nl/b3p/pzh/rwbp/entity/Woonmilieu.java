/*
 * JPA lookup entity with a naam and a type column; only naam is exposed.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Woonmilieu {

    @Id @GeneratedValue
    private Integer id;
    private String naam;
    private String type;

    public String getNaam() { return naam; }
}
