package com.fr.write;

/**
 * A report whose rows are written to databases; it is put on the calculator while it submits.
 */
public interface DMLReport extends DBWritable {
}
