/*
 * Variable kinds, stored by name in ConfigurableVariable.type.
 */
package nl.b3p.pzh.rwbp.entity;

public enum VariableType {
    LABEL
}
