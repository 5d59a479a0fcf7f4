/*
 * Wizard pages in order; ClaimWizardAdapter uses each ordinal as a pager position.
 */
package uk.co.selrarex.claimapp;

public enum ClaimScreenType {
    START_NEW,
    WHERE,
    DAMAGE,
    HOW,
    WHO,
    DAMAGE_AREAS
}
