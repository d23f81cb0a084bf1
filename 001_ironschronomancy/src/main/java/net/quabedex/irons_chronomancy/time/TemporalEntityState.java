/*
 * Frozen and locked flags plus a factor, read separately and set together in one call.
 */
package net.quabedex.irons_chronomancy.time;

public interface TemporalEntityState {
    boolean chrono$frozen();

    boolean chrono$locked();

    double chrono$factor();

    void chrono$state(boolean frozen, boolean locked, double factor);
}
