/*
 * Marks a person as a driver, a witness, or neither.
 */
package uk.co.selrarex.claimapp;

public enum PersonType {
    NONE,
    DRIVER,
    WITNESS
}
