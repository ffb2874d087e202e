/*
 * JPA entity for a region; municipalities and additional-variable values refer to it.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Regio {

    @Id @GeneratedValue
    private Integer id;
    private String naam;

    public Integer getId() { return id; }
}
