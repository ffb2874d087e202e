/*
 * JPA lookup entity with a naam and a volgorde column; only naam is exposed.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Gebruikgegevens {

    @Id @GeneratedValue
    private Integer id;
    private String naam;
    private Integer volgorde;

    public String getNaam() { return naam; }
}
