/*
 * Three grouping constants, NONE, OP and E, with no behavior attached.
 */
package uk.co.selrarex.claimapp;

public enum NumberGroup {
    NONE,
    OP,
    E;
}
