/*
 * Tabs in order; TabFragmentsAdapter maps each ordinal to one fragment.
 */
package uk.co.selrarex.claimapp;

public enum TabFragmentType {
    NEW_CLAIM,
    EMERGENCY,
    OTHER
}
